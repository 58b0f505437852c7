/*
 * Holds an appointment's title, start, end and calendar in mutable fields, and only the title has
 * no setter. The copy constructor reads all four values through the interface, so any
 * IMAFAppointment can become an editable copy whose times are then changed with setStartDate and
 * setEndDate.
 */
package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;

/**
 * A plain appointment. The day and week views edit a copy of the dragged appointment and hand it
 * to {@link IMAFAppointmentListener#onEditAppointment(IMAFAppointment, IMAFAppointment)}.
 */
public class DefaultMAFAppointment implements IMAFAppointment {
    private String _title;
    private Date _startDate;
    private Date _endDate;
    private IMAFCalendar _calendar;

    public DefaultMAFAppointment(String title, Date startDate, Date endDate, IMAFCalendar calendar) {
        _title = title;
        _startDate = startDate;
        _endDate = endDate;
        _calendar = calendar;
    }

    /**
     * The values are stored as returned and are not cloned here. Mutating a shared Date object
     * would therefore affect both appointments, so change times by replacing them through the
     * setters.
     */
    public DefaultMAFAppointment(IMAFAppointment other) {
        this(other.getTitle(), other.getStartDate(), other.getEndDate(), other.getCalendar());
    }

    @Override
    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    @Override
    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date endDate) {
        _endDate = endDate;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public IMAFCalendar getCalendar() {
        return _calendar;
    }

    @Override
    public void setCalendar(IMAFCalendar calendar) {
        _calendar = calendar;
    }
}
