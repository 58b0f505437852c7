/*
 * Checks that `CalendarWidgetDataProvider`, fed through a `CalendarWidgetController` with a list
 * of `Definition.Event`s, returns the appointments that overlap a queried range, sorted by start.
 * The events of each day are coloured in turn (green, blue, orange, purple) and the cycle starts
 * again with the fifth event. Each appointment is rendered as title, start, end and colour name
 * and compared as a single list string; a range with no events gives an empty list.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelrolio.agentry.standin.CalendarWidgetController;
import com.pelrolio.agentry.standin.Definition;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarWidgetDataProviderTest {
    /**
     * Events are appended in the order the helper is called; that order is the index
     * `getEventIndex` reports.
     */
    private final List<Definition.Event> events = new ArrayList<Definition.Event>();

    private void event(String title, String start, String end) {
        Definition.Event event = new Definition.Event();
        event.title = title;
        // Callers pass only day and time; this helper adds a fixed year and month in front.
        event.start = "2024-03-" + start;
        event.end = "2024-03-" + end;
        events.add(event);
    }

    @Test
    public void givesTheRangesEventsSortedWithSameDayFollowersInOtherColours() {
        event("Night", "04 22:00", "05 02:00");
        // The events are added in reverse, so E6 (08:00–09:00) comes first and E1 (03:00–04:00)
        // comes last, and the result has to be sorted by the provider.
        for (int i = 6; i >= 1; i--) {
            event("E" + i, "05 0" + (i + 2) + ":00", "05 0" + (i + 3) + ":00");
        }
        event("Next", "06 09:00", "06 10:00");
        event("Later", "12 09:00", "12 10:00");
        CalendarWidgetDataProvider provider = new CalendarWidgetDataProvider(new CalendarWidgetController(events),
                RuntimeEnvironment.getApplication());

        // `GregorianCalendar` months are zero-based, so month 2 is the same month the event
        // strings use. The range covers days 5 and 6 up to 23:59, which leaves out the event on
        // day 12.
        List<IMAFAppointment> apps = provider.getAppointments(new GregorianCalendar(2024, 2, 5).getTime(),
                new GregorianCalendar(2024, 2, 6, 23, 59).getTime());
        // The night before runs into the range; the fifth event of a day is green again.
        List<String> shown = new ArrayList<String>();
        SimpleDateFormat time = new SimpleDateFormat("d HH:mm", Locale.US);
        for (IMAFAppointment app : apps) {
            shown.add(app.getTitle() + " " + time.format(app.getStartDate()) + "-" + time.format(app.getEndDate()) + " "
                    + colour(app.getCalendar().getColor()));
        }
        assertEquals("[Night 4 22:00-5 02:00 green, E1 5 03:00-5 04:00 green, E2 5 04:00-5 05:00 blue, "
                + "E3 5 05:00-5 06:00 orange, E4 5 06:00-5 07:00 purple, E5 5 07:00-5 08:00 green, "
                + "E6 5 08:00-5 09:00 blue, Next 6 09:00-6 10:00 green]", shown.toString());
        // E1 is the seventh event added (after Night and E6 to E2), so its source index is 6 even
        // though it is shown second.
        assertEquals(6, ((CalendarAppointment) apps.get(1)).getEventIndex());

        assertTrue(provider.getAppointments(new GregorianCalendar(2024, 2, 20).getTime(),
                new GregorianCalendar(2024, 2, 21).getTime()).isEmpty());
    }

    /**
     * Maps a colour value back to a name by resolving each calendar colour resource. Any other
     * value is returned as hex, so a mismatch is still readable in the failure message.
     */
    private static String colour(int colour) {
        String[] names = { "green", "blue", "orange", "purple" };
        int[] ids = { com.pelrolio.agentry.client.android.R.color.Calendar_Event_Green,
                com.pelrolio.agentry.client.android.R.color.Calendar_Event_Blue,
                com.pelrolio.agentry.client.android.R.color.Calendar_Event_Orange,
                com.pelrolio.agentry.client.android.R.color.Calendar_Event_Purple };
        for (int i = 0; i < ids.length; i++) {
            if (RuntimeEnvironment.getApplication().getColor(ids[i]) == colour) {
                return names[i];
            }
        }
        return Integer.toHexString(colour);
    }
}
