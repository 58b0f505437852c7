/*
 * Tests MAFCalendarWeekView under Robolectric, with the test itself as data provider, edit
 * listener and day-change listener. setUp serves two appointments from apps, shows the week of 6
 * March 2024 in an activity and runs the main looper so layout and loading finish. The one test
 * clicks, long-presses and drags appointment views through view.onTouch and pages weeks. It checks
 * the callbacks logged in calls, in order, and the changed appointment kept in edited. Because a
 * drag's result is written back into apps, later reloads show the changed times.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import static com.sap.maf.uicontrols.calendar.CalendarTests.at;
import static com.sap.maf.uicontrols.calendar.CalendarTests.dayOfMonth;
import static com.sap.maf.uicontrols.calendar.CalendarTests.find;
import static com.sap.maf.uicontrols.calendar.CalendarTests.startingIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFCalendarWeekViewTest implements IMAFCalendarDataProvider, IMAFAppointmentListener, IMAFCalendarDayViewListener {
    /**
     * Backing list for getAppointments; the two-argument onEditAppointment swaps the changed copy
     * in place, so a refresh or page shows the dragged times.
     */
    private final List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>();
    /**
     * Callback log read by index, so its order is fixed by the test's steps: 0 is the click's
     * edit, 1 the long-press create, 2 and 3 the week changes. Drags add nothing here.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * Last changed appointment handed to onEditAppointment(original, changed); null until a drag
     * ends.
     */
    private IMAFAppointment edited;
    private MAFCalendarWeekView view;

    @Before
    public void setUp() {
        // Wednesday 6 March 2024, and Thursday of the week after
        apps.add(new DefaultMAFAppointment("W", at(6, 10, 0), at(6, 11, 0), null));
        apps.add(new DefaultMAFAppointment("N", at(14, 9, 0), at(14, 10, 0), null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MAFCalendarWeekView(activity, (String) null);
        view.setDataProvider(this);
        view.setOnEditListener(this);
        view.setListener(this);
        // The shown date keeps its 8:00 time; paging later expects 13 March 8:00 and a scroll of
        // eight rows.
        view.setDate(at(6, 8, 0));
        activity.setContentView(view);
        // Runs the posted layout and loading work so the panels and appointment views exist before
        // the test searches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showsTheWeekEditsCreatesDragsAndPages() {
        // The locale's week starts on Sunday 3 March: Wednesday is the fourth column.
        MAFCalendarWeekDayColumnPanel panel = shownPanel(view);
        MAFAppointmentView w = find(panel, "W");
        // Columns are numbered from 0 at the week's first day, so Sunday 3 March is 0 and
        // Wednesday 6 March is 3.
        assertSame(panel.getWeekDayColumn(3), w.getParent());

        w.performClick();
        assertEquals("[edit W]", calls.toString());

        // A long press at 14:40 in Monday's column creates 14:30-15:30 on 4 March.
        MAFCalendarWeekDayColumn monday = panel.getWeekDayColumn(1);
        // Pixel height of one hour. Touch y values are built from it, so 14:40 is row * 14.667.
        int row = MAFCalendarWeekDayColumnPanel.getRow_height();
        // The down event gives the column a touch point before the long click. The created slot
        // comes from this y: 14.667 rows gives 14:30-15:30 on 4 March.
        monday.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 10, row * (14 + 40 / 60f)));
        monday.performLongClick();
        // Index 1, because the click on W logged "edit W" at index 0.
        assertEquals("create 4 14:30-15:30", calls.get(1));

        // A long press selects W; dragging its middle down by two hours moves it to 12:00-13:00.
        w.performLongClick();
        // Touches are in W's own coordinates: h / 2 grabs its middle, and moving by 2 * row shifts
        // it two hours. 10:00-11:00 becomes 12:00-13:00 with its length kept.
        int h = w.getHeight();
        // Down, move and up go straight to the week view's onTouch with W as the touched view, 0,
        // 10 and 20 ms after the down time.
        view.onTouch(w, event(MotionEvent.ACTION_DOWN, 0, 10, h / 2f));
        view.onTouch(w, event(MotionEvent.ACTION_MOVE, 10, 10, h / 2f + 2 * row));
        view.onTouch(w, event(MotionEvent.ACTION_UP, 20, 10, h / 2f + 2 * row));
        assertEquals(at(6, 12, 0), edited.getStartDate());
        assertEquals(at(6, 13, 0), edited.getEndDate());

        view.showNextWeek();
        // The date moves seven days and keeps its 8:00 time.
        assertEquals(at(13, 8, 0), view.getDate());
        assertEquals("week 6>13", calls.get(2));
        // The panel is looked up again after paging. N on Thursday 14 March is column 4 of the
        // week starting Sunday 10 March.
        assertSame(shownPanel(view).getWeekDayColumn(4), find(shownPanel(view), "N").getParent());
        view.showPreviousWeek();
        assertEquals("week 13>6", calls.get(3));

        // Paging again puts 8:00 at the top, not 8 more rows down.
        view.showNextWeek();
        assertEquals(8 * row, ((View) shownPanel(view).getParent()).getScrollY());

        // Dragging the end of 22:00-24:00 on 13 March up by an hour ends it at 23:00.
        apps.add(new DefaultMAFAppointment("M", at(13, 22, 0), at(14, 0, 0), null));
        view.refresh();
        MAFAppointmentView m = find(shownPanel(view), "M");
        m.performLongClick();
        h = m.getHeight();
        // The down touch is 10 pixels above M's bottom edge. The finger then rises to h - row, a
        // move of row - 10 pixels, and the expected end is 23:00.
        view.onTouch(m, event(MotionEvent.ACTION_DOWN, 0, 10, h - 10));
        view.onTouch(m, event(MotionEvent.ACTION_MOVE, 10, 10, h - row));
        view.onTouch(m, event(MotionEvent.ACTION_UP, 20, 10, h - row));
        assertEquals(at(13, 23, 0), edited.getEndDate());

        // Setting the provider again reloads without stacking a second layout; without an edit
        // listener a drag only reloads.
        view.setDataProvider(this);
        // One child after a second setDataProvider, the same as after the first.
        assertEquals(1, view.getChildCount());
        view.setOnEditListener(null);
        // M's view is looked up again after the reload. Nothing is asserted from here on: the drag
        // must just run without an edit listener and without throwing.
        m = find(shownPanel(view), "M");
        m.performLongClick();
        view.onTouch(m, event(MotionEvent.ACTION_DOWN, 0, 10, h - 10));
        view.onTouch(m, event(MotionEvent.ACTION_MOVE, 10, 10, h - row));
        view.onTouch(m, event(MotionEvent.ACTION_UP, 20, 10, h - row));
    }

    /**
     * Every event shares a down time of now, and its event time is now + time. The 0, 10 and 20
     * passed by the callers therefore make one gesture with rising times.
     */
    private MotionEvent event(int action, long time, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now + time, action, x, y, 0);
    }

    /**
     * Runs the looper, then searches depth-first for the first column panel that isShown, skipping
     * hidden ones. It returns null when there is none.
     */
    private static MAFCalendarWeekDayColumnPanel shownPanel(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        if (v instanceof MAFCalendarWeekDayColumnPanel && v.isShown()) {
            return (MAFCalendarWeekDayColumnPanel) v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group runs no
        // iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MAFCalendarWeekDayColumnPanel found = shownPanel(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Formats in the default time zone as H:mm with no leading zero on the hour, e.g. 9:05 or
     * 14:30. This is the form the create log expects.
     */
    private static String time(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(GregorianCalendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(GregorianCalendar.MINUTE));
    }

    @Override
    public List<IMAFAppointment> getAppointments(Date start, Date end) {
        return startingIn(apps, start, end);
    }

    @Override
    public IMAFAppointment onCreateAppointment(Date start, Date end) {
        // Logs the day and times and returns null, so no appointment is added to apps.
        calls.add("create " + dayOfMonth(start) + " " + time(start) + "-" + time(end));
        return null;
    }

    @Override
    public void onEditAppointment(IMAFAppointment app) {
        calls.add("edit " + app.getTitle());
    }

    @Override
    public void onEditAppointment(IMAFAppointment original, IMAFAppointment changed) {
        // indexOf uses equals. If original is not in apps, set gets -1 and throws
        // IndexOutOfBoundsException.
        apps.set(apps.indexOf(original), changed);
        edited = changed;
    }

    @Override
    public void onDeleteAppointment(IMAFAppointment app) {
    }

    @Override
    public void onDayChanged(Date from, Date to) {
        // Only the day of the month is logged, e.g. "week 6>13".
        calls.add("week " + dayOfMonth(from) + ">" + dayOfMonth(to));
    }
}
