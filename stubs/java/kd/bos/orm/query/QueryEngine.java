// Stand-in for the ERP platform's query engine: not the platform itself.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.Store;
import kd.bos.orm.Values;

/**
 * The stand-in's own glue: queries over the store. Each stored object is read as records, one
 * per combination of the rows of the entries, sub-entries and multi-references that the select
 * list, the filters or the order name (an SQL left join); filters test each record. A load keeps
 * the objects of which some record passes; a query gives one flat row per passing record.
 *
 * <p>Select items: "a", "a.b", "entry.f", "entry.sub.f", "a.b as x", "a.b x",
 * "cast(a as long) x" (the type a schema kind). A reference, an entry or a multi-reference named
 * alone gives its id; a row is read back by the alias, or by the item as written ("bindbill.number").
 */
public final class QueryEngine {

    private static final Pattern CAST = Pattern.compile("(?i)cast\\((\\S+) as (\\w+)\\)\\s+(?:as\\s+)?(\\S+)");
    private static final Pattern ALIAS = Pattern.compile("(?i)(\\S+)\\s+(?:as\\s+)?(\\S+)");

    private QueryEngine() {
    }

    /** The objects (references resolved) of which some record passes every filter. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        Set<DynamicObject> objects = new LinkedHashSet<>();
        for (Record record : passing(entityType(entity), filters, new ArrayList<>())) {
            objects.add(record.root);
        }
        return new ArrayList<>(objects);
    }

    /**
     * Flat rows for the select items, one per passing record, sorted by orderBy ("f desc, g"),
     * at most top rows when top > 0. The rows' type holds one property per item.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        MainEntityType type = entityType(entity);
        List<String[]> items = parseSelect(selectFields);
        String[] orders = orderBy == null ? new String[0] : orderBy.split(",");
        List<String> paths = new ArrayList<>();
        items.forEach(item -> paths.add(item[0]));
        for (String order : orders) {
            paths.add(order.trim().split("\\s+")[0]);
        }

        DynamicObjectType rowType = new DynamicObjectType(type.getName());
        for (String[] item : items) {
            String kind = item[1] != null ? item[1] : kindOf(type, item[0]);
            rowType.addProperty(new DynamicProperty(item[2], null, kind));
        }

        List<Record> passing = passing(type, filters, paths);
        passing.sort(Values.order(orders, Record::value));
        if (top > 0 && passing.size() > top) {
            passing = passing.subList(0, top);
        }

        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (Record record : passing) {
            DynamicObject row = new DynamicObject(rowType);
            for (String[] item : items) {
                row.set(item[2], record.value(item[0]));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Splits a select list at commas into {path, cast type or null, column name}: the alias, or the item as written. */
    public static List<String[]> parseSelect(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String part : selectFields.split(",")) {
            String item = part.trim();
            Matcher cast = CAST.matcher(item);
            Matcher alias = ALIAS.matcher(item);
            if (cast.matches()) {
                items.add(new String[]{cast.group(1), cast.group(2), cast.group(3)});
            } else if (alias.matches()) {
                items.add(new String[]{alias.group(1), null, alias.group(2)});
            } else {
                items.add(new String[]{item, null, item});
            }
        }
        return items;
    }

    /** The entity's type; an entity that no schema describes is an error. */
    public static MainEntityType entityType(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type == null) {
            throw new IllegalArgumentException("no schema describes entity " + entity);
        }
        return type;
    }

    /** The records passing every filter (null ones aside) over the paths and those the filters read. */
    private static List<Record> passing(MainEntityType type, QFilter[] filters, List<String> paths) {
        List<QFilter> active = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    active.add(filter);
                    filter.paths(paths);
                }
            }
        }
        List<Record> passing = new ArrayList<>();
        for (DynamicObject object : Store.loadAll(type)) {
            for (Record record : records(type, object, paths)) {
                if (active.stream().allMatch(filter -> filter.test(record))) {
                    passing.add(record);
                }
            }
        }
        return passing;
    }

    /** One step of a path: the property and its owner type. */
    private static DynamicProperty step(DynamicObjectType type, String segment, String path) {
        DynamicProperty property = type.getProperty(segment);
        if (property == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property '" + segment
                    + "' (in '" + path + "')");
        }
        return property;
    }

    /** The kind of the value a path gives: "long" for the id of a reference or a row, "text" for multilingual text. */
    static String kindOf(DynamicObjectType type, String path) {
        String[] segments = path.split("\\.");
        for (int i = 0; ; i++) {
            DynamicProperty property = step(type, segments[i].trim(), path);
            boolean rows = property instanceof DynamicCollectionProperty;
            boolean ref = property instanceof DynamicComplexProperty;
            if (i == segments.length - 1) {
                return rows || ref ? "long" : "mltext".equals(property.getKind()) ? "text" : property.getKind();
            }
            if (!rows && !ref) {
                throw new IllegalArgumentException("'" + segments[i] + "' is no reference or entry (in '" + path + "')");
            }
            type = rows ? ((DynamicCollectionProperty) property).getItemType()
                    : ((DynamicComplexProperty) property).getComplexType();
        }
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
                List<DynamicObject> rows = owner == null ? List.of()
                        : owner.getDynamicObjectCollection(join.getValue()[1]);
                if (rows.isEmpty()) {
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
            return QueryEngine.kindOf(type, path);
        }

        /** The value of a path: a reference (or a collection) at the end gives its id. */
        Object value(String path) {
            String[] segments = path.split("\\.");
            DynamicObject current = root;
            String prefix = "";
            for (int i = 0; i < segments.length; i++) {
                if (current == null) {
                    return null;
                }
                boolean last = i == segments.length - 1;
                DynamicProperty property = step(current.getDynamicObjectType(), segments[i].trim(), path);
                String key = prefix + property.getName().toLowerCase(Locale.ROOT);
                if (property instanceof DynamicCollectionProperty) {
                    DynamicObject row;
                    if (bound.containsKey(key)) {
                        row = bound.get(key);
                    } else {
                        DynamicObjectCollection rows = current.getDynamicObjectCollection(property.getName());
                        row = rows.isEmpty() ? null : rows.get(0);
                    }
                    if (last) {
                        return row == null ? null
                                : "mulref".equals(property.getKind()) ? idOf(row.get("fbasedataid")) : row.getPkValue();
                    }
                    current = row;
                } else if (property instanceof DynamicComplexProperty) {
                    Object ref = current.get(property.getName());
                    if (last) {
                        return idOf(ref);
                    }
                    current = (DynamicObject) ref;
                } else {
                    return current.get(property.getName());
                }
                prefix = key + ".";
            }
            return null;
        }

        private static Object idOf(Object ref) {
            return ref == null ? null : ((DynamicObject) ref).getPkValue();
        }
    }
}
