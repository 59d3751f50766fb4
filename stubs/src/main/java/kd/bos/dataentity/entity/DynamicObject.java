// Stand-in for the platform's data object: values by property name, reference paths ("a.b.c"),
// references resolved against the stand-in store, and lenient typed reads.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.standin.HostState;

public class DynamicObject {

    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(IDataEntityType type) {
        this.type = (MainEntityType) type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return getLong("id");
    }

    /** A value by property name or by a path through references, collections and entries. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return getOwn(path);
        }
        Object head = getOwn(path.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            head = rows.isEmpty() ? null : rows.get(0);
        }
        return head == null ? null : ((DynamicObject) head).get(path.substring(dot + 1));
    }

    private Object getOwn(String name) {
        FieldProp prop = type.getProperty(name);
        Object value = values.get(name);
        if ("ref".equals(prop.getKind()) && value instanceof Long) {
            DynamicObject ref = HostState.find(prop.getRefEntity(), value);
            if (ref == null) {
                ref = new DynamicObject(EntityMetadataCache.getDataEntityType(prop.getRefEntity()));
                ref.set("id", value);
            }
            values.put(name, ref);
            return ref;
        }
        if (prop.isCollection() && value == null) {
            value = new DynamicObjectCollection();
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        FieldProp prop = type.getProperty(name);
        values.put(name, convert(prop, value));
    }

    private static Object convert(FieldProp prop, Object value) {
        if (value == null) {
            return null;
        }
        switch (prop.getKind()) {
            case "long":
                return toNumber(value).longValue();
            case "int":
                return toNumber(value).intValue();
            case "decimal":
                return toNumber(value);
            case "bool":
                return toBoolean(value);
            case "date":
                return toDate(value);
            case "mltext":
                if (value instanceof ILocaleString) {
                    return value;
                }
                if (value instanceof Map) {
                    return new LocaleString((Map<String, ?>) value);
                }
                LocaleString text = new LocaleString();
                text.setItem(RequestContext.get().getLang().toString(), value.toString());
                return text;
            case "ref":
                if (value instanceof DynamicObject) {
                    return value;
                }
                long id = toNumber(value).longValue();
                return id == 0L ? null : id;
            case "mref":
            case "entry":
                if (value instanceof DynamicObjectCollection) {
                    return value;
                }
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object item : (Collection<?>) value) {
                    DynamicObject row = new DynamicObject(prop.getItemType());
                    if (item instanceof Map) {
                        ((Map<String, Object>) item).forEach(row::set);
                    } else {
                        row.set("fbasedataid", item);
                    }
                    rows.add(row);
                }
                return rows;
            default:
                return value.toString();
        }
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : toNumber(value).longValue();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value == null ? 0 : toNumber(value).intValue();
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        Object value = get(path);
        return value == null ? null : toDate(value);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public ILocaleString getLocaleString(String path) {
        ILocaleString text = (ILocaleString) get(path);
        if (text == null && path.indexOf('.') < 0) {
            text = new LocaleString();
            set(path, text);
        }
        return text;
    }

    /**
     * A detached copy as the store keeps it: references become ids, collections and texts are
     * copied.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> {
            if (value instanceof DynamicObject) {
                long id = ((DynamicObject) value).getLong("id");
                copy.values.put(name, id == 0L ? null : id);
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((List<DynamicObject>) value).forEach(row -> rows.add(row.copy()));
                copy.values.put(name, rows);
            } else if (value instanceof ILocaleString) {
                copy.values.put(name, new LocaleString((Map<String, ?>) value));
            } else {
                copy.values.put(name, value);
            }
        });
        return copy;
    }

    /** The stored values by name, references as ids (used to print the state). */
    public Map<String, Object> getStoredValues() {
        return copy().values;
    }

    static BigDecimal toNumber(Object value) {
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    /** Dates are Date objects, epoch milliseconds or "yyyy-MM-dd[ HH:mm:ss]" text. */
    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @Override
    public String toString() {
        return type.getName() + getStoredValues();
    }
}
