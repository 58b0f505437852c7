package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;

/**
 * One appointment shown by the calendar views. Every appointment belongs to a calendar, whose
 * colours the views use.
 */
public interface IMAFAppointment {

    Date getStartDate();

    Date getEndDate();

    String getTitle();

    IMAFCalendar getCalendar();

    void setCalendar(IMAFCalendar calendar);
}
