// Stand-in for the ERP platform's filter builder: not the platform itself.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaFunctions;
import kd.bos.orm.query.QFilter;

/**
 * Builds a {@link FilterCondition} for an entity: resolves each row's field against the entity's
 * metadata and turns the rows, their brackets and their and/or links ("and" binds tighter than
 * "or") into one {@link QFilter}.
 */
public class FilterBuilder {

    private static final String AND = "and";
    private static final String OR = "or";
    private static final String OPEN = "(";
    private static final String CLOSE = ")";

    private final MainEntityType entityType;
    private final FilterCondition condition;
    private final boolean ignoreInvalidRows;
    private FilterObject filterObject;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this(entityType, condition, false);
    }

    /**
     * @param ignoreInvalidRows true: a row whose field the entity lacks, or whose compare type is
     *        unknown, counts as met; false: such a row throws KDBizException
     */
    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean ignoreInvalidRows) {
        this.entityType = entityType;
        this.condition = condition;
        this.ignoreInvalidRows = ignoreInvalidRows;
    }

    /** A row that needs a value and has none throws KDBizException (the flag is not read). */
    public void buildFilter(boolean ignoreEmptyRows) {
        Map<String, FilterField> fields = new LinkedHashMap<>();
        List<FilterRow> rows = buildRows(condition.getFilterRow(), fields);
        QFilter qFilter;
        if (rows.isEmpty()) {
            qFilter = matchAll();
        } else {
            Parser parser = new Parser(rows);
            qFilter = parser.parseOr().filter;
            if (parser.pos != parser.tokens.size()) {
                throw new KDBizException("过滤条件的括号不匹配。");
            }
        }
        filterObject = new FilterObject(rows, qFilter, fields);
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    public QFilter getQFilter() {
        return filterObject.getQFilter();
    }

    private List<FilterRow> buildRows(List<SimpleFilterRow> simpleRows, Map<String, FilterField> fields) {
        List<FilterRow> rows = new ArrayList<>();
        for (SimpleFilterRow simpleRow : simpleRows) {
            int left = count(simpleRow.getLeftBracket(), '(');
            int right = count(simpleRow.getRightBracket(), ')');
            boolean or = "1".equals(simpleRow.getLogic());
            CompareType compareType = CompareType.of(simpleRow.getCompareType());
            if (compareType == null) {
                if (!ignoreInvalidRows) {
                    throw new KDBizException("未知的比较类型：" + simpleRow.getCompareType());
                }
                rows.add(new FilterRow(null, null, new ArrayList<>(), left, right, or, new ArrayList<>(), true));
                continue;
            }
            if (compareType.isNested()) {
                List<FilterRow> nested = buildRows(simpleRow.getNestedRows(), fields);
                rows.add(new FilterRow(null, compareType, new ArrayList<>(), left, right, or, nested, false));
                continue;
            }
            FilterField field = resolve(simpleRow.getFieldName());
            if (field == null && !ignoreInvalidRows) {
                throw new KDBizException("实体没有字段：" + simpleRow.getFieldName());
            }
            List<String> values = new ArrayList<>();
            for (FilterValue value : simpleRow.getValue()) {
                values.add(value.getValue());
            }
            if (compareType.needsValue() && values.isEmpty()) {
                throw new KDBizException("过滤条件缺少值：" + simpleRow.getFieldName());
            }
            if (field != null) {
                fields.putIfAbsent(field.getFieldName(), field);
            }
            rows.add(new FilterRow(field, compareType, values, left, right, or, new ArrayList<>(), field == null));
        }
        return rows;
    }

    /** Resolves a field key such as "amount", "org.number" or "expenseentryentity.amount"; null if unknown. */
    private FilterField resolve(String fieldName) {
        String[] parts = fieldName.split("\\.");
        DataEntityPropertyCollection properties = entityType.getProperties();
        String entityKey = entityType.getName();
        StringBuilder full = new StringBuilder();
        String refEntityId = null;
        String srcFieldKey = null;
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            if (full.length() > 0) {
                full.append('.');
            }
            IDataEntityProperty property = find(properties, parts[i]);
            if (property == null) {
                return null;
            }
            full.append(property.getName());
            if (property instanceof EntryProp) {
                if (last || refEntityId != null) {
                    return null;
                }
                entityKey = property.getName();
                properties = ((EntryProp) property)._collectionItemPropertyType.getProperties();
            } else if (property instanceof BasedataProp) {
                if (refEntityId == null) {
                    refEntityId = ((BasedataProp) property).getBaseEntityId();
                    srcFieldKey = full.toString();
                }
                if (last) {
                    return field(fieldName, full, entityKey, refEntityId, srcFieldKey, "ref");
                }
                properties = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId()).getProperties();
            } else {
                if (!last) {
                    return null;
                }
                return field(fieldName, full, entityKey, refEntityId, srcFieldKey, ((DynamicProperty) property).getKind());
            }
        }
        return null;
    }

    private static FilterField field(String fieldName, StringBuilder full, String entityKey, String refEntityId,
            String srcFieldKey, String kind) {
        String fullName = full.toString();
        return new FilterField(fieldName, fullName, entityKey, refEntityId,
                srcFieldKey == null ? fullName : srcFieldKey, kind);
    }

    private static IDataEntityProperty find(DataEntityPropertyCollection properties, String name) {
        for (IDataEntityProperty property : properties) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    private static int count(String text, char c) {
        return text == null ? 0 : (int) text.chars().filter(ch -> ch == c).count();
    }

    /** A filter every row meets: the condition of an ignored row or an empty condition. */
    private static QFilter matchAll() {
        return new QFilter("id", "is not null", null);
    }

    /** The QFilter of one row. */
    private static Part leaf(FilterRow row) {
        if (row.isIgnored()) {
            return new Part(matchAll(), false);
        }
        CompareType type = row.getCompareType();
        if (type.isNested()) {
            Part part = null;
            for (FilterRow nested : row.getNestedRows()) {
                Part next = leaf(nested);
                part = part == null ? next : (type == CompareType.NEST_ALL ? and(part, next) : or(part, next));
            }
            return part;
        }
        FilterField field = row.getFilterField();
        String name = field.getFullFieldName();
        List<Object> values = new ArrayList<>();
        for (String value : row.getValue()) {
            values.add(typed(field, value));
        }
        Object first = values.isEmpty() ? null : values.get(0);
        switch (type) {
            case EQUALS:
                return new Part(new QFilter(name, "=", first), false);
            case GREATER:
                return new Part(new QFilter(name, ">", first), false);
            case ANY_OF:
                return new Part(new QFilter(name, "in", values), false);
            case ALL_OF:
                QFilter all = new QFilter(name, "=", first);
                for (int i = 1; i < values.size(); i++) {
                    all.and(new QFilter(name, "=", values.get(i)));
                }
                return new Part(all, false);
            case IS_NULL:
                return new Part(new QFilter(name, "is null", null), false);
            default:
                throw new KDBizException("未知的比较类型：" + type.getId());
        }
    }

    static boolean isText(FilterField field) {
        String kind = field.getKind();
        return "text".equals(kind) || "mltext".equals(kind) || "combo".equals(kind) || "mulcombo".equals(kind);
    }

    static boolean isDate(FilterField field) {
        return "date".equals(field.getKind()) || "datetime".equals(field.getKind());
    }

    /** A date field's value as a Date; other values stay text, which QFilter converts by the field's kind. */
    private static Object typed(FilterField field, String value) {
        if (isDate(field)) {
            Long time = FormulaFunctions.DATEVALUE(value);
            if (time == null) {
                throw new KDBizException("日期格式不正确：" + value);
            }
            return new Date(time);
        }
        return value;
    }

    /**
     * Joins with and. A QFilter's and/or add to the receiver, so an or-chain is first put under a
     * filter every row meets; that keeps "(a or b) and c" from reading as "a or (b and c)".
     */
    private static Part and(Part left, Part right) {
        QFilter base = left.isOr ? matchAll().and(left.filter) : left.filter;
        base.and(right.filter);
        return new Part(base, false);
    }

    private static Part or(Part left, Part right) {
        left.filter.or(right.filter);
        return new Part(left.filter, true);
    }

    /** A built QFilter, and whether its top level is an or-chain. */
    private static final class Part {
        private final QFilter filter;
        private final boolean isOr;

        Part(QFilter filter, boolean isOr) {
            this.filter = filter;
            this.isOr = isOr;
        }
    }

    /** Reads the rows as tokens "(", row, ")", "and"/"or" and parses them; "and" binds tighter. */
    private static final class Parser {
        private final List<Object> tokens = new ArrayList<>();
        private int pos;

        Parser(List<FilterRow> rows) {
            for (int i = 0; i < rows.size(); i++) {
                FilterRow row = rows.get(i);
                for (int j = 0; j < row.getLeftBrackets(); j++) {
                    tokens.add(OPEN);
                }
                tokens.add(row);
                for (int j = 0; j < row.getRightBrackets(); j++) {
                    tokens.add(CLOSE);
                }
                if (i < rows.size() - 1) {
                    tokens.add(row.isOr() ? OR : AND);
                }
            }
        }

        Part parseOr() {
            Part part = parseAnd();
            while (pos < tokens.size() && OR.equals(tokens.get(pos))) {
                pos++;
                part = or(part, parseAnd());
            }
            return part;
        }

        private Part parseAnd() {
            Part part = parsePrimary();
            while (pos < tokens.size() && AND.equals(tokens.get(pos))) {
                pos++;
                part = and(part, parsePrimary());
            }
            return part;
        }

        private Part parsePrimary() {
            if (pos >= tokens.size()) {
                throw new KDBizException("过滤条件的括号不匹配。");
            }
            Object token = tokens.get(pos++);
            if (token instanceof FilterRow) {
                return leaf((FilterRow) token);
            }
            if (OPEN.equals(token)) {
                Part part = parseOr();
                if (pos >= tokens.size() || !CLOSE.equals(tokens.get(pos))) {
                    throw new KDBizException("过滤条件的括号不匹配。");
                }
                pos++;
                return part;
            }
            throw new KDBizException("过滤条件的括号不匹配。");
        }
    }
}
