package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;

import com.sap.maf.uicontrols.calendar.model.DefaultMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.core.mvc.screensets.widgets.CalendarWidgetModelController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Supplies calendar appointments from the model controller, coloring same-day appointments
 * differently.
 */
public class CalendarWidgetDataProvider implements IMAFAppointmentListener, IMAFCalendarDataProvider {
	CalendarWidgetModelController _modelController;
	/**
	 * The four calendars differ only in color and are used to tell apart appointments on the same
	 * day.
	 */
	DefaultMAFCalendar _calendar1, _calendar2, _calendar3, _calendar4, _calendar5;

	/**
	 * Constructor
	 */
	public CalendarWidgetDataProvider(CalendarWidgetModelController widgetModelController, Context context) {
		_modelController = widgetModelController;
		
		int color = context.getResources().getColor(R.color.Calendar_Event_Green);
		_calendar1 = new DefaultMAFCalendar("DefaultCalendar", "DefaultCalendar", color);
		
		int color2 = context.getResources().getColor(R.color.Calendar_Event_Blue);
		_calendar2 = new DefaultMAFCalendar("DefaultCalendar", "DefaultCalendar", color2);
		
		int color3 = context.getResources().getColor(R.color.Calendar_Event_Orange);
		_calendar3 = new DefaultMAFCalendar("DefaultCalendar", "DefaultCalendar", color3);

		int color4 = context.getResources().getColor(R.color.Calendar_Event_Purple);
		_calendar4 = new DefaultMAFCalendar("DefaultCalendar", "DefaultCalendar", color4);
	}
	
	/**
	 * Comparator for sorting the calendar appointments by start date
	 */
	public class AppointmentComparator implements Comparator<IMAFAppointment>
	{
	    @Override
	    public int compare(IMAFAppointment appControl1, IMAFAppointment appControl2)
	    {
	       return appControl1.getStartDate().compareTo(appControl2.getStartDate());
	    }
	}

	/**
	 * Create and return a list of calendar appointments for the given range of dates.  This implementation
	 * gathers the list of appointment dates in the supplied date range and colors them each a different
	 * color on a day-by-day basis.
	 */
	@Override
	public List<IMAFAppointment> getAppointments(Date dayStart, Date dayEnd) {
			GregorianCalendar startDate = new GregorianCalendar();
			startDate.setTime(dayStart);
			GregorianCalendar endDate = new GregorianCalendar();
			endDate.setTime(dayEnd);
			
			// events holds event indices for the model controller. Null yields an empty list.
			int[] events = _modelController.eventsFromDateRange(startDate, endDate, true);
			
			ArrayList<IMAFAppointment> appointments = new ArrayList<IMAFAppointment>();
			
			if (events != null) {
				for (int i : events) {
					String title = _modelController.titleForEventAtIndex(i);
					GregorianCalendar startTime = _modelController.startForEventAtIndex(i);
					GregorianCalendar endTime = _modelController.endForEventAtIndex(i);
					
					// Every appointment starts in the green calendar. Same-day followers are
					// recolored below.
					CalendarAppointment newAppointment = new CalendarAppointment(i, _calendar1, title, startTime.getTime(), endTime.getTime());
					appointments.add(newAppointment);
				}
			
				// Sorting by start date places same-day appointments next to each other, which the
				// coloring loop relies on.
				Collections.sort(appointments, new AppointmentComparator());
			}

			/* Now loop through and decide which events are on the same day */
			int lastDay = -1;
			int calendarIndex = 1;
			GregorianCalendar gc = new GregorianCalendar();
			
			for (int i=0; i<appointments.size(); i++) {
				gc.setTime((appointments.get(i)).getStartDate());
				// Days are compared by day of year only. The first appointment of each day stays
				// green.
				if (gc.get(GregorianCalendar.DAY_OF_YEAR) != lastDay) {
					lastDay = gc.get(GregorianCalendar.DAY_OF_YEAR);
					calendarIndex = 1;
				} else {
					if (calendarIndex == 1) {
						appointments.get(i).setCalendar(_calendar2);
						calendarIndex = 2;
					} else if (calendarIndex == 2) {
						appointments.get(i).setCalendar(_calendar3);
						calendarIndex = 3;
					} else if (calendarIndex == 3) {
						appointments.get(i).setCalendar(_calendar4);
						calendarIndex = 4;
					} else {
						// The fifth appointment of a day is not reassigned and stays green. For
						// example, six on one day give green, blue, orange, purple, green, blue.
						calendarIndex = 1;
					}
				}
			}
			
			return appointments;
	}

	/**
	 * Optional callback method when a new appointment is created
	 */
    @Override
    public IMAFAppointment onCreateAppointment(Date startDate, Date endDate) {
    	// Returning null means no appointment is created.
    	return null;
    }

    /**
     * Optional callback method when an existing appointment is edited
     */
    @Override
    public void onEditAppointment(IMAFAppointment appointment) {
    }
    
	/**
	 * Optional callback method when an existing appointment is edited
	 */
    @Override
    public void onEditAppointment(IMAFAppointment appointment,IMAFAppointment newAppointment){
    }
    	   
	/**
	 * Optional callback method when an existing appointment is deleted
	 */
	@Override
    public void onDeleteAppointment(IMAFAppointment appointment) {
    }

}
