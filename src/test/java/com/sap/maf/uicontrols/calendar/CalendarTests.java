package com.sap.maf.uicontrols.calendar;

import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** Small steps that the calendar views' tests share. */
public final class CalendarTests {
    private CalendarTests() {
    }

    /** That day of March 2024 at that hour. */
    public static Date at(int day, int hour) {
        return at(day, hour, 0);
    }

    public static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2024, 2, day, hour, minute).getTime();
    }

    public static int dayOfMonth(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(GregorianCalendar.DAY_OF_MONTH);
    }

    /** The shown view of the appointment with that title in the view's tree, or null. */
    public static MAFAppointmentView find(View v, String title) {
        if (v instanceof MAFAppointmentView && ((MAFAppointmentView) v).getAppointment() != null
                && ((MAFAppointmentView) v).getAppointment().getTitle().equals(title) && v.isShown()) {
            return (MAFAppointmentView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MAFAppointmentView found = find(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The appointments that start from start to end, both included. */
    public static List<IMAFAppointment> startingIn(List<IMAFAppointment> apps, Date start, Date end) {
        List<IMAFAppointment> result = new ArrayList<IMAFAppointment>();
        for (IMAFAppointment app : apps) {
            if (!app.getStartDate().before(start) && !app.getStartDate().after(end)) {
                result.add(app);
            }
        }
        return result;
    }
}
