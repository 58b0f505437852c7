/*
 * Builds the header row shown above one day's appointments in the calendar list. The constructor
 * inflates a layout that it looks up by name, finds the weekday and date labels in that layout,
 * and takes the background colour from the palette. setDay then fills both labels, so the same
 * view can be reused for another day by calling it again.
 */
package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * The list row above a day's appointments: the weekday and the date.
 */
public class MAFCalendarListHeaderView extends LinearLayout {
    private final TextView dayLabel;
    private final TextView dateLabel;

    public MAFCalendarListHeaderView(Context context, String flavor) {
        super(context);
        LayoutInflater.from(context).inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_listview_headerview"), this);
        dayLabel = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFListViewHeaderDayLabel"));
        dateLabel = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFListViewHeaderDateLabel"));
        // A null flavor falls back to "Default", so the palette is always asked for a named
        // flavor.
        setBackgroundColor(MAFColorPalette.getInstance().getCalendarListViewFadingColor(flavor != null ? flavor : "Default"));
    }

    public void setDay(Date day) {
        dayLabel.setText(MAFDateHelper.getWeekDayLongLabel(day, getContext()));
        // The date uses the default locale's MEDIUM style, while the weekday label comes from
        // MAFDateHelper as the full name, e.g. "Monday".
        dateLabel.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day));
    }
}
