// Stand-in for the platform's field property: name, kind, DB column, must-input flag, and the
// referenced entity or row type of references, multi-references and entries.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FieldProp implements IDataEntityProperty {

    /** Kinds: text, mltext, long, int, decimal, bool, date, ref, mref, entry. */
    private final String name;
    private final String kind;
    private final String alias;
    private final boolean mustInput;
    private final String refEntity;
    private MainEntityType itemType;

    public FieldProp(String name, String kind, boolean dbColumn, boolean mustInput, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.alias = dbColumn ? "f" + name : "";
        this.mustInput = mustInput;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public String getKind() {
        return kind;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public String getRefEntity() {
        return refEntity;
    }

    /** Row type of a multi-reference or entry property. */
    public MainEntityType getItemType() {
        return itemType;
    }

    public void setItemType(MainEntityType itemType) {
        this.itemType = itemType;
    }

    public boolean isCollection() {
        return "mref".equals(kind) || "entry".equals(kind);
    }

    @Override
    public String toString() {
        return name;
    }
}
