package com.quaviro.note.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    /**
     * A time today shows only the clock, e.g. "09:30".
     */
    public static final String SAME_DAY_FORMAT = "HH:mm";
    /**
     * A day earlier this year shows month and day, e.g. "03-15".
     */
    public static final String SAME_YEAR_FORMAT = "MM-dd";
    /**
     * Any other year shows the full date, e.g. "2018-03-15".
     */
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    /**
     * Formats a millisecond time with a SimpleDateFormat pattern in the default time zone.
     */
    public static String format(long time, String pattern) {
        // A new SimpleDateFormat per call, as its instances must not be shared across threads; the
        // default locale also decides the digits used.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
