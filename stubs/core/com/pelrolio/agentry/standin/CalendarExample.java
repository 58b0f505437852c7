/*
 * main copies standard input to a temporary file when no steps file is given, passes its path
 * through the agentry.steps property and runs this class under JUnit, exiting 1 if any failure is
 * reported. The test opens a plain activity, builds one data provider over the definition's events
 * and then runs the steps in order, skipping blank and # lines. A step that throws only prints its
 * message, so later steps still run, and every step is followed by a printout and a screenshot.
 * All steps share _kind, _date and _view. show replaces _view with a new view for the current
 * _kind and _date, reaching the package-private month grid by reflection. The listener methods
 * print each call, and onDaySelected also moves _date and, on the month view, the day list's
 * range.
 */
package com.pelrolio.agentry.standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.CalendarWidgetDataProvider;
import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.dayview.MAFCalendarDayView;
import com.sap.maf.uicontrols.calendar.dayview.MAFCalendarDayViewPanel;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;
import com.sap.maf.uicontrols.calendar.listview.IMAFCalendarListViewSelectionListener;
import com.sap.maf.uicontrols.calendar.listview.MAFCalendarListCellView;
import com.sap.maf.uicontrols.calendar.listview.MAFCalendarListView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.monthview.IMAFCalendarMonthViewSelectionListener;
import com.sap.maf.uicontrols.calendar.monthview.MAFCalendarMonthViewTile;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;
import com.sap.maf.uicontrols.calendar.weekview.MAFCalendarWeekView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The calendar example: the MAF calendar views (day, week, month over the selected day's list, and
 * list) over {@link CalendarWidgetDataProvider}, whose calendar widget model controller is the
 * stand-in's {@link CalendarWidgetController} with the definition's {@code calendar} events. It
 * hosts one view at a time in an activity under Robolectric and takes a person's steps, one a
 * line, from a file or standard input:
 * <pre>
 *   view day|week|month|list   shows that view at the current date
 *   date YYYY-MM-DD            goes to that date
 *   swipe left|right           the next or previous day (a fling), week, month or list week
 *   tap TITLE|DAY|TEXT         taps an appointment, a day of the month or a dialog button
 *   long TITLE                 long-presses an appointment
 *   drag TITLE MINUTES         drags the selected appointment's middle by that many minutes
 *   back                       presses Back (closes a dialog)
 *   show                       shows the view again
 * </pre>
 * After each step it prints what the view shows and the listener calls that the step made, and
 * writes a PNG of the screen to target/screens. Usage: stubs/calendar.sh [STEPS_FILE]
 * (-Dagentry.definition=FILE for other events).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarExample implements IMAFAppointmentListener, IMAFCalendarDayViewListener,
        IMAFCalendarMonthViewSelectionListener, IMAFCalendarListViewSelectionListener {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("EEE d MMM yyyy", Locale.US);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm", Locale.US);

    private Host _host;
    private Activity _activity;
    private CalendarWidgetDataProvider _provider;
    private String _kind = "day";
    private Date _date;
    private View _view;
    private MAFCalendarListView _dayList;

    public static void main(String[] args) throws Exception {
        // The example runs in Robolectric's class loader, so the steps reach it as a file.
        File steps = args.length > 0 ? new File(args[0]) : File.createTempFile("steps", ".txt");
        if (args.length == 0) {
            Files.copy(System.in, steps.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("agentry.steps", steps.getAbsolutePath());
        Result result = new JUnitCore().run(CalendarExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Example failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void example() throws Exception {
        _host = new Host(null, new File(System.getProperty("agentry.screens", "target/screens")));
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                start();
                for (String step : Files.readAllLines(new File(System.getProperty("agentry.steps")).toPath())) {
                    String line = step.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    System.out.println("== " + line);
                    try {
                        step(line);
                    } catch (Exception e) {
                        System.out.println("(step failed: " + e.getMessage() + ")");
                    }
                    print();
                }
            }
        });
    }

    /** Opens the host activity and shows the day view at the first event's day (or today). */
    private void start() throws Exception {
        final List<Definition.Event> events = StandInCore.definition().calendar;
        _host.onMain(new Callable<Void>() {
            @Override
            public Void call() {
                Application app = RuntimeEnvironment.getApplication();
                app.startActivity(new Intent(app, Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return null;
            }
        });
        _host.settle();
        _activity = _host.frontActivity();
        _provider = new CalendarWidgetDataProvider(new CalendarWidgetController(events), _activity);
        _date = MAFDateHelper.getDayBoundaryFloor(events.isEmpty() ? new Date() : new CalendarWidgetController(events).startForEventAtIndex(0).getTime());
        show("day");
        System.out.println("== start");
        print();
    }

    private void step(String line) throws Exception {
        final String[] words = line.split("\\s+", 2);
        final String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "view":
                show(rest);
                break;
            case "date":
                _date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(rest);
                show(_kind);
                break;
            case "swipe":
                swipe(rest.equals("left"));
                break;
            case "tap":
                tap(rest);
                break;
            case "long":
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        appointment(rest).performLongClick();
                    }
                });
                break;
            case "drag":
                final String[] titleAndMinutes = rest.split("\\s+(?=[-+]?\\d+$)");
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        View v = appointment(titleAndMinutes[0]);
                        int by = Integer.parseInt(titleAndMinutes[1]) * rowHeight(v) / 60;
                        View.OnTouchListener view = (View.OnTouchListener) _view;
                        view.onTouch(v, event(MotionEvent.ACTION_DOWN, 0, 10, v.getHeight() / 2f));
                        view.onTouch(v, event(MotionEvent.ACTION_MOVE, 10, 10, v.getHeight() / 2f + by));
                        view.onTouch(v, event(MotionEvent.ACTION_UP, 20, 10, v.getHeight() / 2f + by));
                    }
                });
                break;
            case "back":
                _host.back();
                break;
            case "show":
                break;
            default:
                throw new IllegalArgumentException("unknown step '" + words[0] + "'");
        }
        _host.settle();
    }

    /** Puts a new view of that kind at the current date into the activity. */
    private void show(final String kind) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                _dayList = null;
                switch (kind) {
                    case "day":
                        MAFCalendarDayView day = new MAFCalendarDayView(_activity, _provider, null, CalendarExample.this, _date);
                        day.setListener(CalendarExample.this);
                        _view = day;
                        break;
                    case "week":
                        MAFCalendarWeekView week = new MAFCalendarWeekView(_activity, (String) null);
                        week.setDataProvider(_provider);
                        week.setOnEditListener(CalendarExample.this);
                        week.setListener(CalendarExample.this);
                        week.setDate(_date);
                        _view = week;
                        break;
                    case "month":
                        // The month grid (a package-private class, reached through its layout) over the list.
                        _view = LayoutInflater.from(_activity).inflate(R.layout.maf_calendar_monthcomboview, null);
                        View area = _view.findViewById(R.id.MAFCalendarMonthComboViewMonth);
                        Calendar c = calendar(_date);
                        call(area, "setSelectionListener", CalendarExample.this);
                        call(area, "setDataProvider", _provider);
                        call(area, "set", c.get(Calendar.YEAR), c.get(Calendar.MONTH));
                        _dayList = (MAFCalendarListView) _view.findViewById(R.id.MAFCalendarMonthComboViewList);
                        _dayList.setDataProvider(_provider);
                        _dayList.setOnSelectionListener(CalendarExample.this);
                        _dayList.setDateRange(MAFDateHelper.getDayBoundaryFloor(_date), MAFDateHelper.getDayBoundaryCeil(_date));
                        break;
                    case "list":
                        MAFCalendarListView list = new MAFCalendarListView(_activity, _provider);
                        list.setOnSelectionListener(CalendarExample.this);
                        list.setDate(_date);
                        _view = list;
                        break;
                    default:
                        throw new IllegalArgumentException("no view '" + kind + "': day, week, month or list");
                }
                _kind = kind;
                _activity.setContentView(_view);
            }
        });
        _host.settle();
    }

    private void swipe(final boolean left) throws Exception {
        if (_kind.equals("day")) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    View panel = shown(_view, ViewGroup.class, "android.widget.ScrollView");
                    float from = left ? 300 : 50, to = left ? 50 : 300;
                    View.OnTouchListener day = (View.OnTouchListener) _view;
                    day.onTouch(panel, event(MotionEvent.ACTION_DOWN, 0, from, 100));
                    day.onTouch(panel, event(MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 100));
                    day.onTouch(panel, event(MotionEvent.ACTION_UP, 20, to, 100));
                    _date = ((MAFCalendarDayView) _view).getDate();
                }
            });
        } else if (_kind.equals("week")) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    MAFCalendarWeekView week = (MAFCalendarWeekView) _view;
                    if (left) {
                        week.showNextWeek();
                    } else {
                        week.showPreviousWeek();
                    }
                    _date = week.getDate();
                }
            });
        } else {
            Calendar c = calendar(_date);
            c.add(_kind.equals("month") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, (left ? 1 : -1) * (_kind.equals("month") ? 1 : 7));
            _date = c.getTime();
            show(_kind);
        }
    }

    private void tap(final String what) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            _host.tap(what);
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (_kind.equals("month") && what.matches("\\d+")) {
                    View tile = tile(_view, Integer.parseInt(what));
                    int[] at = new int[2];
                    tile.getLocationOnScreen(at);
                    View area = _view.findViewById(R.id.MAFCalendarMonthComboViewMonth);
                    ((View.OnTouchListener) area).onTouch(tile, event(MotionEvent.ACTION_DOWN, 0,
                            at[0] + tile.getWidth() / 2f, at[1] + tile.getHeight() / 2f));
                } else {
                    appointment(what).performClick();
                }
            }
        });
    }

    /** Prints what the view shows: its title, the appointments at their days and hours, open dialogs. */
    private void print() throws Exception {
        List<String> lines = _host.onMain(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> lines = new ArrayList<String>();
                lines.add(_kind + " view, " + DAY.format(_date));
                describe(_view, lines);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    List<String> buttons = new ArrayList<String>();
                    for (View b : all(dialog.getWindow().getDecorView(), Button.class, new ArrayList<View>())) {
                        buttons.add(((Button) b).getText().toString());
                    }
                    lines.add("dialog: " + buttons);
                }
                return lines;
            }
        });
        for (String line : lines) {
            System.out.println(line);
        }
        _host.show("");
    }

    private void describe(View view, List<String> lines) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof MAFAppointmentView && ((MAFAppointmentView) view).getAppointment() != null && view.isShown()) {
            MAFAppointmentView a = (MAFAppointmentView) view;
            int row = rowHeight(a);
            String day = "";
            if (_kind.equals("week")) {
                // Columns follow the hour labels, from the locale's first weekday on.
                ViewGroup column = column(a);
                Calendar c = calendar(((MAFCalendarWeekView) _view).getDate());
                c.add(Calendar.DAY_OF_MONTH, c.getFirstDayOfWeek() - c.get(Calendar.DAY_OF_WEEK) - 1
                        + ((ViewGroup) column.getParent()).indexOfChild(column));
                day = DAY.format(c.getTime()) + " ";
            }
            lines.add("  " + day + hours(a.getAppointmentTop(), row) + "-" + hours(a.getAppointmentTop() + a.getHeight(), row)
                    + " " + title(a.getAppointment()) + (a.isSelected() ? " (selected)" : ""));
        } else if (view.getId() == R.id.MAFCalendarMonthComboViewMonth) {
            // The grid: its day tiles, marked where they have appointments.
            StringBuilder days = new StringBuilder("  days with appointments:");
            for (View tile : all(view, MAFCalendarMonthViewTile.class, new ArrayList<View>())) {
                if (((MAFCalendarMonthViewTile) tile).hasAppointments()) {
                    days.append(' ').append(new SimpleDateFormat("d MMM", Locale.US).format(((MAFCalendarMonthViewTile) tile).getDay()));
                }
            }
            lines.add(days.toString());
        } else if (view instanceof MAFCalendarListCellView && view.isShown()) {
            // The time the cell shows (an event begun the day before: the day's start), then the event's hours.
            IMAFAppointment app = ((MAFCalendarListCellView) view).getAppointment();
            String shown = ((TextView) view.findViewById(R.id.MAFListViewCellHourLabel)).getText() + " "
                    + ((TextView) view.findViewById(R.id.MAFListViewCellHourPeriodLabel)).getText();
            lines.add("    " + shown.trim() + " " + title(app) + " (" + TIME.format(app.getStartDate()) + "-" + TIME.format(app.getEndDate()) + ")");
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            lines.add("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static String hours(int y, int row) {
        int minutes = Math.round(y * 60f / row);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private String title(IMAFAppointment app) {
        int colour = app.getCalendar().getColor();
        String[] names = { "green", "blue", "orange", "purple" };
        int[] ids = { R.color.Calendar_Event_Green, R.color.Calendar_Event_Blue, R.color.Calendar_Event_Orange,
                R.color.Calendar_Event_Purple };
        for (int i = 0; i < ids.length; i++) {
            if (_activity.getColor(ids[i]) == colour) {
                return app.getTitle() + " [" + names[i] + "]";
            }
        }
        return app.getTitle();
    }

    /** The height of an hour: the day panel's, or a week column's 24th. */
    private int rowHeight(View appointment) {
        return _kind.equals("week") ? column(appointment).getHeight() / 24 : MAFCalendarDayViewPanel.getRow_height();
    }

    /** The week column that holds an appointment view, also inside a view of overlapping ones. */
    private static ViewGroup column(View appointment) {
        ViewGroup parent = (ViewGroup) appointment.getParent();
        return parent instanceof MAFAppointmentView ? (ViewGroup) parent.getParent() : parent;
    }

    /** The shown appointment view (or list cell) with that title. */
    private View appointment(String title) {
        for (View v : all(_view, View.class, new ArrayList<View>())) {
            IMAFAppointment app = v instanceof MAFAppointmentView ? ((MAFAppointmentView) v).getAppointment()
                    : v instanceof MAFCalendarListCellView ? ((MAFCalendarListCellView) v).getAppointment() : null;
            if (app != null && title.equals(app.getTitle()) && v.isShown()) {
                return v;
            }
        }
        throw new IllegalArgumentException("no appointment '" + title + "' shown");
    }

    private View tile(View root, int dayOfMonth) {
        for (View v : all(root, MAFCalendarMonthViewTile.class, new ArrayList<View>())) {
            Calendar c = calendar(((MAFCalendarMonthViewTile) v).getDay());
            if (c.get(Calendar.DAY_OF_MONTH) == dayOfMonth && c.get(Calendar.MONTH) == calendar(_date).get(Calendar.MONTH)) {
                return v;
            }
        }
        throw new IllegalArgumentException("no day " + dayOfMonth + " in the month");
    }

    private static View shown(View root, Class<?> type, String className) {
        for (View v : all(root, type, new ArrayList<View>())) {
            for (Class<?> c = v.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getName().equals(className) && v.isShown()) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no " + className + " shown");
    }

    private static List<View> all(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static void call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(target, args);
                    return;
                } catch (Exception e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static MotionEvent event(int action, long time, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now + time, action, x, y, 0);
    }

    private void onMain(final Runnable work) throws Exception {
        _host.onMain(new Callable<Void>() {
            @Override
            public Void call() {
                work.run();
                return null;
            }
        });
    }

    private static void print(String call) {
        System.out.println("listener: " + call);
    }

    // The listener: prints each call and hands it on to the data provider, as the widget would.

    @Override
    public IMAFAppointment onCreateAppointment(Date start, Date end) {
        print("create " + DAY.format(start) + " " + TIME.format(start) + "-" + TIME.format(end));
        return _provider.onCreateAppointment(start, end);
    }

    @Override
    public void onEditAppointment(IMAFAppointment app) {
        print("edit " + app.getTitle());
        _provider.onEditAppointment(app);
    }

    @Override
    public void onEditAppointment(IMAFAppointment app, IMAFAppointment edited) {
        print("edit " + app.getTitle() + " to " + DAY.format(edited.getStartDate()) + " " + TIME.format(edited.getStartDate())
                + "-" + TIME.format(edited.getEndDate()));
        _provider.onEditAppointment(app, edited);
    }

    @Override
    public void onDeleteAppointment(IMAFAppointment app) {
        print("delete " + app.getTitle());
        _provider.onDeleteAppointment(app);
    }

    @Override
    public void onDayChanged(Date from, Date to) {
        print("changed " + DAY.format(from) + " > " + DAY.format(to));
    }

    @Override
    public void onDaySelected(View source, Date day) {
        print("day selected " + DAY.format(day));
        _date = MAFDateHelper.getDayBoundaryFloor(day);
        if (_dayList != null) {
            _dayList.setDateRange(_date, MAFDateHelper.getDayBoundaryCeil(day));
        }
    }

    @Override
    public void onDaySelectedLongClick(View source, Date day) {
        print("day long-pressed " + DAY.format(day));
    }

    @Override
    public void onWeekSelected(View source, Date first, Date last, Integer week) {
        print("week " + week + " selected");
    }

    @Override
    public void onListItemSelected(IMAFAppointment app) {
        print("item selected " + app.getTitle());
    }

    @Override
    public void onMoreItemsLabelSelected(List<IMAFAppointment> list) {
        print("more items " + list.size());
    }

    @Override
    public void onAppointmentSelected(IMAFAppointment app) {
        print("selected " + app.getTitle());
    }

    @Override
    public void onAppointmentLongPressed(IMAFAppointment app) {
        print("long-pressed " + app.getTitle());
    }
}
