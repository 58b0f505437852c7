/*
 * Checks the month view area in phone and tablet mode against six appointments on 5 March 2024,
 * the first red and the other five green, served by start date through startingIn. In phone mode,
 * tiles mark days that have appointments with a bar in their calendars' colours, touches and row
 * labels report days and weeks, and a refresh or a week choice lets the same day be reported
 * again. In tablet mode, a tile lists as many titles as fit plus a more label for the rest. Native
 * graphics mode lets draw read real pixel colours; callbacks are logged as strings.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import static com.sap.maf.uicontrols.calendar.CalendarTests.at;
import static com.sap.maf.uicontrols.calendar.CalendarTests.dayOfMonth;
import static com.sap.maf.uicontrols.calendar.CalendarTests.startingIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MAFCalendarMonthViewAreaTest implements IMAFCalendarDataProvider, IMAFCalendarMonthViewSelectionListener {
    private final List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>();
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() {
        DefaultMAFCalendar red = new DefaultMAFCalendar("r", "Red", Color.RED);
        DefaultMAFCalendar green = new DefaultMAFCalendar("g", "Green", Color.GREEN);
        // T0 to T5 start hourly from 08:00 to 13:00 on the 5th, each lasting an hour; only T0 is
        // red.
        for (int i = 0; i < 6; i++) {
            apps.add(new DefaultMAFAppointment("T" + i, at(5, 8 + i), at(5, 9 + i), i == 0 ? red : green));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void phoneMarksDaysWithCalendarColoursAndReportsDaysAndWeeks() {
        // The month view area as the combo layout holds it, over the list view.
        View combo = LayoutInflater.from(activity).inflate(R.layout.maf_calendar_monthcomboview, null);
        // The area is taken from the inflated combo layout, so it is laid out as it would be above
        // the list view.
        MAFCalendarMonthViewArea area = (MAFCalendarMonthViewArea) combo.findViewById(R.id.MAFCalendarMonthComboViewMonth);
        area.setSelectionListener(this);
        area.setWeekSelection(true);
        area.setDataProvider(this);
        // Month 2 is March, zero-based as in GregorianCalendar.
        area.set(2024, 2);
        activity.setContentView(combo);
        shadowOf(Looper.getMainLooper()).idle();

        // March 2024 in a Sunday-first locale: 25 February to 6 April.
        assertEquals(6, area.getNumberOfWeeks());
        MAFCalendarMonthViewTile fifth = (MAFCalendarMonthViewTile) tile(area, 5);
        assertTrue(fifth.hasAppointments());
        assertFalse(((MAFCalendarMonthViewTile) tile(area, 6)).hasAppointments());
        Bitmap bar = draw(fifth.findViewById(R.id.MAFMonthViewTileCalendarBar));
        List<Integer> colours = new ArrayList<Integer>();
        // Pixels near the bar's left and right ends are sampled; both colours must appear, in
        // either order.
        colours.add(bar.getPixel(1, 1));
        colours.add(bar.getPixel(bar.getWidth() - 2, 1));
        assertTrue(colours.contains(Color.RED) && colours.contains(Color.GREEN));

        Rect r = new Rect();
        fifth.getGlobalVisibleRect(r);
        // A down event at the centre of the tile's global rect chooses the day; the row label then
        // reports the week from 3 to 9 March with the number 10.
        area.onTouch(fifth, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        ((LinearLayout) fifth.getParent()).findViewById(R.id.MAFMonthViewDayAreaRowLabel).performClick();
        assertEquals("[day 5, week 3..9 #10]", calls.toString());

        // After a refresh the day can be chosen again; moving within 25 February reports it once.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0);
        // After the week choice this touch reports day 5; the same event reports it again only
        // because refresh comes between.
        area.onTouch(fifth, down);
        area.refresh();
        area.onTouch(fifth, down);
        // The first row's child 1 is the tile of 25 February, as the logged day 25 shows.
        View feb = ((ViewGroup) tile(area, 1).getParent()).getChildAt(1);
        feb.getGlobalVisibleRect(r);
        area.onTouch(feb, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // Moving one pixel within the same tile adds no second report.
        area.onTouch(feb, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, r.centerX() + 1, r.centerY(), 0));
        assertEquals("[day 5, week 3..9 #10, day 5, day 5, day 25]", calls.toString());
        // A new touch after choosing the week reports 25 February again.
        ((LinearLayout) fifth.getParent()).findViewById(R.id.MAFMonthViewDayAreaRowLabel).performClick();
        area.onTouch(feb, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        assertEquals("[day 5, week 3..9 #10, day 5, day 5, day 25, week 3..9 #10, day 25]", calls.toString());

        // With Saturday-first weeks, August 2024 ends on Saturday the 31st, which opens a sixth
        // row running to Friday 6 September.
        Locale locale = Locale.getDefault();
        // The fw-sat Unicode extension makes Saturday the first day of the week for the default
        // locale.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-sat"));
        try {
            // August 2024 begins on a Thursday, so rows end on Fridays 2, 9, 16, 23 and 30 August,
            // and Saturday the 31st starts a sixth row.
            MonthLayout august = new MonthLayout(2024, 7);
            assertEquals(6, august.getNumberOfWeeks());
            // The last day shown is 6 September, read as day of month.
            assertEquals(6, dayOfMonth(august.getLastDay()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tabletListsTitlesWithMoreAndReportsTheirSelection() {
        MAFCalendarMonthViewArea area = new MAFCalendarMonthViewArea(activity);
        area.setTabletMode(true);
        area.setSelectionListener(this);
        area.setDataProvider(this);
        area.set(2024, 2);
        activity.setContentView(area);
        shadowOf(Looper.getMainLooper()).idle();

        MAFCalendarMonthViewTabletTile fifth = (MAFCalendarMonthViewTabletTile) tile(area, 5);
        draw(fifth);
        ViewGroup items = (ViewGroup) fifth.findViewById(R.id.MAFMonthViewTileItemListtablet);
        // The last child is the more label, so the titles shown number one less than the children;
        // between one and five of the six must fit.
        int shown = items.getChildCount() - 1;
        assertTrue(shown > 0 && shown < 6);
        // Each item row holds its text at child 1.
        TextView first = (TextView) ((ViewGroup) items.getChildAt(0)).getChildAt(1);
        TextView more = (TextView) ((ViewGroup) items.getChildAt(shown)).getChildAt(1);
        assertEquals("T0", first.getText().toString());
        // The label counts the hidden titles: with 4 shown it reads 2 more...
        assertEquals((6 - shown) + " more...", more.getText().toString());
        first.performClick();
        more.performClick();
        assertEquals("[item T0, more " + (6 - shown) + "]", calls.toString());
    }

    /**
     * Renders the laid-out view into an ARGB bitmap of its size; createBitmap throws if the width
     * or height is zero.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Depth-first search for the phone or tablet tile whose day is that day of March; February or
     * April tiles with the same number are skipped, and null means no match.
     */
    private static View tile(View v, int dayOfMarch) {
        if (v instanceof IMAFCalendarMonthViewItem) {
            Date day = v instanceof MAFCalendarMonthViewTile ? ((MAFCalendarMonthViewTile) v).getDay()
                    : ((MAFCalendarMonthViewTabletTile) v).getDay();
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(day);
            return c.get(GregorianCalendar.MONTH) == 2 && c.get(GregorianCalendar.DAY_OF_MONTH) == dayOfMarch ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tile(((ViewGroup) v).getChildAt(i), dayOfMarch);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public List<IMAFAppointment> getAppointments(Date start, Date end) {
        // Only appointments starting inside the requested range count, both ends included.
        return startingIn(apps, start, end);
    }

    @Override
    public void onDaySelected(View source, Date day) {
        calls.add("day " + dayOfMonth(day));
    }

    @Override
    public void onDaySelectedLongClick(View source, Date day) {
        calls.add("long " + dayOfMonth(day));
    }

    @Override
    public void onWeekSelected(View source, Date first, Date last, Integer week) {
        // Logged as first and last day of month plus the week number, for example week 3..9 #10.
        calls.add("week " + dayOfMonth(first) + ".." + dayOfMonth(last) + " #" + week);
    }

    @Override
    public void onListItemSelected(IMAFAppointment app) {
        calls.add("item " + app.getTitle());
    }

    @Override
    public void onMoreItemsLabelSelected(List<IMAFAppointment> list) {
        // Logs how many appointments the more label stands for.
        calls.add("more " + list.size());
    }
}
