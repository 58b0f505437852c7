package com.sap.maf.uicontrols.calendar.dayview.interfaces;

import java.util.Date;

/**
 * Told when the day or week view moves to another day or week.
 */
public interface IMAFCalendarDayViewListener {

    void onDayChanged(Date from, Date to);
}
