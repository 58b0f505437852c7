/*
 * Keeps the seven weekday labels of the week view, and optionally its day columns, in step with a
 * Calendar shared with the week view. update works on a clone of that calendar: it steps back to
 * the locale's first weekday, then walks seven days. For each day it writes "EEE d", styles today
 * bold in the current-time-line colour, and hands the date to the matching column.
 * setWeekDayColumns attaches the columns and updates at once; after that, the labels change only
 * when update runs.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The weekday labels above the seven day columns ("Mon 4"). Each update reads the week from the
 * week view's calendar and gives the shown columns their dates.
 */
class MAFCalendarWeekDayHeaderPanel extends LinearLayout {
    private final Calendar calendar;
    private final TextView[] labels = new TextView[7];
    private final MAFColorPalette cp = MAFColorPalette.getInstance();
    private final String flavor;
    /**
     * Stays null until setWeekDayColumns runs, and until then update only relabels the headers.
     * Once set, it must hold at least seven columns.
     */
    private MAFCalendarWeekDayColumn[] columns;

    /**
     * @param calendar the week view's calendar, set to the shown date whenever update runs
     */
    MAFCalendarWeekDayHeaderPanel(Context context, Calendar calendar, String flavor) {
        super(context);
        this.calendar = calendar;
        this.flavor = flavor;
        setOrientation(HORIZONTAL);
        // An empty spacer as wide as the columns' left margin skips the hour-label strip, so each
        // label sits above its day column.
        addView(new View(context), new LayoutParams(MAFCalendarWeekDayColumn.getLeft_margin(), 1));
        for (int i = 0; i < 7; i++) {
            labels[i] = new TextView(context);
            labels[i].setGravity(Gravity.CENTER);
            labels[i].setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
            addView(labels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    void setWeekDayColumns(MAFCalendarWeekDayColumn[] columns) {
        this.columns = columns;
        update();
    }

    void update() {
        // Cloning leaves the shared calendar on the shown date while the copy is moved.
        Calendar c = (Calendar) calendar.clone();
        // back is how many days the shown date lies after the first weekday, wrapped into 0 to 6.
        // Wednesday (4) with Monday (2) first gives 2; Sunday (1) with Monday first gives -1,
        // which becomes 6.
        int back = c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek();
        c.add(Calendar.DAY_OF_YEAR, -(back < 0 ? back + 7 : back));
        SimpleDateFormat format = new SimpleDateFormat("EEE d");
        // Read once, so all seven comparisons use the same instant.
        Date now = new Date();
        for (int i = 0; i < 7; i++) {
            Date day = c.getTime();
            boolean today = MAFDateHelper.isDayEqual(day, now);
            labels[i].setText(format.format(day));
            labels[i].setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            labels[i].setTextColor(today ? cp.getCalendarDayViewCurrentTimeLineColor(flavor)
                    : cp.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
            if (columns != null) {
                columns[i].setColumnDate(day);
                columns[i].invalidate();
            }
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
    }
}
