// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// small date helpers working on "yyyyMMdd" strings.
package com.webcash.sws.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    // 일 월 화 수 목 금 토, indexed by Calendar.DAY_OF_WEEK - 1
    private static final String[] DAY_NAMES = {
            "\uc77c", "\uc6d4", "\ud654", "\uc218", "\ubaa9", "\uae08", "\ud1a0"};

    private DateUtil() {
    }

    /** The current date/time in the given SimpleDateFormat pattern. */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
    }

    /** yyyyMMdd of today plus the given number of months (negative goes back). */
    public static String getDateAddMonths(int months) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(cal.getTime());
    }

    /** "20240105", "." gives "2024.01.05"; input shorter than 8 characters is returned as is. */
    public static String formatDate(String yyyyMMdd, String sep) {
        if (yyyyMMdd == null || yyyyMMdd.length() < 8) {
            return yyyyMMdd;
        }
        return yyyyMMdd.substring(0, 4) + sep + yyyyMMdd.substring(4, 6) + sep + yyyyMMdd.substring(6, 8);
    }

    /** The Korean one-letter day name for a yyyyMMdd date, "" for a bad input. */
    public static String getDayOfWeek(String yyyyMMdd) {
        if (yyyyMMdd == null || yyyyMMdd.length() < 8) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        format.setLenient(false);
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(yyyyMMdd.substring(0, 8)));
            return DAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }
}
