// Stand-in for the ERP platform's value conversions: not the platform itself.
package kd.bos.orm;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

/**
 * The stand-in's own glue: converts values to the schema kinds and compares them. A
 * DynamicObject given where a scalar is wanted stands for its id.
 */
public final class Values {

    private Values() {
    }

    /** Converts a value to a scalar kind; null stays null. Throws IllegalArgumentException when it cannot. */
    public static Object toKind(String kind, Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case "long":
                return toLong(value);
            case "int":
            case "time":
                return toInteger(value);
            case "decimal":
            case "amount":
                return toBigDecimal(value);
            case "boolean":
                return toBoolean(value);
            case "date":
            case "datetime":
                return toDate(value);
            case "mltext":
                return toLocaleValue(value);
            default:
                return toText(value);
        }
    }

    public static Long toLong(Object value) {
        value = scalar(value);
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        BigDecimal number = toBigDecimal(value);
        return number == null ? null : number.longValue();
    }

    public static Integer toInteger(Object value) {
        Long number = toLong(value);
        return number == null ? null : number.intValue();
    }

    public static BigDecimal toBigDecimal(Object value) {
        value = scalar(value);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = toText(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: '" + text + "'");
        }
    }

    /** true for Boolean.TRUE, a non-zero number, "1", "true" (any case) and '1'. */
    public static Boolean toBoolean(Object value) {
        value = scalar(value);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return toBigDecimal(value).signum() != 0;
        }
        String text = toText(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /** A date from a date or from milliseconds since 1970 (JSON). */
    public static Date toDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        throw new IllegalArgumentException("not a date: '" + value + "'");
    }

    /** Text: numbers in plain form, dates as yyyy-MM-dd HH:mm:ss, multilingual text in the current locale, an object as its id. */
    public static String toText(Object value) {
        value = scalar(value);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return String.valueOf(value);
    }

    /** Multilingual text from a locale -> text map (a stored row, JSON) or a text of the current locale. */
    @SuppressWarnings("unchecked")
    private static OrmLocaleValue toLocaleValue(Object value) {
        if (value instanceof OrmLocaleValue) {
            return (OrmLocaleValue) value;
        }
        if (value instanceof Map) {
            return new OrmLocaleValue((Map<String, String>) value);
        }
        return new OrmLocaleValue(toText(value));
    }

    /**
     * Compares two values: numbers (and numeric text against a number) by value, dates by time,
     * and anything else as text. null sorts first.
     */
    public static int compare(Object a, Object b) {
        a = scalar(a);
        b = scalar(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = numberOrNull(a);
            BigDecimal y = numberOrNull(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return toText(a).compareTo(toText(b));
    }

    /**
     * The order of an order list ("f" or "f desc" items, compared as compare does); value reads
     * an item's field.
     */
    public static <T> Comparator<T> order(String[] fields, BiFunction<T, String, Object> value) {
        Comparator<T> order = (a, b) -> 0;
        for (String field : fields) {
            String[] words = field.trim().split("\\s+");
            Comparator<T> next = (a, b) -> compare(value.apply(a, words[0]), value.apply(b, words[0]));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next);
        }
        return order;
    }

    /** The value as a number, or null when it is none. */
    private static BigDecimal numberOrNull(Object value) {
        try {
            return toBigDecimal(value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object scalar(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }
}
