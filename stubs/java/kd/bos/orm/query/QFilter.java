// Stand-in for the ERP platform's query filter: not the platform itself.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.orm.Values;

/**
 * A condition "property op value" on a property path of the queried entity, with conditions
 * joined by and(...) / or(...), which change the receiver and are read left to right.
 * Operators: =, !=, <>, <, <=, >, >=, in, not in (a collection), like, is null, is not null. Values are
 * compared by the property's kind: numbers and references (by id) numerically whatever the boxing
 * ("1", 1, 1L, '1'), booleans as booleans ("1"/"true"), dates by time, the rest as text. As in the
 * platform's tables, an unset number or reference counts as 0 and unset text as "" in
 * comparisons; "is null" holds for an unset value, a reference with no id and empty text.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Adds the property paths this filter and its joined filters read. */
    void paths(List<String> out) {
        out.add(property);
        for (Object[] nest : nests) {
            ((QFilter) nest[1]).paths(out);
        }
    }

    boolean test(QueryEngine.Record record) {
        boolean result = testSelf(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(QueryEngine.Record record) {
        String kind = record.kindOf(property);
        Object actual = record.value(property);
        boolean nullish = actual == null || (isText(kind) && "".equals(Values.toText(actual)));
        switch (cp) {
            case "is null":
                return nullish;
            case "is not null":
                return !nullish;
            case "=":
                return value == null ? nullish : equal(actual, value, kind);
            case "!=":
            case "<>":
                return value == null ? !nullish : !equal(actual, value, kind);
            case "<":
            case "<=":
            case ">":
            case ">=":
                return ordered(actual, kind);
            case "in":
                return in(actual, kind);
            case "not in":
                return !in(actual, kind);
            case "like":
                return like(actual);
            default:
                throw new IllegalArgumentException("unsupported filter operator '" + cp + "'");
        }
    }

    private boolean ordered(Object actual, String kind) {
        Integer c = compare(actual, value, kind);
        return c != null && ("<".equals(cp) ? c < 0 : "<=".equals(cp) ? c <= 0 : ">".equals(cp) ? c > 0 : c >= 0);
    }

    private boolean in(Object actual, String kind) {
        for (Object candidate : (Collection<?>) value) {
            if (equal(actual, candidate, kind)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object actual) {
        String text = Values.toText(actual);
        StringBuilder regex = new StringBuilder();
        for (char c : Values.toText(value).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text == null ? "" : text).matches();
    }

    private static boolean equal(Object actual, Object expected, String kind) {
        Integer c = compare(actual, expected, kind);
        return c != null && c == 0;
    }

    /** The stored value against a given one, both in the form the kind compares by; null when either cannot take it. */
    private static Integer compare(Object actual, Object expected, String kind) {
        Object a = normalize(actual, kind, true);
        Object b = normalize(expected, kind, false);
        return a == null || b == null ? null : Values.compare(a, b);
    }

    /** The value in the form the kind compares by; null when it cannot take that form. */
    private static Object normalize(Object v, String kind, boolean stored) {
        try {
            switch (kind) {
                case "long":
                case "int":
                case "decimal":
                case "amount":
                case "time":
                    BigDecimal number = Values.toBigDecimal(v);
                    return number == null && stored ? BigDecimal.ZERO : number;
                case "boolean":
                    Boolean flag = Values.toBoolean(v);
                    return flag == null && stored ? Boolean.FALSE : flag;
                case "date":
                case "datetime":
                    return Values.toDate(v);
                default:
                    String text = Values.toText(v);
                    return text == null && stored ? "" : text;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isText(String kind) {
        return "text".equals(kind) || "combo".equals(kind) || "mulcombo".equals(kind);
    }
}
