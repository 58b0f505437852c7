package com.pelrolio.agentry.core.mvc.screensets.widgets;

import java.util.GregorianCalendar;

/** Model of a calendar widget: a set of events, each addressed by its index. */
public interface CalendarWidgetModelController extends WidgetModelController {

    /**
     * @param includeOverlapping true to include events that only overlap the range.
     * @return the indices of the events in the range, or null when there are none.
     */
    int[] eventsFromDateRange(GregorianCalendar start, GregorianCalendar end, boolean includeOverlapping);

    String titleForEventAtIndex(int index);

    GregorianCalendar startForEventAtIndex(int index);

    GregorianCalendar endForEventAtIndex(int index);
}
