package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.StringFormatType;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.CalendarWidgetModelController;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AutosizeBehavior;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in core's model controller of a calendar widget (the first commit has no interop class
 * for it): its events, each addressed by its index, are the definition's {@code calendar} events.
 * The widget members other than the events give a plain, enabled, read-only widget.
 */
public class CalendarWidgetController implements CalendarWidgetModelController {
    private final List<Definition.Event> _events;

    public CalendarWidgetController(List<Definition.Event> events) {
        _events = events;
    }

    /** Events that start in the range or, with includeOverlapping, that run into it; null when none. */
    @Override
    public int[] eventsFromDateRange(GregorianCalendar start, GregorianCalendar end, boolean includeOverlapping) {
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < _events.size(); i++) {
            GregorianCalendar s = startForEventAtIndex(i), e = endForEventAtIndex(i);
            boolean startsIn = !s.before(start) && !s.after(end);
            boolean within = startsIn && !e.after(end);
            if (includeOverlapping ? startsIn || (s.before(start) && e.after(start)) : within) {
                found.add(i);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        int[] indices = new int[found.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = found.get(i);
        }
        return indices;
    }

    @Override
    public String titleForEventAtIndex(int index) {
        return _events.get(index).title;
    }

    @Override
    public GregorianCalendar startForEventAtIndex(int index) {
        return time(_events.get(index).start);
    }

    @Override
    public GregorianCalendar endForEventAtIndex(int index) {
        return time(_events.get(index).end);
    }

    private static GregorianCalendar time(String text) {
        GregorianCalendar time = new GregorianCalendar();
        try {
            time.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text));
        } catch (ParseException e) {
            throw new IllegalArgumentException("An event's time is yyyy-MM-dd HH:mm, not '" + text + "'");
        }
        return time;
    }

    @Override public int getID() { return 0; }
    @Override public String getInternalName() { return "Calendar"; }
    @Override public String getDisplayText() { return ""; }
    @Override public String getCaption() { return ""; }
    @Override public boolean hasCaption() { return false; }
    @Override public boolean isReadOnly() { return true; }
    @Override public String getPlaceholderText() { return ""; }
    @Override public StringFormatType getStringFormatType() { return StringFormatType.FormatDefault; }
    @Override public String getDisplayFormat() { return ""; }
    @Override public String getLabel() { return ""; }
    @Override public int getLabelWidth() { return 0; }
    @Override public String getSpecialValue() { return ""; }
    @Override public boolean hasHyperlink() { return false; }
    @Override public void hasFocus(boolean val) { }
    @Override public void requestLayoutHeight(int height) { }
    @Override public boolean canAutoSize() { return false; }
    @Override public String getFieldStyleJSONString() { return ""; }
    @Override public String getLabelStyleJSONString() { return ""; }
    @Override public String getHyperlinkStyleJSONString() { return ""; }
    @Override public String getAgentryString(String key) { return ""; }
    @Override public String getSpecialValueDisplayString() { return ""; }
    @Override public boolean hasSpecialValue() { return false; }
    @Override public boolean isSpecialValue() { return false; }
    @Override public String getSpecialValueButtonLabel() { return ""; }
    @Override public boolean isVisible() { return true; }
    @Override public boolean isEnabled() { return true; }
    @Override public boolean forceUpdate() { return false; }
    @Override public void extensionAutosizeBehavior(AutosizeBehavior behavior) { }
    @Override public DetailScreenView getDetailScreenUI() { return null; }
    @Override public String extensionClassName() { return ""; }
    @Override public boolean useWordWrap() { return false; }
    @Override public boolean enableContentHyperlinkRecongitionByOS() { return false; }
    @Override public boolean allowCarriageReturn() { return false; }
    @Override public String doneButtonText() { return ""; }
    @Override public String cancelButtonText() { return ""; }
    @Override public ActionEnableType extensionAgentryActionEnableState(String id) { return ActionEnableType.ActionNoOperation; }
    @Override public ActionResult executeExtensionAgentryAction(String id) { return ActionResult.Action_Error; }
    @Override public ActionResult executeHyperlinkAction() { return ActionResult.Action_Error; }
}
