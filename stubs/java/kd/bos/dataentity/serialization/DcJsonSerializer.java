// Stand-in for the ERP platform's object JSON serializer: not the platform itself.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Store;

/**
 * Writes a DynamicObject of the binder's type as JSON and reads it back. The JSON is one object,
 * property name -> value, in the type's property order:
 * <ul>
 * <li>text, combo, mulcombo: a string; long, int, time: a number; decimal, amount: a number;
 * boolean: true/false; date, datetime: milliseconds since 1970 (a number);</li>
 * <li>mltext: {"zh_CN": "..."} (locale -> text), or the current locale's text alone;</li>
 * <li>ref: {"id": 123, "number": "...", "name": "..."} (number and name only when the referenced
 * entity has them), or null;</li>
 * <li>entry, subentry: an array of row objects of the same shape, each with "id" and "seq";
 * mulref: an array of {"id": rowId, "fbasedataid": {ref as above}}.</li>
 * </ul>
 * Reading resolves a reference by its id from the store; one the store lacks becomes an object
 * holding the id, number and name of the JSON.
 */
public class DcJsonSerializer {

    private final DynamicObjectSerializationBinder binder;
    private boolean localeValueFull;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    /** Multilingual text is written with every locale when set, else as the current locale's text. */
    public void setIsLocaleValueFull(boolean localeValueFull) {
        this.localeValueFull = localeValueFull;
    }

    public String serializeToString(Object object, Object option) {
        return JSON.toJSONString(write((DynamicObject) object), SerializerFeature.WriteMapNullValue);
    }

    public Object deserializeFromString(String json, Object option) {
        DynamicObject object = new DynamicObject(binder.getType());
        read(object, JSON.parseObject(json));
        return object;
    }

    private Map<String, Object> write(DynamicObject object) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (IDataEntityProperty item : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) item;
            Object value = object.get(property.getName());
            if (property instanceof DynamicCollectionProperty) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(write(row));
                }
                value = rows;
            } else if (property instanceof DynamicComplexProperty) {
                value = writeRef((DynamicObject) value);
            } else if (value instanceof ILocaleString) {
                value = localeValueFull ? new LinkedHashMap<>((LocaleString) value) : ((ILocaleString) value).getLocaleValue();
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            json.put(property.getName(), value);
        }
        return json;
    }

    private static Map<String, Object> writeRef(DynamicObject ref) {
        if (ref == null) {
            return null;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", ref.getPkValue());
        for (String name : new String[]{"number", "name"}) {
            if (ref.getDataEntityType().getProperty(name) != null) {
                json.put(name, ref.getString(name));
            }
        }
        return json;
    }

    private static void read(DynamicObject object, JSONObject json) {
        DynamicObjectType type = object.getDataEntityType();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            DynamicProperty property = type.getProperty(entry.getKey());
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (Object row : (JSONArray) value) {
                    read(rows.addNew(), (JSONObject) row);
                }
            } else if (property instanceof DynamicComplexProperty) {
                object.set(property.getName(), readRef((DynamicComplexProperty) property, (JSONObject) value));
            } else {
                object.set(property.getName(), value);
            }
        }
    }

    private static DynamicObject readRef(DynamicComplexProperty property, JSONObject json) {
        long id = json.getLongValue("id");
        DynamicObject ref = Store.refObject(property.getComplexType(), id);
        if (!Store.contains(property.getComplexType().getName(), id)) {
            for (String name : new String[]{"number", "name"}) {
                if (json.containsKey(name)) {
                    ref.set(name, json.get(name));
                }
            }
        }
        return ref;
    }
}
