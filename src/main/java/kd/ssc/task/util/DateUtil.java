/*
 * Two stateless date helpers: addMonth shifts a date through a Calendar in the default time zone,
 * and parse reads text with a given pattern.
 */
package kd.ssc.task.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * The date moved by the given number of months; a negative number goes back.
     */
    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps the day to the target month's length, so January 31 plus one month gives
        // the last day of February.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static Date parse(String text, String pattern) throws ParseException {
        // A new formatter per call, so no formatter is shared between threads; unparseable text
        // throws ParseException.
        return new SimpleDateFormat(pattern).parse(text);
    }
}
