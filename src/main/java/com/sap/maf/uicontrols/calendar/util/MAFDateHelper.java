package com.sap.maf.uicontrols.calendar.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day boundaries and day labels in the default time zone and locale.
 */
public class MAFDateHelper {

    /** @return 00:00:00.000 of the date's day */
    public static Date getDayBoundaryFloor(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** @return 23:59:59.999 of the date's day */
    public static Date getDayBoundaryCeil(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDayBoundaryFloor(date));
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    public static boolean isDayEqual(Date d1, Date d2) {
        return getDayBoundaryFloor(d1).equals(getDayBoundaryFloor(d2));
    }

    /** @return the short weekday name, e.g. "Mon" */
    public static String getWeekDayLabel(Date date, Context context) {
        return new SimpleDateFormat("EEE").format(date);
    }

    /** @return the full weekday name, e.g. "Monday" */
    public static String getWeekDayLongLabel(Date date, Context context) {
        return new SimpleDateFormat("EEEE").format(date);
    }

    /** @return e.g. "Monday, March 4, 2024, Week 10", spoken for a month-view tile */
    public static String getDayLabelWithWeek(Date date, Context context) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return getWeekDayLongLabel(date, context) + ", " + DateFormat.getDateInstance(DateFormat.LONG).format(date)
                + ", " + MAFCalendarHelper.getString(context, "dv_header_week_label", "Week") + " "
                + c.get(Calendar.WEEK_OF_YEAR);
    }
}
