// Stand-in for the ERP platform's data record: not the platform itself.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Store;
import kd.bos.orm.Values;

/**
 * One record of an entity, an entry row or a query row. Values are kept by property name,
 * ignoring case, and converted to the property's kind on set (a reference holds a DynamicObject
 * of the referenced entity, a collection a DynamicObjectCollection, multilingual text an
 * OrmLocaleValue). Names that the type does not hold are kept as plain values. Reading:
 * "x_id" / "x.id" give a reference's id, "a.b.c" walks references (and takes the first row of a
 * collection on the way), and an unset property gives 0 / false / null by kind.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Whether the type has that property. */
    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(String name) {
        String key = key(name);
        DynamicProperty property = type.getProperty(key);
        if (property != null) {
            return valueOf(property, key);
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        DynamicProperty ref = idAlias(key);
        if (ref != null) {
            Long id = Values.toLong(values.get(key(ref.getName())));
            return id == null ? 0L : id;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        String key = key(name);
        DynamicProperty property = type.getProperty(key);
        if (property != null) {
            values.put(key, convert(property, value));
            return;
        }
        DynamicProperty ref = idAlias(key);
        if (ref != null) {
            values.put(key(ref.getName()), convert(ref, value));
            return;
        }
        values.put(key, value);
    }

    public long getLong(String name) {
        Long value = Values.toLong(get(name));
        return value == null ? 0L : value;
    }

    public int getInt(String name) {
        Integer value = Values.toInteger(get(name));
        return value == null ? 0 : value;
    }

    public boolean getBoolean(String name) {
        Boolean value = Values.toBoolean(get(name));
        return value != null && value;
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toBigDecimal(get(name));
    }

    /** Text; a reference gives its id as text, multilingual text the current locale's text. */
    public String getString(String name) {
        return Values.toText(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    /** The value of a multilingual text property. */
    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    /** The value of "id" (0L when unset). */
    public Object getPkValue() {
        return get("id");
    }

    private Object valueOf(DynamicProperty property, String key) {
        Object value = values.get(key);
        if (value != null) {
            return value;
        }
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType());
            values.put(key, rows);
            return rows;
        }
        switch (property.getKind()) {
            case "long":
                return 0L;
            case "int":
            case "time":
                return 0;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    private Object convert(DynamicProperty property, Object value) {
        if (value == null) {
            return null;
        }
        if (property instanceof DynamicCollectionProperty) {
            return value;
        }
        if (property instanceof DynamicComplexProperty) {
            if (value instanceof DynamicObject) {
                return value;
            }
            Long id = Values.toLong(value);
            return id == null || id == 0L ? null
                    : Store.refObject(((DynamicComplexProperty) property).getComplexType(), id);
        }
        return Values.toKind(property.getKind(), value);
    }

    /** The reference property behind "x_id", or null. */
    private DynamicProperty idAlias(String key) {
        if (!key.endsWith("_id")) {
            return null;
        }
        DynamicProperty property = type.getProperty(key.substring(0, key.length() - 3));
        return property instanceof DynamicComplexProperty ? property : null;
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type.getName()).append('{');
        boolean first = true;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (!first) {
                text.append(", ");
            }
            first = false;
            Object value = entry.getValue();
            text.append(entry.getKey()).append('=');
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                text.append(ref.getDataEntityType().getName()).append('#').append(ref.getPkValue());
            } else if (value instanceof DynamicObjectCollection) {
                text.append('[').append(((DynamicObjectCollection) value).size()).append(" rows]");
            } else {
                text.append(value);
            }
        }
        return text.append('}').toString();
    }
}
