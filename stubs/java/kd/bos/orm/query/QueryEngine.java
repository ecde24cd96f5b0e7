// Stand-in for the ERP platform's query engine: not the platform itself.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.Store;
import kd.bos.orm.Values;

/**
 * The stand-in's own glue: queries over the store. Each stored object is read as records, one
 * per combination of the rows of the entries, sub-entries and multi-references that the select
 * list, the filters or the order name (an SQL left join); filters test each record. A load keeps
 * the objects of which some record passes; a query gives one flat row per passing record.
 *
 * <p>Select items: "a", "a.b", "entry.f", "entry.sub.f", "a.b as x", "a.b x",
 * "cast(a as long) x". A reference, an entry or a multi-reference named alone gives its id; a row
 * is read back by the alias, or by the item as written ("bindbill.number").
 */
public final class QueryEngine {

    private static final Pattern CAST = Pattern.compile(
            "(?i)^cast\\s*\\(\\s*(.+?)\\s+as\\s+(\\w+)\\s*\\)(?:\\s+(?:as\\s+)?(\\S+))?$");
    private static final Pattern ALIAS = Pattern.compile("(?i)^(\\S+)\\s+(?:as\\s+)?(\\S+)$");

    private QueryEngine() {
    }

    /** The objects (references resolved) of which some record passes every filter. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        MainEntityType type = entityType(entity);
        List<QFilter> active = active(filters);
        List<String> paths = new ArrayList<>();
        active.forEach(f -> f.paths(paths));
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject object : Store.loadAll(type)) {
            for (Record record : records(type, object, paths)) {
                if (passes(record, active)) {
                    result.add(object);
                    break;
                }
            }
        }
        return result;
    }

    /** The ids of the objects load would give. */
    public static List<Object> ids(String entity, QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject object : load(entity, filters)) {
            ids.add(object.getPkValue());
        }
        return ids;
    }

    /**
     * Flat rows for the select items, one per passing record, sorted by orderBy ("f desc, g";
     * a path or a select alias), at most top rows when top > 0. The rows' type holds one property per item.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        MainEntityType type = entityType(entity);
        List<QFilter> active = active(filters);
        List<String[]> items = parseSelect(selectFields == null || selectFields.trim().isEmpty() ? "id" : selectFields);
        List<String[]> orders = parseOrder(orderBy);
        for (String[] order : orders) {
            for (String[] item : items) {
                if (item[2].equalsIgnoreCase(order[0]) && item[1] == null) {
                    order[0] = item[0];
                }
            }
        }
        List<String> paths = new ArrayList<>();
        items.forEach(item -> paths.add(item[0]));
        active.forEach(f -> f.paths(paths));
        orders.forEach(order -> paths.add(order[0]));

        DynamicObjectType rowType = new DynamicObjectType(type.getName());
        for (String[] item : items) {
            String kind = item[1] != null ? castKind(item[1]) : outputKind(kindOf(type, item[0]));
            rowType.addProperty(new DynamicProperty(item[2], null, kind));
        }

        List<Record> passing = new ArrayList<>();
        for (DynamicObject object : Store.loadAll(type)) {
            for (Record record : records(type, object, paths)) {
                if (passes(record, active)) {
                    passing.add(record);
                }
            }
        }
        if (!orders.isEmpty()) {
            Comparator<Record> comparator = null;
            for (String[] order : orders) {
                Comparator<Record> next = (a, b) -> Values.compare(a.value(order[0]), b.value(order[0]));
                if ("desc".equals(order[1])) {
                    next = next.reversed();
                }
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            passing.sort(comparator);
        }
        if (top > 0 && passing.size() > top) {
            passing = passing.subList(0, top);
        }

        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (Record record : passing) {
            DynamicObject row = new DynamicObject(rowType);
            for (String[] item : items) {
                Object value = record.value(item[0]);
                if (value instanceof ILocaleString) {
                    value = ((ILocaleString) value).getLocaleValue();
                }
                row.set(item[2], item[1] != null ? castValue(item[1], value) : value);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Splits a select list at commas outside parentheses into {path, cast type or null, column
     * name}: the alias, or the item as written.
     */
    public static List<String[]> parseSelect(String selectFields) {
        List<String[]> items = new ArrayList<>();
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : (selectFields + ",").toCharArray()) {
            if (c == ',' && depth == 0) {
                String item = current.toString().trim();
                current.setLength(0);
                if (item.isEmpty()) {
                    continue;
                }
                Matcher cast = CAST.matcher(item);
                Matcher alias = ALIAS.matcher(item);
                if (cast.matches()) {
                    items.add(new String[]{cast.group(1).trim(), cast.group(2).toLowerCase(Locale.ROOT),
                            cast.group(3) != null ? cast.group(3) : cast.group(1).trim()});
                } else if (alias.matches()) {
                    items.add(new String[]{alias.group(1), null, alias.group(2)});
                } else {
                    items.add(new String[]{item, null, item});
                }
                continue;
            }
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            current.append(c);
        }
        return items;
    }

    /** The kind a cast gives: long, int, decimal, text, boolean or datetime. */
    public static String castKind(String castType) {
        switch (castType.toLowerCase(Locale.ROOT)) {
            case "long":
            case "bigint":
                return "long";
            case "int":
            case "integer":
                return "int";
            case "decimal":
            case "bigdecimal":
            case "double":
                return "decimal";
            case "boolean":
                return "boolean";
            case "date":
            case "datetime":
            case "timestamp":
                return "datetime";
            case "string":
            case "varchar":
            case "text":
                return "text";
            default:
                throw new IllegalArgumentException("unsupported cast type " + castType);
        }
    }

    /** A value cast as the select list or a DataSet says; a value that is no number casts to null. */
    public static Object castValue(String castType, Object value) {
        try {
            return Values.toKind(castKind(castType), value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static MainEntityType entityType(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type == null) {
            throw new IllegalArgumentException("no schema describes entity " + entity);
        }
        return type;
    }

    private static List<QFilter> active(QFilter[] filters) {
        List<QFilter> active = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    active.add(filter);
                }
            }
        }
        return active;
    }

    private static boolean passes(Record record, List<QFilter> filters) {
        for (QFilter filter : filters) {
            if (!filter.test(record)) {
                return false;
            }
        }
        return true;
    }

    private static List<String[]> parseOrder(String orderBy) {
        List<String[]> orders = new ArrayList<>();
        if (orderBy != null) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                if (!words[0].isEmpty()) {
                    orders.add(new String[]{words[0],
                            words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "asc"});
                }
            }
        }
        return orders;
    }

    private static String outputKind(String kind) {
        switch (kind) {
            case "ref":
                return "long";
            case "mltext":
                return "text";
            default:
                return kind;
        }
    }

    /** One step of a path: the property and its owner type. */
    private static DynamicProperty step(DynamicObjectType type, String segment, String path) {
        DynamicProperty property = type.getProperty(segment);
        if (property == null && segment.toLowerCase(Locale.ROOT).endsWith("_id")) {
            DynamicProperty ref = type.getProperty(segment.substring(0, segment.length() - 3));
            if (ref instanceof DynamicComplexProperty) {
                return ref;
            }
        }
        if (property == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property '" + segment
                    + "' (in '" + path + "')");
        }
        return property;
    }

    /** The kind of the value a path gives ("ref" for a reference's id, "long" for a row's id). */
    static String kindOf(DynamicObjectType type, String path) {
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            DynamicProperty property = step(type, segments[i].trim(), path);
            boolean last = i == segments.length - 1;
            if (property instanceof DynamicCollectionProperty) {
                if (last) {
                    return property instanceof MulBasedataProp ? "ref" : "long";
                }
                type = ((DynamicCollectionProperty) property).getItemType();
            } else if (property instanceof DynamicComplexProperty) {
                if (last) {
                    return "ref";
                }
                type = ((DynamicComplexProperty) property).getRefType();
            } else if (last) {
                return property.getKind();
            } else {
                throw new IllegalArgumentException("'" + segments[i] + "' is no reference or entry (in '" + path + "')");
            }
        }
        return "unknown";
    }

    /** The records of one object: one per combination of the rows of the collections the paths go through. */
    private static List<Record> records(MainEntityType type, DynamicObject object, List<String> paths) {
        // collection key (lower-case path) -> {parent key or null, property name}
        Map<String, String[]> joins = new LinkedHashMap<>();
        for (String path : paths) {
            DynamicObjectType current = type;
            String prefix = "";
            String parent = null;
            for (String segment : path.split("\\.")) {
                DynamicProperty property = step(current, segment.trim(), path);
                if (property instanceof DynamicCollectionProperty) {
                    String key = prefix + property.getName().toLowerCase(Locale.ROOT);
                    joins.putIfAbsent(key, new String[]{parent, property.getName()});
                    parent = key;
                    prefix = key + ".";
                    current = ((DynamicCollectionProperty) property).getItemType();
                } else {
                    break;
                }
            }
        }
        List<Record> records = new ArrayList<>();
        records.add(new Record(type, object));
        for (Map.Entry<String, String[]> join : joins.entrySet()) {
            List<Record> next = new ArrayList<>();
            for (Record record : records) {
                String parentKey = join.getValue()[0];
                DynamicObject owner = parentKey == null ? object : record.bound.get(parentKey);
                DynamicObjectCollection rows = owner == null ? null
                        : owner.getDynamicObjectCollection(join.getValue()[1]);
                if (rows == null || rows.isEmpty()) {
                    next.add(record.with(join.getKey(), null));
                } else {
                    for (DynamicObject row : rows) {
                        next.add(record.with(join.getKey(), row));
                    }
                }
            }
            records = next;
        }
        return records;
    }

    /** An object with one row bound for each joined collection. */
    static final class Record {
        private final MainEntityType type;
        private final DynamicObject root;
        private final Map<String, DynamicObject> bound;
        private final Map<String, String> kinds = new HashMap<>();

        Record(MainEntityType type, DynamicObject root) {
            this(type, root, new HashMap<>());
        }

        private Record(MainEntityType type, DynamicObject root, Map<String, DynamicObject> bound) {
            this.type = type;
            this.root = root;
            this.bound = bound;
        }

        Record with(String key, DynamicObject row) {
            Map<String, DynamicObject> copy = new HashMap<>(bound);
            copy.put(key, row);
            return new Record(type, root, copy);
        }

        String kindOf(String path) {
            return kinds.computeIfAbsent(path, p -> QueryEngine.kindOf(type, p));
        }

        /** The value of a path: a reference (or a collection) at the end gives its id. */
        Object value(String path) {
            String[] segments = path.split("\\.");
            DynamicObject current = root;
            String prefix = "";
            boolean viaRef = false;
            for (int i = 0; i < segments.length; i++) {
                if (current == null) {
                    return null;
                }
                boolean last = i == segments.length - 1;
                DynamicProperty property = step(current.getDynamicObjectType(), segments[i].trim(), path);
                String key = prefix + property.getName().toLowerCase(Locale.ROOT);
                if (property instanceof DynamicCollectionProperty) {
                    DynamicObject row;
                    if (!viaRef && bound.containsKey(key)) {
                        row = bound.get(key);
                    } else {
                        DynamicObjectCollection rows = current.getDynamicObjectCollection(property.getName());
                        row = rows == null || rows.isEmpty() ? null : rows.get(0);
                    }
                    if (last) {
                        return row == null ? null
                                : property instanceof MulBasedataProp ? idOf(row.get("fbasedataid")) : row.getPkValue();
                    }
                    current = row;
                } else if (property instanceof DynamicComplexProperty) {
                    Object ref = current.get(property.getName());
                    if (last) {
                        return idOf(ref);
                    }
                    current = ref instanceof DynamicObject ? (DynamicObject) ref : null;
                    viaRef = true;
                } else {
                    return current.get(property.getName());
                }
                prefix = key + ".";
            }
            return null;
        }

        private static Object idOf(Object ref) {
            if (!(ref instanceof DynamicObject)) {
                return null;
            }
            Object id = ((DynamicObject) ref).getPkValue();
            return id instanceof Long && (Long) id == 0L ? null : id;
        }
    }
}
