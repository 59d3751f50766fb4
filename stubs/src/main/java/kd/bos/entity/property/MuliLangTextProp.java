// Stand-in for the platform's multilingual text property.
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp(String name, boolean dbColumn, boolean mustInput, String refEntity) {
        super(name, "mltext", dbColumn, mustInput, refEntity);
    }
}
