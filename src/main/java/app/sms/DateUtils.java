/*
 * Formats millisecond timestamps as UTC text in two layouts, and checks or parses date strings.
 * Each call builds its own SimpleDateFormat, so no formatter is shared between calls; only the UTC
 * TimeZone is shared. The two is-checks just test whether a parser returns non-null. A
 * class-presence probe sits alongside.
 */
package app.sms;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    private static final TimeZone   utcZone    = TimeZone.getTimeZone("UTC");

    /**
     * Example: 0 gives 1970-01-01T00:00:00Z. The literal Z is correct only because the zone is
     * forced to UTC.
     */
    public static final String formatIso8601(long time) {
        DateFormat    reportFmt   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        reportFmt.setTimeZone(utcZone);
        return reportFmt.format(new Date(time));
    }

    public static boolean isIso8601(String s) {
        return parseDateTime(s) != null;
    }

    /**
     *
     * Simple formatter for Date objects in the format:
     *
     *   yyyyMMdd_HHmmss
     *
     */
    public static final String formatCompact(long time) {
        // Example: 0 gives 19700101_000000, also in UTC.
        DateFormat    reportFmt   = new SimpleDateFormat("yyyyMMdd_HHmmss");
        reportFmt.setTimeZone(utcZone);
        return reportFmt.format(new Date(time));
    }

    public static boolean isDateOnly(String s) {
        return parseDate(s) != null;
    }

    /**
     * Returns null for null input or for text that fails the format-back check. Lenient parsing
     * turns 2020-13-01 into 2021-01-01, which formats back differently and is rejected. 2020-1-5
     * is rejected the same way, because it formats back as 2020-01-05.
     */
    private static Date parseDate ( String value ) {
        Date result = null;
        if (value != null) {
            try {
                DateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd");
                sqlFormat.setTimeZone(utcZone);
                result = sqlFormat.parse(value);
                // parse stops after a leading date, so the value counts only if it is that date as written
                if (!sqlFormat.format(result).equals(value)) {
                    result = null;
                }
            }
            catch ( ParseException px ) {
            }
        }

        return result;
    }

    /**
     * Tries a literal trailing Z in UTC first, then a numeric offset such as +0100, and returns
     * null if neither matches. Unlike parseDate, there is no format-back check.
     */
    public static final Date parseDateTime ( String value ) {

        Date result = null;
        if ( value != null ) {
            try {
                DateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sqlFormat.setTimeZone(utcZone);
                result = sqlFormat.parse(value);
            }
            catch (ParseException px) {
                try {
                    // No zone is set here because the Z pattern letter reads the offset from the
                    // text itself.
                    DateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    result = sqlFormat.parse(value);
                }
                catch ( ParseException px2 ) {
                }
            }
        }

        return result;
    }

    /**
     * Class.forName can throw errors as well as ClassNotFoundException, so Throwable is caught and
     * any failure yields false. A class that is found is also initialized.
     */
    public static boolean isClassPresent(String qualifiedClassName) {
        boolean result = false;
        try {
            Class clazz = Class.forName(qualifiedClassName);
            if (clazz != null) {
                result = true;
            }
        }
        catch ( Throwable t ) {
            result = false;
        }
        
        return result;
    }

}
