package com.sap.maf.uicontrols.calendar.listview;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

/**
 * Told when the user taps or long-presses an appointment of the list view.
 */
public interface IMAFCalendarListViewSelectionListener {

    void onAppointmentSelected(IMAFAppointment appointment);

    void onAppointmentLongPressed(IMAFAppointment appointment);
}
