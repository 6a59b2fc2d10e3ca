package com.priralio.tanshu.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between millisecond times and text, in the default time zone.
 */
public class DateFormatUtils {

    private DateFormatUtils() {
    }

    /**
     * Formats a time in milliseconds with the given pattern.
     */
    public static String long2Str(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Parses text with the given pattern. Returns 0 when the text does not parse.
     */
    public static long str2Long(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
