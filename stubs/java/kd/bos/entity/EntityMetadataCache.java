// Stand-in for the ERP platform's metadata cache: not the platform itself.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TimeProp;

/**
 * Entity metadata read from every {@code kd-entities.json} on the classpath
 * (ClassLoader.getResources). Each file is a JSON object: entity key -> definition (keys starting
 * with "_" are skipped). When two files define the same key, the one found first on the classpath
 * wins. Every type gets an implicit "id" (long), unless its schema declares "id" itself (an
 * external system's bill keeps its id as text: {"id": {"type": "text"}}); entry rows also "seq"
 * (int); a multi-reference row holds "id" and the reference "fbasedataid". An entity may also
 * list preset rows ("rows": [{property: value, ...}]), which the store holds from its start.
 */
public final class EntityMetadataCache {

    private static final String SCHEMA_FILE = "kd-entities.json";

    private static Map<String, MainEntityType> types;
    private static Map<String, Map<String, Map<String, Object>>> operations;
    private static Map<String, List<Object>> presetRows;

    private EntityMetadataCache() {
    }

    /** The type of the entity, or null when no schema describes it. */
    public static MainEntityType getDataEntityType(String entity) {
        if (entity == null) {
            return null;
        }
        return schema().get(entity.toLowerCase(Locale.ROOT));
    }

    /**
     * The operation of an entity as the schema gives it ("operations": key -> {type}): a map
     * holding "key" (the operation key) and "type"; null when the entity or the operation is unknown.
     */
    public static Map<String, Object> getDataEntityOperate(String entity, String operationKey) {
        schema();
        Map<String, Map<String, Object>> ops = operations.get(entity.toLowerCase(Locale.ROOT));
        return ops == null ? null : ops.get(operationKey);
    }

    /** The keys of all entities described, in the order read. */
    public static Set<String> getEntityNumbers() {
        return schema().keySet();
    }

    /** The preset rows of each entity that lists some: entity key -> rows (property -> value). */
    public static Map<String, List<Object>> getPresetRows() {
        schema();
        return presetRows;
    }

    private static synchronized Map<String, MainEntityType> schema() {
        if (types == null) {
            Map<String, MainEntityType> readTypes = new LinkedHashMap<>();
            Map<String, Map<String, Map<String, Object>>> readOps = new LinkedHashMap<>();
            Map<String, List<Object>> readRows = new LinkedHashMap<>();
            for (URL url : schemaFiles()) {
                JSONObject root;
                try (InputStream in = url.openStream()) {
                    root = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                for (Map.Entry<String, Object> entry : root.entrySet()) {
                    String key = entry.getKey().toLowerCase(Locale.ROOT);
                    if (key.startsWith("_") || readTypes.containsKey(key)) {
                        continue;
                    }
                    JSONObject def = (JSONObject) entry.getValue();
                    readTypes.put(key, buildEntity(key, def));
                    readOps.put(key, buildOperations(def.getJSONObject("operations")));
                    if (def.getJSONArray("rows") != null) {
                        readRows.put(key, def.getJSONArray("rows"));
                    }
                }
            }
            types = readTypes;
            operations = readOps;
            presetRows = readRows;
        }
        return types;
    }

    private static List<URL> schemaFiles() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = EntityMetadataCache.class.getClassLoader();
        }
        try {
            return Collections.list(loader.getResources(SCHEMA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static MainEntityType buildEntity(String key, JSONObject def) {
        String table = def.getString("table");
        if (table == null || table.isEmpty()) {
            table = "t_" + key;
        }
        String billNo = def.getString("billNo");
        MainEntityType type = billNo == null || billNo.isEmpty()
                ? new MainEntityType(key, table)
                : new BillEntityType(key, table, billNo);
        JSONObject properties = def.getJSONObject("properties");
        if (properties == null || !properties.containsKey("id")) {
            type.addProperty(new DynamicProperty("id", null, "long"));
        }
        addProperties(type, table, properties);
        return type;
    }

    private static void addProperties(DynamicObjectType type, String table, JSONObject properties) {
        if (properties == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            type.addProperty(buildProperty(entry.getKey(), table, (JSONObject) entry.getValue()));
        }
    }

    private static DynamicProperty buildProperty(String name, String table, JSONObject def) {
        String kind = def.getString("type");
        String text = def.getString("name");
        LocaleString displayName = text == null ? null : new LocaleString(text);
        switch (kind) {
            case "text":
            case "long":
            case "int":
            case "decimal":
            case "boolean":
            case "mltext":
                return new DynamicProperty(name, displayName, kind);
            case "amount":
                return new AmountProp(name, displayName, def.getString("currency"));
            case "date":
                return new DateProp(name, displayName);
            case "datetime":
                return new DateTimeProp(name, displayName);
            case "time":
                return new TimeProp(name, displayName);
            case "combo":
                return new ComboProp(name, displayName, items(def.getJSONObject("items")));
            case "mulcombo":
                return new MulComboProp(name, displayName, items(def.getJSONObject("items")));
            case "ref":
                return new BasedataProp(name, displayName, refEntity(def));
            case "mulref": {
                EntryType row = new EntryType(name, table + "_" + name);
                row.addProperty(new DynamicProperty("id", null, "long"));
                row.addProperty(new BasedataProp("fbasedataid", null, refEntity(def)));
                return new DynamicCollectionProperty(name, displayName, kind, row);
            }
            case "entry":
            case "subentry": {
                EntryType row = new EntryType(name, table + "_" + name);
                row.addProperty(new DynamicProperty("id", null, "long"));
                row.addProperty(new DynamicProperty("seq", null, "int"));
                addProperties(row, row.getTableName(), def.getJSONObject("properties"));
                return new EntryProp(name, displayName, kind, row);
            }
            default:
                throw new IllegalArgumentException("property " + name + " has unknown type " + kind);
        }
    }

    private static String refEntity(JSONObject def) {
        return def.getString("entity").toLowerCase(Locale.ROOT);
    }

    private static List<ValueMapItem> items(JSONObject items) {
        List<ValueMapItem> list = new ArrayList<>();
        for (Map.Entry<String, Object> item : items.entrySet()) {
            list.add(new ValueMapItem(item.getKey(), new LocaleString(String.valueOf(item.getValue()))));
        }
        return list;
    }

    private static Map<String, Map<String, Object>> buildOperations(JSONObject ops) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (ops != null) {
            for (String key : ops.keySet()) {
                result.put(key, Map.of("key", key, "type", ops.getJSONObject(key).getString("type")));
            }
        }
        return result;
    }
}
