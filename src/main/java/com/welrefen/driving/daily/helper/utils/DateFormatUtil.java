/*
 * Converts between compact digit date strings, Date objects and Korean display strings. It also
 * formats numbers with thousands grouping. Most parsers return null and most formatters return an
 * empty string when handed null or malformed input, instead of throwing.
 */
package com.welrefen.driving.daily.helper.utils;

import android.annotation.SuppressLint;

import com.webcash.sws.log.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatUtil {

    /**
     * Parses the value as a double and truncates it to a whole number before grouping, so
     * "1234567.89" becomes "1,234,567". Any parse failure, including null, gives "0".
     */
    public static final String formatNumber(final String s) {
        try {
            return new DecimalFormat("###,###").format((long) Double.parseDouble(s));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Expects startDate in yyyyMMdd order and times whose first two characters are the hour. For
     * example, month "03", day "05", start "0930" and end "1800" produce "3/05 09시 ~ 18시". The day
     * keeps its leading zero and the month loses it.
     */
    public static final String formatTimeRange(final String startDate, final String startTime, final String endTime) {
        String month = extractMonth(startDate);
        String day = extractDay(startDate);
        String startHour = startTime.substring(0, 2);
        String endHour = endTime.substring(0, 2);
        return month + "/" + day + " " + startHour + "시 ~ " + endHour + "시";
    }

    public static final String formatKoreanDate(final Date date) {
        String mDate = "";
        if (date == null)
            return "";
        try {
            mDate = new SimpleDateFormat("yyyy'년' M'월' d'일'", Locale.KOREA).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDate;
    }

    public static final String formatCompactDate(final Date date) {
        String mDate = "";
        if (date == null)
            return "";
        try {
            mDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDate;
    }

    /**
     * Only 14-character and 12-character inputs are parsed. Any other length, and any parse error
     * or null, yields null.
     */
    public static final Date parseDateTime(String param) {
        Date mDate = null;
        try {

            if (param.length() == 14) { // yyyyMMddHHmmss 포맷
                mDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(param);
            } else if (param.length() == 12) { // yyyyMMddHHmm 포맷
                mDate = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).parse(param);
            }
        } catch (Exception ex) {
        }

        return mDate;
    }

    /**
     * Returns null when the text does not parse as yyyyMMdd.
     */
    public static final Date parseCompactDate(final String s) {
        Date mDate = null;
        try {
            mDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDate;
    }

    /**
     * Parses the same pattern that formatKoreanDate writes. Failures are swallowed and return
     * null.
     */
    public static final Date parseKoreanDate(final String s) {
        Date mDate = null;
        try {
            mDate = new SimpleDateFormat("yyyy'년' M'월' d'일'", Locale.getDefault()).parse(s);
            Logger.debug("mDate ---> ", "kk ");
        } catch (Exception ex) {
        }
        Logger.debug("mDate --> ", "ff " + mDate);
        return mDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static final String formatMonthDay(String param) {

        String result = "";
        SimpleDateFormat fDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat tDate = new SimpleDateFormat("M'월' d'일'");

        try {
            if (!param.equals("")) {
                result = tDate.format(fDate.parse(param));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * For example, "09:30" becomes "0930".
     */
    public static final String removeColons(String time) {
        return time.replace(":", "");
    }

    /**
     * Takes characters 6 and 7 of a yyyyMMdd-style string. The leading zero is kept, and strings
     * shorter than 8 characters throw.
     */
    public static String extractDay(String dateTime) {
        return dateTime.substring(6, 8);
    }

    /**
     * Integer.parseInt drops the leading zero, so "03" becomes "3".
     */
    public static String extractMonth(String dateTime) {
        String monthStr = dateTime.substring(4, 6);
        return String.valueOf(Integer.parseInt(monthStr));
    }
}
