package com.sap.maf.uicontrols.calendar.monthview;

import java.util.Date;

/**
 * A day tile of the month view.
 */
public interface IMAFCalendarMonthViewItem {

    void setDay(Date day);
}
