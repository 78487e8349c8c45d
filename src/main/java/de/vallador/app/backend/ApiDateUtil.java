/*
 * Parses compact yyyyMMdd values, given as a string or a long, into Date objects through one
 * shared formatter.
 */
package de.vallador.app.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiDateUtil {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    public static Date toDate(long value) {
        return ApiDateUtil.toDate(Long.toString(value));
    }

    public static Date toDate(String value) {
        try {
            return ApiDateUtil.DATE_FORMAT.parse(value);
        } catch (ParseException e) {
            // Wraps the checked ParseException in an unchecked one and keeps the bad input in the
            // message.
            throw new RuntimeException("Failed to parse date, value: " + value + ", message: " + e.getMessage(), e);
        }
    }
}
