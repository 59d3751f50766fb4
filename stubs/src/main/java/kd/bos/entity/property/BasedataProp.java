// Stand-in for the platform's base-data reference property.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {

    public BasedataProp(String name, boolean dbColumn, boolean mustInput, String refEntity) {
        super(name, "ref", dbColumn, mustInput, refEntity);
    }
}
