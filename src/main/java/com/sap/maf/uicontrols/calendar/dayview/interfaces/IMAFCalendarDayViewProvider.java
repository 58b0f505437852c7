package com.sap.maf.uicontrols.calendar.dayview.interfaces;

import android.view.View;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

/**
 * Lets the client supply the view of an appointment; the day view uses it only if it is a
 * MAFAppointmentView, and otherwise builds its own.
 */
public interface IMAFCalendarDayViewProvider {

    View getAppointmentClientView(IMAFAppointment appointment);
}
