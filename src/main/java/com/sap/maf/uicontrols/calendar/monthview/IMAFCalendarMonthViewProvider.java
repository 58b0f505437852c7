package com.sap.maf.uicontrols.calendar.monthview;

import java.util.Date;

/**
 * Lets the client supply the day tiles of the month view. A returned tile must be a
 * MAFCalendarMonthViewTile (phone) or MAFCalendarMonthViewTabletTile (tablet) without a parent;
 * null keeps the default tile.
 */
public interface IMAFCalendarMonthViewProvider {

    IMAFCalendarMonthViewItem getMonthTileView(Date day);

    IMAFCalendarMonthViewItem getMonthTabletTileView(Date day);
}
