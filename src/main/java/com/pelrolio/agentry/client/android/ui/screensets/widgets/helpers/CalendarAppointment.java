package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFCalendar;

import java.util.Date;

/**
 * A calendar widget event shown by the MAF calendar, remembering the index of the event in the
 * widget's model.
 */
public class CalendarAppointment extends DefaultMAFAppointment {
    private final int _eventIndex;

    public CalendarAppointment(int eventIndex, DefaultMAFCalendar calendar, String title, Date startDate, Date endDate) {
        super(title, startDate, endDate, calendar);
        _eventIndex = eventIndex;
    }

    /** @return the event's index in the calendar widget's model */
    public int getEventIndex() {
        return _eventIndex;
    }
}
