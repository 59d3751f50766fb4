// Stand-in for the platform's text property.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp(String name, boolean dbColumn, boolean mustInput, String refEntity) {
        super(name, "text", dbColumn, mustInput, refEntity);
    }
}
