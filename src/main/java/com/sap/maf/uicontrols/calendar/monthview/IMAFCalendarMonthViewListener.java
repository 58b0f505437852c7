package com.sap.maf.uicontrols.calendar.monthview;

/**
 * A listener of the month view that the area and its tablet tiles hold for their client; they
 * call nothing on it.
 */
public interface IMAFCalendarMonthViewListener {
}
