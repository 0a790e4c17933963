package com.minezo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date text helpers.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /** The date in UTC as ISO 8601, for example "2000-01-02T03:04:05Z". */
    public static String toISO8601DateTimeString(Date date) {
        // A new format is made on each call because SimpleDateFormat is not thread-safe. The zone
        // must be UTC to match the literal 'Z'.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(date);
    }
}
