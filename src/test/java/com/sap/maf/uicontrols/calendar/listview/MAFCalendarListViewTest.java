/*
 * Checks the calendar list view: appointments overlapping a date range are grouped under day
 * headers in start order, cell clicks and long clicks reach the selection listener, headers can be
 * turned off, and a range without appointments hides the list in favour of an empty view. The test
 * serves appointments from its own list and logs listener calls as strings for the asserts.
 */
package com.sap.maf.uicontrols.calendar.listview;

import static com.sap.maf.uicontrols.calendar.CalendarTests.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFCalendarListViewTest implements IMAFCalendarDataProvider, IMAFCalendarListViewSelectionListener {
    private final List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>();
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void groupsTheRangeUnderDayHeadersAndReportsSelection() {
        // One calendar for all appointments, in opaque blue as an ARGB value.
        DefaultMAFCalendar cal = new DefaultMAFCalendar("c", "Work", 0xFF0000FF);
        apps.add(new DefaultMAFAppointment("Late", at(4, 15), at(4, 16), cal));
        apps.add(new DefaultMAFAppointment("Early", at(4, 9), at(4, 10), cal));
        apps.add(new DefaultMAFAppointment("Wed", at(6, 9), at(6, 10), cal));
        apps.add(new DefaultMAFAppointment("Outside", at(20, 9), at(20, 10), cal));
        // Night starts on the 3rd, before the range, but ends at 06:00 on the 4th, so it overlaps
        // the range; Outside on the 20th does not.
        apps.add(new DefaultMAFAppointment("Night", at(3, 22), at(4, 6), cal));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MAFCalendarListView view = new MAFCalendarListView(activity, this);
        view.setOnSelectionListener(this);
        // The range runs from Monday 4 March at 0:00 to 11 March at 0:00.
        view.setDateRange(at(4, 0), at(11, 0));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) view.findViewById(R.id.listview_list);
        // Early precedes Late although it was added after it, so rows are sorted by start; Tuesday
        // has no appointment and gets no header.
        assertEquals("[Monday, Night, Early, Late, Wednesday, Wed]", rows(list).toString());
        // Begun the day before: listed at its time on Monday.
        assertEquals("12:00", ((TextView) list.getChildAt(1).findViewById(R.id.MAFListViewCellHourLabel)).getText().toString());
        // Child 0 is the Monday header, so child 2 is Early and child 3 is Late.
        list.getChildAt(2).performClick();
        list.getChildAt(3).performLongClick();
        assertEquals("[selected Early, long Late]", calls.toString());

        // Headers turned off stay off when the provider is set again; Monday then starts at Night.
        view.setShowDayHeaders(false);
        view.setDataProvider(this);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Night, Early, Late, Wed]", rows(list).toString());
        assertEquals(0, ((MAFCalendarListViewAdapter) list.getAdapter()).getPositionForDay(at(4, 0)));

        // After the date moves to 12 March no appointment is loaded, so the list is gone and the
        // empty view shows.
        view.setDate(at(12, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView empty = (ListView) view.findViewById(R.id.listview_empty);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(empty.isShown());
        // Child 1 of the empty list carries the message text.
        assertEquals("No appointments", ((TextView) empty.getChildAt(1)).getText().toString());
    }

    /**
     * Gives each visible row as its appointment title for a cell, or as its day label for a
     * header.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(row instanceof MAFCalendarListCellView
                    ? ((MAFCalendarListCellView) row).getAppointment().getTitle()
                    : ((TextView) row.findViewById(R.id.MAFListViewHeaderDayLabel)).getText().toString());
        }
        return rows;
    }

    @Override
    public List<IMAFAppointment> getAppointments(Date start, Date end) {
        List<IMAFAppointment> result = new ArrayList<IMAFAppointment>();
        for (IMAFAppointment app : apps) {
            // Overlap test with exclusive bounds: an appointment ending exactly at start, or
            // starting exactly at end, is left out.
            if (app.getStartDate().before(end) && app.getEndDate().after(start)) {
                result.add(app);
            }
        }
        return result;
    }

    @Override
    public void onAppointmentSelected(IMAFAppointment app) {
        calls.add("selected " + app.getTitle());
    }

    @Override
    public void onAppointmentLongPressed(IMAFAppointment app) {
        calls.add("long " + app.getTitle());
    }
}
