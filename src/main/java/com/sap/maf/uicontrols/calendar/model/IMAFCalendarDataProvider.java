package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;
import java.util.List;

/**
 * Supplies the appointments that the calendar views show. The result must not be null.
 */
public interface IMAFCalendarDataProvider {

    List<IMAFAppointment> getAppointments(Date start, Date end);
}
