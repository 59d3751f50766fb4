// Stand-in for the platform's query filter: a condition on a property path, with and/or filters
// folded onto it left to right; evaluated on stored rows by the stand-in store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    /** Each entry: "and" or "or", then the filter joined. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    /** Whether the row matches; multilingual values are read in the given language. */
    public boolean test(DynamicObject row, String lang) {
        boolean result = testOwn(row, lang);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row, lang);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    /**
     * The filter is evaluated in memory against the stored rows, while the platform turns filters
     * into SQL.
     */
    private boolean testOwn(DynamicObject row, String lang) {
        List<Object> actual = new ArrayList<>();
        if (property.matches("-?\\d+")) {
            actual.add(property);
        } else {
            collect(row, property.split("\\."), 0, lang, actual);
        }
        for (Object item : actual) {
            if (matches(item)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object current, String[] path, int index, String lang, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, index, lang, out);
            }
        } else if (index == path.length || current == null) {
            if (current instanceof DynamicObject) {
                current = ((DynamicObject) current).getPkValue();
            } else if (current instanceof ILocaleString) {
                current = ((ILocaleString) current).get(lang);
            }
            out.add(current);
        } else {
            collect(((DynamicObject) current).get(path[index]), path, index + 1, lang, out);
        }
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
                return compare(actual, value) != 0;
            case "in":
                for (Object item : values(value)) {
                    if (compare(actual, item) == 0) {
                        return true;
                    }
                }
                return false;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            default:
                // Only =, !=, in and the four orderings are handled here. Other operators the
                // platform accepts, such as like, throw.
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value == null) {
            return new ArrayList<>();
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Arrays.asList(value);
    }

    /**
     * Lenient comparison: "1", 1 and true are equal, dates compare by time, references by id; null
     * equals only null and sorts first.
     */
    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        // Values that are not both numeric are compared as text, so "b" sorts after "a10" however
        // they would compare as typed database values.
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            String text = (String) value;
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return "true".equalsIgnoreCase(text) ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            if (text.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(text);
            }
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        nests.forEach(nest -> text.append(' ').append(nest[0]).append(' ').append(nest[1]));
        return text.append(')').toString();
    }
}
