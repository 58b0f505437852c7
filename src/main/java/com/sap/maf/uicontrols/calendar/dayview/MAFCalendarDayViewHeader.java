/*
 * Shows the day view's one-line title from the localized weekday and month names, the day of
 * month, a week word and the week number. The constructor styles it from the palette and fills it
 * once; update refills it for another day.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;

import java.text.DateFormatSymbols;

/**
 * The day view's title line, e.g. "Tuesday 5 March · Week 10".
 */
public class MAFCalendarDayViewHeader extends TextView {
    private final String weekLabel;

    public MAFCalendarDayViewHeader(MAFCalendarDayView dayView, int month, String week, int dayOfWeek,
                                    String dayOfMonth, String flavor) {
        super(dayView.getContext());
        // Assigned before the update call below, which reads it.
        weekLabel = MAFCalendarHelper.getString(getContext(), "dv_header_week_label", "Week");
        MAFColorPalette cp = MAFColorPalette.getInstance();
        String fv = flavor != null ? flavor : "Default";
        setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackground(fv));
        setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColor(fv));
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        update(month, week, dayOfWeek, dayOfMonth);
    }

    /**
     * @param month     0-based, as Calendar.MONTH
     * @param dayOfWeek as Calendar.DAY_OF_WEEK
     */
    public void update(int month, String week, int dayOfWeek, String dayOfMonth) {
        // getWeekdays is indexed by Calendar.DAY_OF_WEEK (1 = Sunday, slot 0 empty) and getMonths
        // by the 0-based month, so the arguments index them directly; in an English locale, month
        // 2 and dayOfWeek 3 give March and Tuesday.
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        setText(symbols.getWeekdays()[dayOfWeek] + " " + dayOfMonth + " " + symbols.getMonths()[month] + " \u00b7 "
                + weekLabel + " " + week);
    }
}
