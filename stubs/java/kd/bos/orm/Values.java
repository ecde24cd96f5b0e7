// Stand-in for the ERP platform's value conversions: not the platform itself.
package kd.bos.orm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

/**
 * The stand-in's own glue: converts values to the schema kinds and compares them. A
 * DynamicObject given where a scalar is wanted stands for its id.
 */
public final class Values {

    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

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
                return toInteger(value);
            case "decimal":
            case "amount":
                return toBigDecimal(value);
            case "boolean":
                return toBoolean(value);
            case "date":
            case "datetime":
                return toDate(value);
            case "time":
                return toTime(value);
            case "mltext":
                return toLocaleValue(value);
            case "text":
            case "combo":
            case "mulcombo":
                return toText(value);
            default:
                return value;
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
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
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
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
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

    public static Date toDate(Object value) {
        value = scalar(value);
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        String text = toText(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: '" + text + "'");
    }

    /** Seconds since midnight: from a number, "HH:mm[:ss]" or a Date. */
    public static Integer toTime(Object value) {
        value = scalar(value);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                    + calendar.get(Calendar.SECOND);
        }
        String text = toText(value).trim();
        if (text.contains(":")) {
            String[] parts = text.split(":");
            int seconds = 0;
            for (int i = 0; i < 3; i++) {
                seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
            }
            return seconds;
        }
        return toInteger(value);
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

    @SuppressWarnings("unchecked")
    public static OrmLocaleValue toLocaleValue(Object value) {
        if (value == null || value instanceof OrmLocaleValue) {
            return (OrmLocaleValue) value;
        }
        if (value instanceof Map) {
            OrmLocaleValue locale = new OrmLocaleValue();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                locale.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
            return locale;
        }
        return new OrmLocaleValue(toText(value));
    }

    /**
     * Compares two values: numbers (and numeric text against a number) by value, dates by time,
     * booleans, and anything else as text. null sorts first.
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
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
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

    /** Equality in the sense of compare; null equals only null. */
    public static boolean looseEquals(Object a, Object b) {
        if (a == null || b == null) {
            return scalar(a) == null && scalar(b) == null;
        }
        return compare(a, b) == 0;
    }

    /** The value as a number, or null when it is none. */
    public static BigDecimal numberOrNull(Object value) {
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
