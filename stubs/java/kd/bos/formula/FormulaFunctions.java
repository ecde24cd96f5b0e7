// Stand-in for the ERP platform's formula functions: not the platform itself.
package kd.bos.formula;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The functions a formula may call by name (see {@link FormulaEngine}). */
public class FormulaFunctions {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * A date as milliseconds, so that dates and date texts compare: a Date or a text
     * "yyyy-MM-dd[ HH:mm[:ss]]". Null for null or a text that is no date.
     */
    public static Long DATEVALUE(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                if (text.length() == pattern.length()) {
                    return format.parse(text).getTime();
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
