package com.github.thunder413.datetimeutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Stand-in for the DateTimeUtils library (not served by any registry here): epoch conversion and formatting. */
public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** value is a count of unit since the epoch. */
    public static Date formatDate(long value, DateTimeUnits unit) {
        return new Date(TimeUnit.valueOf(unit.name()).toMillis(value));
    }

    public static String formatWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
