/*
 * Converts between Calendar values and the fixed text formats used across the app, using static
 * formatter instances built with the Utils.PL locale. When the text does not match, the parsing
 * helpers log the error and return a Calendar holding the current time instead of throwing.
 * getCurrentDateStart, setTimeInStartDate and setTimeInEndDate produce day boundaries.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.util.Log;

import com.weldanor.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeFormat {
    /**
     * Dose timestamps are stored in this pattern; because fields are zero-padded and ordered from
     * year down, text order equals time order.
     */
    public static SimpleDateFormat sdf_date_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Utils.PL);
    public static SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
    private static SimpleDateFormat sdf_date_dotted = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Utils.PL);
    private static SimpleDateFormat sdf_date_dotted_inv = new SimpleDateFormat("yyyy.MM.dd", Utils.PL);
    public static SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss", Utils.PL);
    public static SimpleDateFormat sdf_time_no_sec = new SimpleDateFormat("HH:mm", Utils.PL);
    public static SimpleDateFormat sdf_date_dot_inv = new SimpleDateFormat("dd.MM.yyyy", Utils.PL);

    /**
     * Formats today as a date only and parses it back, which yields today at 00:00:00.000 in the
     * default time zone.
     */
    public static Calendar getCurrentDateStart() {
        Calendar date = Calendar.getInstance();
        String currDateStr = sdf_date.format(date.getTime());
        return getStringToDate(currDateStr);
    }

    public static String getDateAndTimeToString(Calendar date) {
        return sdf_date_time.format(date.getTime());
    }

    public static String getDateToString(Calendar date) {
        return sdf_date.format(date.getTime());
    }

    public static String getDateToStringDottedInverted(Calendar date) {
        return sdf_date_dot_inv.format(date.getTime());
    }

    /**
     * On ParseException the returned Calendar keeps the current date and time.
     */
    public static Calendar getStringToDate(String date) {
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(sdf_date.parse(date));
        } catch (ParseException e) {
            Log.e("DateTimeFormat", "error while parsing date", e);
        }

        return calendar;
    }

    public static Calendar getStringToDateAndTime(String date) {
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(sdf_date_time.parse(date));
        } catch (ParseException e) {
            Log.e("DateTimeFormat", "error while parsing time", e);
        }

        return calendar;
    }

    public static String getTimeWithoutSecondsToString(Calendar date) {
        return sdf_time_no_sec.format(date.getTime());
    }

    /**
     * Changes the given Calendar in place and returns the same object, set to 23:59:59.000, the
     * last whole second of that day.
     */
    public static Calendar setTimeInEndDate(Calendar date) {
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 23, 59, 59);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    public static Calendar setTimeInStartDate(Calendar date) {
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

}
