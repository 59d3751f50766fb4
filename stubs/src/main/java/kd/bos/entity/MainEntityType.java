// Stand-in for the platform's entity type: a name, an "id" primary key and the properties read from
// the schema.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FieldProp;

public class MainEntityType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public MainEntityType(String name) {
        this.name = name;
        properties.add(new FieldProp("id", "long", true, false, null));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        return properties.get("id");
    }

    /** The property of that name; an unknown name throws, as on the platform. */
    public FieldProp getProperty(String propName) {
        IDataEntityProperty prop = properties.get(propName);
        if (prop == null) {
            throw new IllegalArgumentException("entity " + name + " has no property " + propName);
        }
        return (FieldProp) prop;
    }

    @Override
    public String toString() {
        return name;
    }
}
