/*
 * Drives the day view under Robolectric, with the test itself as data provider, appointment
 * listener and day listener: the provider answers from the apps list, while the callbacks write
 * edits back into that list and log calls as strings for the asserts. setUp adds three
 * appointments on 5 March and one on the 6th, builds an activity, opens the view at 08:00 on 5
 * March and runs the main looper so that layout is done. Touch input is fed as synthetic
 * MotionEvents straight into onTouch and onLongClick, and each lookup idles the looper first, so
 * the views reflect the latest data.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import static com.sap.maf.uicontrols.calendar.CalendarTests.at;
import static com.sap.maf.uicontrols.calendar.CalendarTests.dayOfMonth;
import static com.sap.maf.uicontrols.calendar.CalendarTests.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFCalendarDayViewTest implements IMAFCalendarDataProvider, IMAFAppointmentListener, IMAFCalendarDayViewListener {
    /**
     * Backing list for getAppointments; the edit and delete callbacks change it, so the next load
     * shows the change.
     */
    private final List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>();
    /**
     * Callbacks in the order received, compared through the list's toString.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * The changed appointment last passed to the two-argument onEditAppointment.
     */
    private IMAFAppointment edited;
    private MAFCalendarDayView view;

    /**
     * Creates an appointment on one day of March 2024 from h1:m1 to h2:m2, with no calendar, and
     * adds it to the provider's list.
     */
    private IMAFAppointment add(String title, int day, int h1, int m1, int h2, int m2) {
        IMAFAppointment app = new DefaultMAFAppointment(title, at(day, h1, m1), at(day, h2, m2), null);
        apps.add(app);
        return app;
    }

    @Before
    public void setUp() {
        add("A", 5, 9, 0, 10, 0);
        add("B", 5, 9, 30, 11, 0);
        add("C", 5, 14, 0, 15, 0);
        add("D", 6, 10, 0, 11, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test is passed for two of the constructor's roles, and 08:00 on 5 March is the first
        // date shown.
        view = new MAFCalendarDayView(activity, this, null, this, at(5, 8, 0));
        view.setListener(this);
        activity.setContentView(view);
        // Runs the posted layout work before the tests look for views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsMergesSwipesEditsDeletesAndDrags() {
        // 9:00-10:00 and 9:30-11:00 overlap and share one meta view; 14:00 sits at row 14.
        MAFAppointmentView a = shown("A"), b = shown("B"), c = shown("C");
        assertTrue(a.getParent() instanceof MAFMetaAppointmentView);
        assertSame(a.getParent(), b.getParent());
        // Each hour is one row of getRow_height pixels counted from 0:00, so a 14:00 start sits at
        // 14 rows.
        assertEquals(14 * MAFCalendarDayViewPanel.getRow_height(), c.getAppointmentTop());

        // Tap: the dialog offers edit / delete / cancel.
        c.performClick();
        button("Edit").performClick();
        c.performClick();
        button("Delete").performClick();
        // Edit reports through the one-argument onEditAppointment; Delete goes through
        // onDeleteAppointment, which removes C from apps, so the reloaded view no longer shows it.
        assertEquals("[edit C, delete C]", calls.toString());
        assertEquals(null, shown("C"));

        // Long press selects A; dragging its middle down by one hour moves it to 10:00-11:00.
        a = shown("A");
        view.onLongClick(a);
        // The result arrives through onEditAppointment(original, changed), which puts the copy
        // into apps and keeps it in edited.
        int h = a.getHeight(), row = MAFCalendarDayViewPanel.getRow_height();
        view.onTouch(a, event(MotionEvent.ACTION_DOWN, 0, 10, h / 2f));
        view.onTouch(a, event(MotionEvent.ACTION_MOVE, 10, 10, h / 2f + row));
        view.onTouch(a, event(MotionEvent.ACTION_UP, 20, 10, h / 2f + row));
        assertEquals(at(5, 10, 0), edited.getStartDate());
        assertEquals(at(5, 11, 0), edited.getEndDate());
        // The redrawn A is still selected after its edit.
        assertTrue(shown("A").isSelected());

        // A leftward fling shows the next day.
        View panel = (View) shown("B").getParent().getParent();
        view.onTouch(panel, event(MotionEvent.ACTION_DOWN, 0, 300, 100));
        view.onTouch(panel, event(MotionEvent.ACTION_MOVE, 10, 200, 100));
        view.onTouch(panel, event(MotionEvent.ACTION_UP, 20, 50, 100));
        assertEquals("day 5>6", calls.get(calls.size() - 1));
        // The new date keeps the time of day, 08:00, and the view is scrolled 8 rows down.
        assertEquals(at(6, 8, 0), view.getDate());
        assertTrue(shown("D") != null && shown("B") == null);
        ScrollView shownContainer = (ScrollView) shown("D").getParent().getParent();
        assertEquals(8 * row, shownContainer.getScrollY());

        // Swiping back shows the current hour at the top again, not 8 more rows down.
        view.showPreviousDay();
        // On the 5th, B sits one level deeper inside its meta view, so its ScrollView is three
        // parents up rather than two.
        assertEquals(8 * row, ((ScrollView) shown("B").getParent().getParent().getParent()).getScrollY());
        view.showNextDay();

        // Dragging the end of 22:00-24:00 up by an hour ends it at 23:00.
        apps.add(new DefaultMAFAppointment("L", at(6, 22, 0), at(7, 0, 0), null));
        // L ends at midnight starting the 7th, so on the 6th it fills rows 22 and 23; refresh
        // reloads it from apps.
        view.refresh();
        MAFAppointmentView l = shown("L");
        view.onLongClick(l);
        h = l.getHeight();
        // A grab 10 px above the bottom takes the end edge; moving to h - row raises the end by
        // one row, one hour.
        view.onTouch(l, event(MotionEvent.ACTION_DOWN, 0, 10, h - 10));
        view.onTouch(l, event(MotionEvent.ACTION_MOVE, 10, 10, h - row));
        view.onTouch(l, event(MotionEvent.ACTION_UP, 20, 10, h - row));
        assertEquals(at(6, 23, 0), edited.getEndDate());

        // Setting the provider again reloads without stacking a second layout.
        view.setDataProvider(this);
        // A single child means the old layout was removed before the new one was added.
        assertEquals(1, view.getChildCount());

        // Without an edit listener the dialog's Edit button just closes it.
        view.setOnEditListener(null);
        shown("D").performClick();
        button("Edit").performClick();

        // From the first hour of a 25-hour day (New York, 3 November 2024) the next day is the 4th.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Month 10 is November in GregorianCalendar; 00:30 lies before the 02:00 fall-back, so
            // this day has 25 hours, and adding 24 hours would land on 23:30 of the 3rd rather
            // than on the 4th.
            view.setDate(new GregorianCalendar(2024, 10, 3, 0, 30).getTime());
            view.showNextDay();
            assertEquals(4, dayOfMonth(view.getDate()));
        } finally {
            // Restored in finally so a failing assert does not leave New York as the default zone
            // for later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anAppointmentPastMidnightShowsItsHoursOnItsSecondDay() {
        apps.add(new DefaultMAFAppointment("N", at(6, 22, 0), at(7, 2, 0), null));
        // N runs from 22:00 on the 6th to 02:00 on the 7th, so on the 7th it starts at row 0 and
        // is two rows high.
        view.setDate(at(7, 8, 0));
        MAFAppointmentView n = shown("N");
        assertEquals(0, n.getAppointmentTop());
        assertEquals(2 * MAFCalendarDayViewPanel.getRow_height(), n.getHeight());
    }

    /**
     * The down time is now and the event time is now plus time, so the offsets give the gesture
     * its duration; meta state 0.
     */
    private MotionEvent event(int action, long time, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now + time, action, x, y, 0);
    }

    /**
     * Finds the view with that text in the most recent dialog; throws IndexOutOfBoundsException if
     * none matches.
     */
    private Button button(String text) {
        ArrayList<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /**
     * Idles the looper first so posted redraws are done, then searches the view tree; null if no
     * shown view has that title.
     */
    private MAFAppointmentView shown(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(view, title);
    }

    @Override
    public List<IMAFAppointment> getAppointments(Date start, Date end) {
        List<IMAFAppointment> result = new ArrayList<IMAFAppointment>();
        for (IMAFAppointment app : apps) {
            if (!app.getEndDate().before(start) && !app.getStartDate().after(end)) {
                result.add(app);
            }
        }
        return result;
    }

    @Override
    public IMAFAppointment onCreateAppointment(Date start, Date end) {
        // Always null, so a create request gets no appointment back.
        return null;
    }

    @Override
    public void onEditAppointment(IMAFAppointment app) {
        calls.add("edit " + app.getTitle());
    }

    @Override
    public void onEditAppointment(IMAFAppointment original, IMAFAppointment changed) {
        // Puts the changed appointment in the original's slot, so later loads see the new times.
        apps.set(apps.indexOf(original), changed);
        edited = changed;
    }

    @Override
    public void onDeleteAppointment(IMAFAppointment app) {
        apps.remove(app);
        calls.add("delete " + app.getTitle());
    }

    @Override
    public void onDayChanged(Date from, Date to) {
        // Logs the change by day of month, for example day 5>6.
        calls.add("day " + dayOfMonth(from) + ">" + dayOfMonth(to));
    }
}
