package com.sap.maf.uicontrols.calendar.listview;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

import java.util.Date;

/**
 * Supplies the rows of the list view: a cell per appointment and a header per day. Returning null
 * lets the list view build the standard row.
 */
public interface IMAFCalendarListViewProvider {

    MAFCalendarListCellView getCellItem(IMAFAppointment appointment);

    MAFCalendarListHeaderView getHeaderItem(Date day);
}
