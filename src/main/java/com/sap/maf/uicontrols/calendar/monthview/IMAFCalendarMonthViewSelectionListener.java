package com.sap.maf.uicontrols.calendar.monthview;

import android.view.View;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

import java.util.Date;
import java.util.List;

/**
 * Told when the user selects a day, a week or an appointment in the month view. The source
 * argument is null when the month view area itself reports.
 */
public interface IMAFCalendarMonthViewSelectionListener {

    void onDaySelected(View source, Date day);

    void onDaySelectedLongClick(View source, Date day);

    void onWeekSelected(View source, Date firstDay, Date lastDay, Integer week);

    void onListItemSelected(IMAFAppointment appointment);

    void onMoreItemsLabelSelected(List<IMAFAppointment> appointments);
}
