// Stand-in for the platform's ORM: queries the stand-in store, comparing multilingual fields in the
// hinted language.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;

public class ORM {

    private final Hint hint = new Hint();

    public static ORM create() {
        return new ORM();
    }

    public Hint hint() {
        return hint;
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(HostState.query(entityName, filters, null, hint.lang));
    }

    public static class Hint {
        private Lang lang;

        public void setLang(Lang lang) {
            this.lang = lang;
        }
    }
}
