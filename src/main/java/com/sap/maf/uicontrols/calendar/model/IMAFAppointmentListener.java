package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;

/**
 * Told by the day and week views when the user creates, edits, moves or deletes an appointment.
 */
public interface IMAFAppointmentListener {

    IMAFAppointment onCreateAppointment(Date start, Date end);

    void onEditAppointment(IMAFAppointment appointment);

    /**
     * An appointment was moved or stretched: original is unchanged, edited holds the new times.
     */
    void onEditAppointment(IMAFAppointment original, IMAFAppointment edited);

    void onDeleteAppointment(IMAFAppointment appointment);
}
