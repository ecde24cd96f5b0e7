// Stand-in for the ERP platform's database: not the platform itself.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * The stand-in's own glue: the one in-memory store, entity key -> id -> row. A row is a copy of
 * an object's values (a reference as its id, a collection as a list of row copies); rows are
 * replaced whole and never changed in place, so a snapshot is a copy of the maps. Objects handed
 * out are fresh copies with references resolved from the store. Rows are keyed by id: a long, or a
 * text for an entity whose schema declares its "id" as text (an external system's bill).
 */
public final class Store {

    /** Generated ids start here and stay above every id saved. */
    private static final long ID_BASE = 10_000_000_000L;

    private static Map<String, LinkedHashMap<Object, Map<String, Object>>> tables = new HashMap<>();
    private static long lastId = ID_BASE;

    static {
        // The preset rows that the schemas list are there from the start.
        for (Map.Entry<String, List<Object>> rows : EntityMetadataCache.getPresetRows().entrySet()) {
            for (Object row : rows.getValue()) {
                DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(rows.getKey()));
                ((Map<String, Object>) row).forEach(object::set);
                save(new DynamicObject[]{object});
            }
        }
    }

    private Store() {
    }

    /** A fresh unique id. */
    private static long newId() {
        return ++lastId;
    }

    /**
     * Inserts or updates whole objects of main entity types, entry rows included. Objects and rows
     * with id 0 get fresh ids, entry rows with seq 0 their position; the ids are set on the
     * objects passed in, which are returned.
     */
    public static synchronized DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Object id = assignId(object);
            table(object.getDataEntityType().getName()).put(id, toRow(object));
        }
        return objects;
    }

    /** Whether the entity holds a row of that id. */
    public static synchronized boolean contains(String entity, long id) {
        return table(entity).containsKey(id);
    }

    /** A copy of the stored object, references resolved; null when there is no such row. */
    public static synchronized DynamicObject load(MainEntityType type, long id) {
        Map<String, Object> row = table(type.getName()).get(id);
        return row == null ? null : resolve(type, id, new HashMap<>());
    }

    /** Copies of all stored objects of the entity, in insertion order. */
    public static synchronized List<DynamicObject> loadAll(MainEntityType type) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Object id : table(type.getName()).keySet()) {
            objects.add(resolve(type, id, new HashMap<>()));
        }
        return objects;
    }

    /** The value of a reference to that id: the stored object, or a fresh one holding only the id. */
    public static synchronized DynamicObject refObject(DynamicObjectType type, long id) {
        return resolve(type, id, new HashMap<>());
    }

    /** Removes the rows of those objects; returns how many there were. */
    public static synchronized int delete(String entity, List<DynamicObject> objects) {
        int count = 0;
        Map<Object, Map<String, Object>> table = table(entity);
        for (DynamicObject object : objects) {
            if (table.remove(object.getPkValue()) != null) {
                count++;
            }
        }
        return count;
    }

    /** The current content, to be handed back to restore. */
    public static synchronized Object snapshot() {
        Map<String, LinkedHashMap<Object, Map<String, Object>>> copy = new HashMap<>();
        for (Map.Entry<String, LinkedHashMap<Object, Map<String, Object>>> table : tables.entrySet()) {
            copy.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
        }
        return copy;
    }

    /** Puts back the content of a snapshot. */
    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, LinkedHashMap<Object, Map<String, Object>>>) snapshot;
    }

    private static LinkedHashMap<Object, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    private static Object assignId(DynamicObject object) {
        if ("text".equals(object.getDataEntityType().getProperty("id").getKind())) {
            if (object.getString("id") == null || object.getString("id").isEmpty()) {
                object.set("id", String.valueOf(newId()));
            }
            return object.getString("id");
        }
        long id = object.getLong("id");
        if (id == 0L) {
            id = newId();
            object.set("id", id);
        } else if (id > lastId) {
            lastId = id;
        }
        return id;
    }

    private static Map<String, Object> toRow(DynamicObject object) {
        Map<String, Object> row = new HashMap<>();
        for (IDataEntityProperty item : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) item;
            String key = property.getName().toLowerCase(Locale.ROOT);
            Object value = object.get(property.getName());
            if (property instanceof DynamicCollectionProperty) {
                List<Map<String, Object>> rows = new ArrayList<>();
                DynamicObjectCollection collection = (DynamicObjectCollection) value;
                boolean hasSeq = ((DynamicCollectionProperty) property).getItemType().getProperty("seq") != null;
                for (int i = 0; i < collection.size(); i++) {
                    DynamicObject entryRow = collection.get(i);
                    assignId(entryRow);
                    if (hasSeq && entryRow.getInt("seq") == 0) {
                        entryRow.set("seq", i + 1);
                    }
                    rows.add(toRow(entryRow));
                }
                value = rows;
            } else if (property instanceof DynamicComplexProperty) {
                Long id = value == null ? null : Values.toLong(value);
                value = id == null || id == 0L ? null : id;
            } else if (value instanceof ILocaleString) {
                value = new LinkedHashMap<>((LocaleString) value);
            }
            row.put(key, value);
        }
        return row;
    }

    /** The object of a reference; objects met before in the same load are shared (cycles end there). */
    private static DynamicObject resolve(DynamicObjectType type, Object id, Map<String, DynamicObject> seen) {
        String seenKey = type.getName() + "#" + id;
        DynamicObject object = seen.get(seenKey);
        if (object != null) {
            return object;
        }
        object = new DynamicObject(type);
        seen.put(seenKey, object);
        Map<String, Object> row = table(type.getName()).get(id);
        if (row == null) {
            object.set("id", id);
        } else {
            fill(object, row, seen);
        }
        return object;
    }

    /** Sets the row's values on the object (set converts a locale map to multilingual text). */
    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject object, Map<String, Object> row, Map<String, DynamicObject> seen) {
        for (IDataEntityProperty item : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) item;
            Object value = row.get(property.getName().toLowerCase(Locale.ROOT));
            if (value == null) {
                continue;
            }
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) property).getItemType();
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
                for (Map<String, Object> entryRow : (List<Map<String, Object>>) value) {
                    DynamicObject rowObject = new DynamicObject(itemType);
                    fill(rowObject, entryRow, seen);
                    rows.add(rowObject);
                }
                value = rows;
            } else if (property instanceof DynamicComplexProperty) {
                value = resolve(((DynamicComplexProperty) property).getComplexType(), value, seen);
            }
            object.set(property.getName(), value);
        }
    }
}
