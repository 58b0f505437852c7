/*
 * Shows the title line above the week view. The constructor styles the text and shows only the
 * week word and the given week number. update replaces that text with the month name, a middle dot
 * and the week. The week word is read once from the string resource dv_header_week_label, falling
 * back to "Week".
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;

import java.text.DateFormatSymbols;

/**
 * The week view's title line, e.g. "March · Week 10".
 */
class MAFCalendarWeekViewHeader extends TextView {
    private final String weekLabel;

    MAFCalendarWeekViewHeader(MAFCalendarWeekView weekView, String week, String flavor) {
        super(weekView.getContext());
        weekLabel = MAFCalendarHelper.getString(getContext(), "dv_header_week_label", "Week");
        MAFColorPalette cp = MAFColorPalette.getInstance();
        setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
        setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        // Converts 8 dp to pixels, e.g. 16 px at density 2.0.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(weekLabel + " " + week);
    }

    /**
     * @param month 0-based, as Calendar.MONTH; dayOfWeek and day are not shown
     */
    void update(int month, String week, int dayOfWeek, String day) {
        // Month names come from the default locale and are indexed directly by month, so month
        // must be a Calendar.MONTH value.
        setText(DateFormatSymbols.getInstance().getMonths()[month] + " \u00b7 " + weekLabel + " " + week);
    }
}
