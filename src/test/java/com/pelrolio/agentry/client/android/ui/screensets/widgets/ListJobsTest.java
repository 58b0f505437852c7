/*
 * Drives the Stores module's list widgets through scripted Robolectric sessions. The lists
 * definition is set as a system property around each test. Helpers turn views into words so that
 * assertions compare plain strings: texts walks a view tree collecting the text of every TextView,
 * column splits each row's text on spaces and picks one word, and headers and sectioned build on
 * the same walk. Gesture helpers build MotionEvents and drag events, hand them to host.onMain,
 * then call host.settle before the caller reads views. The tests cover moving, widening and
 * sorting columns, filters, list selection, list search, the sort dialog, section jumps, and
 * inline add and edit tiles.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import static com.pelrolio.agentry.standin.Helpers.find;
import static com.pelrolio.agentry.standin.Helpers.open;
import static com.pelrolio.agentry.standin.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.ListSortAdapter;
import com.pelrolio.agentry.core.FilterOperatorType;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.ShadowListTransactionTileDetailScreenInterop;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.DragEventBuilder;

import java.util.Arrays;

/**
 * The list widgets on a screen opened from the module menu, with the definition
 * stubs/definitions/lists.json: the Stores module's list view (Stock), list selections and list search
 * (Assign) and list tile (Jobs).
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    /**
     * A fresh host for each test instance, built with two null arguments.
     */
    private final Host _host = new Host(null, null);

    @Before
    public void definition() {
        // Runs before every test body, so the session that _host.run starts sees the lists
        // definition.
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/lists.json");
    }

    @After
    public void defaultDefinition() {
        // Cleared after every test so that later tests do not see the lists definition in the
        // system property.
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /** A column's value in each row of the list with that id, in order: the rows shown, then those below the screen's end. */
    private static String column(Host host, String id, int column) {
        ListView list = (ListView) host.find(id);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows on screen are the ListView's children. For positions past the last child, the
            // adapter builds a detached row with no convertView, so rows below the screen's end
            // are still read. This takes child i as adapter position i, which holds only while the
            // list is scrolled to its top.
            View row = i < list.getChildCount() ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
            // A row's texts become one string. Splitting it on runs of spaces and indexing picks
            // the column, so a value that contains a space would shift the later columns. For a
            // row reading Valve 12 A-01, column 1 gives 12.
            values.append(texts(row, new StringBuilder()).toString().trim().split(" +")[column]).append(' ');
        }
        return values.toString().trim();
    }

    private static StringBuilder texts(View view, StringBuilder found) {
        // Pre-order walk: a TextView's own text is appended first, then each child's text in child
        // order, all into the one builder that is returned. EditText, CheckBox and buttons are
        // TextView subclasses, so their text is collected too.
        if (view instanceof TextView) {
            found.append(text(view)).append(' ');
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** A finger down and up on a column's header label, as a tap. */
    private static void tapHeader(Host host, String label) throws Exception {
        final View text = host.find(label);
        final View header = host.find("list_view_column_header");
        host.onMain(() -> {
            long now = SystemClock.uptimeMillis();
            // Two pixels inside the label's top-left corner. getLeft and getTop are relative to
            // the label's parent, so these are header coordinates only while the label is a direct
            // child of the header.
            float x = text.getLeft() + 2, y = text.getTop() + 2;
            header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up comes 50 ms after the down at the same spot, which is well under the
            // platform's long-press timeout, so the pair reads as a tap.
            return header.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        });
        // Called after both events are delivered and before the caller reads the reordered rows.
        host.settle();
    }

    /** A long press on a column's header label, then a drag of it onto another label. */
    private static void dragHeader(Host host, String label, String onto) throws Exception {
        final View text = host.find(label);
        final View target = host.find(onto);
        final View header = host.find("list_view_column_header");
        final long down = SystemClock.uptimeMillis();
        final float x = text.getLeft() + 2, y = text.getTop() + 2;
        // Only the down is sent here. No up follows until after the wait, so the press is held.
        host.onMain(() -> header.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0)));
        // Holding for 1500 ms is longer than the platform's long-press timeout, so the header can
        // treat the press as a long press before the drop comes.
        host.waitFor(1500);
        host.onMain(() -> {
            // The drop goes straight to the target label with the dragged label as its local
            // state, which lets the receiver tell which column moved. No drag-started or location
            // events are sent.
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(text).build());
            // The up ends the gesture opened by the held down, stamped with the current clock.
            return header.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        });
        host.settle();
    }

    /** Two fingers on a column's header label spread apart, as a pinch that widens the column. */
    private static void pinchHeader(Host host, String label) throws Exception {
        final View text = host.find(label);
        final View header = host.find("list_view_column_header");
        host.onMain(() -> {
            long down = SystemClock.uptimeMillis();
            float x = text.getLeft() + 2, y = text.getTop() + 2;
            header.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Pointer index 1 is packed into the action's index bits, so these actions mean that
            // the second finger goes down or up.
            int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // The second finger lands 200 px to the right of the first.
            header.dispatchTouchEvent(twoFingers(down, down + 10, pointerDown, x, 200));
            for (int step = 1; step <= 5; step++) {
                // Each of the five moves widens the span by 60 px: 260, 320, 380, 440, then 500.
                header.dispatchTouchEvent(twoFingers(down, down + 10 + step * 20, MotionEvent.ACTION_MOVE, x, 200 + step * 60));
            }
            // The second finger lifts at a span of 500, which is 300 px wider than at the start.
            // After that, the first finger's up closes the gesture.
            header.dispatchTouchEvent(twoFingers(down, down + 150, pointerUp, x, 500));
            return header.dispatchTouchEvent(MotionEvent.obtain(down, down + 160, MotionEvent.ACTION_UP, x, y, 0));
        });
        host.settle();
    }

    /**
     * Builds a two-pointer touchscreen event with pointer ids 0 and 1. Both fingers sit at y 10,
     * the first at x and the second span further right. The trailing arguments give no meta or
     * button state, a precision of 1 on both axes, device id 0, no edge flags and no flags.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float x, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * span;
            coords[i].y = 10;
        }
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The header labels, in order. */
    private static String headers(Host host) {
        // Runs the same tree walk over the header row, so the labels come in child order joined by
        // single spaces, for example Part Qty Bin.
        return texts(host.find("list_view_column_header"), new StringBuilder()).toString().trim();
    }

    @Test
    public void listViewColumnsMoveByADragAndWidenByAPinch() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                assertEquals("Part Qty Bin", headers(host));
                // Dropping Bin on Part puts Bin first. The rows follow the headers, so Part moves
                // from column 0 to column 1.
                dragHeader(host, "Bin", "Part");
                assertEquals("Bin Part Qty", headers(host));
                assertEquals("Gasket Hose Pump Valve", column(host, "list_view_widget_listview", 1));
                // The width is read from the label's layout params, so the pinch has to change
                // those, not only the drawn size.
                int width = host.find("Qty").getLayoutParams().width;
                pinchHeader(host, "Qty");
                assertTrue(host.find("Qty").getLayoutParams().width > width);
            }
        });
    }

    @Test
    public void listViewSortsByATappedHeaderSelectsARowAndShowsItsDetail() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                assertEquals("Gasket Hose Pump Valve", column(host, "list_view_widget_listview", 0));
                // The first tap sorts by Qty in ascending order. Part is still column 0, so the
                // Qty values are in column 1.
                tapHeader(host, "Qty");
                assertEquals("3 7 12 40", column(host, "list_view_widget_listview", 1));
                // A second tap on the same header reverses the order.
                tapHeader(host, "Qty");
                assertEquals("40 12 7 3", column(host, "list_view_widget_listview", 1));
                // Row 1 of the descending list is Valve with a Qty of 12, and the detail text
                // shows it.
                host.row("list_view_widget_listview", 1);
                assertEquals("Part: Valve\nQty: 12\nBin: A-01", text(host.find("list_view_detail_text")));
                // A long press runs the double-click action: here a message.
                final ListView list = (ListView) host.find("list_view_widget_listview");
                // The listener is called directly with a null view and with position and id 2.
                // That is the third row of the order 40 12 7 3, which is Gasket at Qty 7.
                host.onMain(() -> list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2));
                host.settle();
                // The bare find checks that the message is shown.
                host.find("Stock is checked nightly.");
                host.tap("OK");
                // After the message is closed, the long-pressed row is selected and its detail is
                // shown.
                assertEquals("Part: Gasket\nQty: 7\nBin: C-01", text(host.find("list_view_detail_text")));
            }
        });
    }

    /** Chooses an entry of a spinner (by position, the prompt row first) on the front window. */
    private static void choose(Host host, String spinnerId, final int position) throws Exception {
        final Spinner spinner = (Spinner) host.find(spinnerId);
        host.onMain(() -> {
            // setSelection runs through host.onMain, and settle follows before the caller reads
            // the result.
            spinner.setSelection(position);
            return null;
        });
        host.settle();
    }

    @Test
    public void aSavedFilterShowsOnlyItsRowsAndRemovingItShowsAllAgain() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("list_view_add_filter_button");
                // Qty, greater than, 7 (the second of its values 3 7 12 40).
                choose(host, "list_filter_popup_filter_spinner", 2);
                // Operator positions follow the enum's order shifted by one for the prompt row, so
                // the position is the ordinal plus one.
                choose(host, "list_filter_popup_operator_spinner", 1 + FilterOperatorType.FilterOperatorGreaterThan.ordinal());
                choose(host, "list_filter_popup_value1_spinner", 2);
                host.tap("list_filter_popup_save_button");
                // The Qty values are 3 7 12 40, and Gasket has 7 and Valve 12, so Hose and Valve
                // are the rows above 7.
                assertEquals("Hose Valve", column(host, "list_view_widget_listview", 0));
                host.tap("list_view_remove_filter_button");
                // Removing a filter needs a second tap, on the Remove Filter entry.
                host.tap("Remove Filter");
                assertEquals("Gasket Hose Pump Valve", column(host, "list_view_widget_listview", 0));
                // The add button can be found again once the filter is gone.
                host.find("list_view_add_filter_button");
            }
        });
    }

    /** The text the spinner of the list selection with that label shows. */
    private static String selection(Host host, String label) {
        // The label and its spinner share a parent, so the spinner is looked up by id from the
        // label's parent. The texts of its selected view give the value it shows.
        View widget = (View) host.find(label).getParent();
        Spinner spinner = (Spinner) widget.findViewById(R.id.list_selection_spinner);
        return texts(spinner.getSelectedView(), new StringBuilder()).toString().trim();
    }

    @Test
    public void listSelectionHandsInTheChosenRowOrTheSpecialValueAndAOneRowListSelectsItself() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("Assign");
                // Technician starts on its special value. Crew and Shift show a row before
                // anything is chosen.
                assertEquals("(nobody)", selection(host, "Technician"));
                assertEquals("North", selection(host, "Crew"));
                assertEquals("Early", selection(host, "Shift"));
                // Picking Ben and then the special value Unassigned each shows in the Technician
                // spinner.
                host.menu("Ben");
                assertEquals("Ben", selection(host, "Technician"));
                host.menu("Unassigned");
                assertEquals("Unassigned", selection(host, "Technician"));
            }
        });
    }

    @Test
    public void listSearchFiltersAsYouTypeAndHandsInTheChosenRowOrTheSpecialValue() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("Assign");
                // The button shows the current value: none yet.
                View button = host.find("(none)");
                // performClick runs through host.onMain, and settle follows before the dialog's
                // views are searched.
                host.onMain(button::performClick);
                host.settle();
                host.type("list_search_search_field", "a");
                // Typing a leaves three parts, in this order.
                assertEquals("Valve Hose Gasket", column(host, "list_search_widget_listview", 0));
                choose(host, "list_search_filter_type_spinner", 1);
                host.type("list_search_search_field", "p");
                // With filter type 1 chosen, typing p leaves only Pump.
                assertEquals("Pump", column(host, "list_search_widget_listview", 0));
                // No row is chosen yet, so Done is disabled.
                assertFalse(host.find("list_search_done").isEnabled());
                // A disabled Done takes no tap: the dialog stays.
                host.tap("list_search_done");
                // Choosing row 0 makes Pump the chosen row, and the second Done hands it to the
                // button.
                host.row("list_search_widget_listview", 0);
                host.tap("list_search_done");
                assertEquals("Pump", text(button));
                // A search that finds nothing leaves no row to hand in; cancelled: reopened, the chosen row can be handed in again.
                host.onMain(button::performClick);
                host.settle();
                host.type("list_search_search_field", "zz");
                assertFalse(host.find("list_search_done").isEnabled());
                host.tap("list_search_cancel");
                host.onMain(button::performClick);
                host.settle();
                // The dialog was cancelled and reopened, and Pump is still chosen, so Done is
                // enabled at once.
                assertTrue(host.find("list_search_done").isEnabled());
                host.tap("list_search_done");
                assertEquals("Pump", text(button));
                // The special value; then Cancel leaves the value as it is.
                host.onMain(button::performClick);
                host.settle();
                host.tap("list_search_special");
                // The special button sets the button's text to the special value.
                assertEquals("Any part", text(button));
                host.onMain(button::performClick);
                host.settle();
                host.row("list_search_widget_listview", 0);
                host.tap("list_search_cancel");
                assertEquals("Any part", text(button));
            }
        });
    }

    /** Taps a button of the sort dialog's row for that column. */
    private static void tapSortButton(Host host, String column, int button) throws Exception {
        // The column's label and its buttons share a parent row, so the button is found by id
        // within that row.
        final View row = (View) host.find(column).getParent();
        host.onMain(() -> row.findViewById(button).performClick());
        host.settle();
    }

    /**
     * NATIVE graphics mode gives real text layout, which the check on the tile text's height below
     * relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listTileSortsThroughTheSortDialogAndATapSelectsATileAndRunsItsAction() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("Jobs");
                assertEquals("Inspect Repair Clean", column(host, "listview", 0));
                // A tile shows its row's values whole: its text's lines fit in the tile.
                TextView values = (TextView) host.find("Inspect  3");
                // The text layout's height must fit within the view's height less its top and
                // bottom padding, or a line would be cut off.
                assertTrue(values.getLayout().getHeight() <= values.getHeight() - values.getTotalPaddingTop() - values.getTotalPaddingBottom());
                host.tap("list_tile_sort_button");
                // A row in the selected range whose property is not flagged selected shows its own name.
                final RecyclerView sorts = (RecyclerView) host.find("list_sort_recycler_view");
                final ListSortAdapter adapter = (ListSortAdapter) sorts.getAdapter();
                // Set on the adapter directly, then redrawn with notifyDataSetChanged, so that row
                // 1 falls inside the selected range.
                host.onMain(() -> { adapter.setIndexOfLastSelectedItem(1); adapter.notifyDataSetChanged(); return null; });
                host.settle();
                assertEquals("Job", text(sorts.getChildAt(1).findViewById(R.id.list_sort_column_text)));
                // Set back to 0 so the dialog is used with only row 0 in the range.
                host.onMain(() -> { adapter.setIndexOfLastSelectedItem(0); adapter.notifyDataSetChanged(); return null; });
                host.settle();
                // Adding a condition on Due reorders the tiles to Repair Clean Inspect. The
                // ascending button below then gives Inspect Clean Repair.
                tapSortButton(host, "Due", R.id.list_sort_add_condition_button);
                host.tap("list_sort_dialog_ok_button");
                assertEquals("Repair Clean Inspect", column(host, "listview", 0));
                host.tap("list_tile_sort_button");
                tapSortButton(host, "Due", R.id.list_sort_ascending_button);
                host.tap("list_sort_dialog_ok_button");
                assertEquals("Inspect Clean Repair", column(host, "listview", 0));
                // Cancel leaves the sort as it is.
                host.tap("list_tile_sort_button");
                // The delete on Due is cancelled, so the sort from the last OK holds.
                tapSortButton(host, "Due", R.id.list_sort_delete_button);
                host.tap("list_sort_dialog_cancel_button");
                assertEquals("Inspect Clean Repair", column(host, "listview", 0));
                // A tap on the second tile selects it and runs the single-click action.
                final View tile = ((ListView) host.find("listview")).getChildAt(1).findViewById(1);
                host.onMain(tile::performClick);
                host.settle();
                host.find("Stock is checked nightly.");
                host.tap("OK");
                // The search line filters as you type and counts; a result chosen is selected in the whole list.
                final View search = find(host.find("listTileHeader"), CheckBox.class);
                host.onMain(search::performClick);
                host.settle();
                host.type("searchField", "p");
                // The count shows the 2 matches for p.
                assertEquals("2", text(host.find("searchCount")));
                assertEquals("Inspect Repair", column(host, "listview", 0));
                // Row 1 of the filtered list is Repair.
                final View result = ((ListView) host.find("listview")).getChildAt(1).findViewById(1);
                host.onMain(result::performClick);
                host.settle();
                host.find("Stock is checked nightly.");
                host.tap("OK");
                // Once the message is closed, the whole list shows again in its sorted order.
                assertEquals("Inspect Clean Repair", column(host, "listview", 0));
            }
        });
    }

    /** The list tile's rows shown, by their first value, each section's title before its first row in brackets. */
    private static String sectioned(Host host) {
        ListView list = (ListView) host.find("listview");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that are laid out are read here, unlike in column, so the result follows
            // scrolling.
            View title = list.getChildAt(i).findViewById(R.id.title);
            String[] values = texts(list.getChildAt(i), new StringBuilder()).toString().trim().split(" +");
            // A row with a title view gives the section title as its first text. The title is
            // bracketed and followed by the row's own value, for example [Aachen] Berg.
            rows.append(title == null ? values[0] : "[" + values[0] + "] " + values[1]).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void listTileShowsSectionTitlesAndTheIndexBarJumpsToASection() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("Visits");
                assertTrue(sectioned(host).startsWith("[Aachen] Berg Gross Lang Quast [Bonn] Abel Eck"));
                assertFalse(sectioned(host).contains("Dresden"));
                // The index bar holds the five towns along the list's right edge: a touch at the fourth jumps to Dresden.
                final ListView list = (ListView) host.find("listview");
                host.onMain(() -> {
                    // The list is drawn once into an offscreen bitmap of its own size before the
                    // touch is sent.
                    list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
                    long now = SystemClock.uptimeMillis();
                    // Two pixels in from the right edge, and at 3.5/5 of the height. That is the
                    // middle of the fourth of five equal slots.
                    float x = list.getWidth() - 2, y = list.getHeight() * 3.5f / 5;
                    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    return list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                });
                host.settle();
                assertTrue(sectioned(host).contains("[Dresden] Falk Kern Ott Thiel [Essen] Cole"));
                // The jump scrolled Aachen's rows out of the laid-out rows.
                assertFalse(sectioned(host).contains("Aachen"));
            }
        });
    }

    /** Taps the list tile's add button: the plain image in its toolbar. */
    private static void tapAdd(Host host) throws Exception {
        ViewGroup toolbar = (ViewGroup) host.find("listTileHeader");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View button = toolbar.getChildAt(i);
            // The exact class match skips ImageView subclasses such as ImageButton. Every plain
            // ImageView in the toolbar is clicked.
            if (button.getClass() == ImageView.class) {
                host.onMain(button::performClick);
            }
        }
        host.settle();
    }

    /** A long press on the tile at that place. */
    private static void longPress(Host host, int tile) throws Exception {
        // Looks up row tile's tile by the view id tile, so the tile in row i must carry id i.
        final View view = ((ListView) host.find("listview")).getChildAt(tile).findViewById(tile);
        host.onMain(view::performLongClick);
        host.settle();
    }

    /** A tap on the tile at that place. */
    private static void tapRow(Host host, int tile) throws Exception {
        final View view = ((ListView) host.find("listview")).getChildAt(tile).findViewById(tile);
        host.onMain(view::performClick);
        host.settle();
    }

    /** A field of the open inline tile. */
    private static EditText inline(Host host, int field) {
        // The open inline tile is the parent of its button container. The children of its widget
        // container are its fields in order, and each field holds the edit text.
        View tile = (View) host.find("inline_button_container").getParent();
        return (EditText) ((ViewGroup) tile.findViewById(R.id.widgetContainer)).getChildAt(field)
                .findViewById(R.id.edit_text_for_string_integer_decimal);
    }

    /** Types into a field of the open inline tile. */
    private static void typeInline(Host host, int field, final String text) throws Exception {
        final EditText edit = inline(host, field);
        // The field is focused before its text is set, both through one call to host.onMain.
        host.onMain(() -> { edit.requestFocus(); edit.setText(text); return null; });
        host.settle();
    }

    @Test
    public void listTileAddsARowInAnInlineTileOnSaveAndNotOnCancel() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("Tasks");
                assertEquals("Drain Weld", column(host, "listview", 0));
                tapAdd(host);
                typeInline(host, 0, "Paint");
                typeInline(host, 1, "3");
                host.tap("inline_save");
                // After the save, Paint shows between Drain and Weld.
                assertEquals("Drain Paint Weld", column(host, "listview", 0));
                tapAdd(host);
                typeInline(host, 0, "Sand");
                ListTileWidget tiles = (ListTileWidget) find(host.find("listview").getRootView(), ListTileWidget.class);
                // The shadow of the add tile's model controller records how its transaction ended.
                // It is extracted before Cancel so that the ending is caught.
                ShadowListTransactionTileDetailScreenInterop core = Shadow.extract(tiles._addTile.getModelController());
                host.tap("inline_cancel");
                assertEquals("Drain Paint Weld", column(host, "listview", 0));
                // Cancel ended the transaction exactly once, as a cancel, and added no row.
                assertEquals(Arrays.asList("cancel"), core.ended);
            }
        });
    }

    @Test
    public void listTileEditsARowInAnInlineTileOnSaveAndNotOnCancel() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("Tasks");
                longPress(host, 1);
                // A long press on tile 1, Weld, opens it inline with its values Weld and 5.
                assertEquals("Weld 5", text(inline(host, 0)) + " " + text(inline(host, 1)));
                typeInline(host, 0, "Bolt");
                host.tap("inline_save");
                // Saved, Bolt replaces Weld and shows before Drain.
                assertEquals("Bolt Drain", column(host, "listview", 0));
                longPress(host, 0);
                typeInline(host, 0, "Glue");
                host.tap("inline_cancel");
                assertEquals("Bolt Drain", column(host, "listview", 0));
            }
        });
    }

    @Test
    public void backCancelsAnOpenInlineAddOrEditAndLeavesTheScreenOpen() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Stores");
                host.tap("Tasks");
                tapAdd(host);
                typeInline(host, 0, "Sand");
                // Back cancels the inline add: the rows stay the same and the screen stays open.
                host.back();
                assertEquals("Drain Weld", column(host, "listview", 0));
                longPress(host, 0);
                typeInline(host, 0, "Glue");
                host.back();
                assertEquals("Drain Weld", column(host, "listview", 0));
                // A tap on another row ends the edit's transaction too and selects that row.
                longPress(host, 1);
                typeInline(host, 0, "Bolt");
                ListTileWidget tiles = (ListTileWidget) find(host.find("listview").getRootView(), ListTileWidget.class);
                ShadowListTransactionTileDetailScreenInterop core = Shadow.extract(tiles._editTile.getModelController());
                tapRow(host, 0);
                // Tapping row 0 while row 1 was being edited ended the edit's transaction once, as
                // a cancel.
                assertEquals(Arrays.asList("cancel"), core.ended);
                assertEquals("Drain Weld", column(host, "listview", 0));
                // The tapped row 0 is the model's selected position.
                assertEquals(0, tiles._modelController.getSelectedPosition());
            }
        });
    }
}
