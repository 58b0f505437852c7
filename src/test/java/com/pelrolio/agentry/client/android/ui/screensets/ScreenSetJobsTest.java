/*
 * Opens screen sets from the module menu of the screensets definition and checks tabs, record
 * navigation, the drawer, styles, a wizard with validation, and an overlay's size and cancel. Each
 * test runs a Host script; @Before points the DEFINITION_PROPERTY system property at the file and
 * @After clears it. Values on screen are read through fields, which joins the text of every
 * visible EditText in view order. tapToolbarButton clicks toolbar buttons by their position.
 * Several tests leave and reopen a screen set to check that values typed in it were saved.
 */
package com.pelrolio.agentry.client.android.ui.screensets;

import static com.pelrolio.agentry.standin.Helpers.field;
import static com.pelrolio.agentry.standin.Helpers.find;
import static com.pelrolio.agentry.standin.Helpers.open;
import static com.pelrolio.agentry.standin.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TileScreenSetWidget;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen sets opened from the module menu, with the definition stubs/definitions/screensets.json:
 * tabbed (Work Orders), wizard (Inventory), overlay (the Parts action), tile screen set (Notes).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSetJobsTest {
    /**
     * A new Host for each test, since JUnit creates a new instance of the class for each test
     * method.
     */
    private final Host _host = new Host(null, null);

    @Before
    public void definition() {
        // Set before each test so the client loads its screen sets from this file.
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/screensets.json");
    }

    @After
    public void defaultDefinition() {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /** The text of each edit field on the front screen, in order. */
    private static String fields(Host host) throws Exception {
        // Each field's text is followed by one space, and trim removes the last one: two fields
        // holding "1001" and a customer give "1001", one space, then the customer.
        StringBuilder fields = new StringBuilder();
        collect(host.frontActivity().getWindow().getDecorView(), fields);
        return fields.toString().trim();
    }

    private static void collect(View view, StringBuilder fields) {
        // An invisible or gone view is skipped together with all its children, so fields on tabs
        // and screens not shown are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            // An EditText does not end the walk; the loop below still visits any children it has.
            fields.append(text(view)).append(' ');
        }
        // The instanceof test in the loop condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    private static TabLayout tabs(Host host) throws Exception {
        return (TabLayout) host.frontActivity().findViewById(R.id.tabLayout);
    }

    /** Taps the toolbar's icon button at that place: Prev and Next of the record navigation come first. */
    private static void tapToolbarButton(Host host, int index) throws Exception {
        // Index 0 is Prev and 1 is Next; the definition's own entries follow from index 2.
        final View button = ((ViewGroup) host.find("buttonContainer")).getChildAt(index);
        // Fails at once if the index hits something other than an icon button.
        assertTrue(button instanceof ImageButton);
        // The click runs on the main thread, and the host is settled before the caller checks the
        // screen.
        host.onMain(() -> button.performClick());
        host.settle();
    }

    @Test
    public void tabbedScreenSetSwitchesTabsRunsButtonsAndBackReturnsToTheMenu() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Work Orders");
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
                assertEquals(" Work Orders", text(host.find("title")));
                // The disabled screen "Closed" has no tab.
                assertEquals(2, tabs(host).getTabCount());
                // The first row: order number and customer, the two fields of the first tab.
                assertEquals("1001 Acme", fields(host));
                host.tap("Notes");
                // Tab positions count from 0, so 1 is the second tab, Notes.
                assertEquals(1, tabs(host).getSelectedTabPosition());
                // Looked up only to show that the Notes screen's field is displayed.
                host.find("Note");
                // A value typed in the tile screen set is saved by Back with the screen set's own.
                EditText last = (EditText) find(find(host.frontActivity().getWindow().getDecorView(), TileScreenSetWidget.class), EditText.class);
                host.onMain(() -> { last.requestFocus(); last.setText("2024-06-01"); last.clearFocus(); return null; });
                // Back to the first tab, whose toolbar holds the Parts entry.
                host.tap("Order");
                // The toolbar entry and the action-bar entry run their action: the Parts overlay.
                tapToolbarButton(host, 2);
                assertTrue(host.frontActivity() instanceof OverlayScreenSetActivity);
                host.back();
                // The same action from the action-bar menu opens the overlay again.
                host.menu("Parts");
                // Back in front after Home, the overlay stays open.
                host.home();
                host.open();
                assertTrue(host.frontActivity() instanceof OverlayScreenSetActivity);
                // The first Back closes the overlay; the second leaves the tabbed screen set for
                // the menu.
                host.back();
                host.back();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                host.tap("Work Orders");
                host.tap("Notes");
                // Reopening shows the tile's value on the Notes tab, so leaving with Back saved
                // it.
                assertEquals("2024-06-01", fields(host));
            }
        });
    }

    @Test
    public void recordNavigationStepsThroughTheRowsBySwipeOnEveryTab() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Work Orders");
                // true steps to the next row and false to the previous one.
                host.swipe(true);
                assertEquals("1002 Brix", fields(host));
                host.tap("Notes");
                // A step taken on the Notes tab moves the record for every tab, so the Order tab
                // then shows the third row.
                host.swipe(true);
                host.tap("Order");
                assertEquals("1003 Cole", fields(host));
                // At the last row there is no next one.
                host.swipe(true);
                assertEquals("1003 Cole", fields(host));
                host.swipe(false);
                assertEquals("1002 Brix", fields(host));
                // Prev goes back to the first row, and Next then goes to the second again.
                tapToolbarButton(host, 0);
                assertEquals("1001 Acme", fields(host));
                tapToolbarButton(host, 1);
                assertEquals("1002 Brix", fields(host));
            }
        });
    }

    @Test
    public void anEmptyValueShowsEmptyAfterRecordNavigation() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Work Orders");
                // Index 0 is the order number field of the first row.
                EditText order = field(host, 0);
                host.onMain(() -> { order.requestFocus(); order.setText(""); order.clearFocus(); return null; });
                host.swipe(true);
                assertEquals("1002 Brix", fields(host));
                host.swipe(false);
                // The emptied field adds only a space, so the trimmed text is the customer alone;
                // the empty value was kept, not reloaded.
                assertEquals("Acme", fields(host));
            }
        });
    }

    @Test
    public void selectedTabSurvivesARotation() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Work Orders");
                host.tap("Notes");
                host.rotate();
                // After recreation the second tab is selected again and its field is shown.
                assertEquals(1, tabs(host).getSelectedTabPosition());
                host.find("Note");
            }
        });
    }

    @Test
    public void navigationDrawerListsTheScreensAndSwitchesThem() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Routes");
                // Routes opens on its first screen, Today.
                assertEquals(" Today", text(host.find("title")));
                host.tap("navDrawer");
                // One drawer entry for each screen of Routes.
                assertEquals(2, ((ListView) host.find("left_drawer")).getCount());
                host.tap("Tomorrow");
                assertEquals(" Tomorrow", text(host.find("title")));
                // Each screen shows its own value: Tomorrow shows 6 and Today 4.
                assertEquals("6", fields(host));
                // The pick closed the drawer.
                assertFalse(((DrawerLayout) host.find("tab_screen_drawer_layout")).isDrawerVisible(GravityCompat.START));
                host.tap("navDrawer");
                host.tap("Today");
                assertEquals("4", fields(host));
            }
        });
    }

    private static int background(View view) {
        // Fails with a ClassCastException if the view's background is not a plain colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void stylesOfTheApplicationAndTheScreenSetColourHeaderTabsAndDrawer() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                // The application's header style (loadApplicationStyles) on the module menu.
                assertEquals(0xFF1E4D7B, background(host.find("mainToolbar")));
                host.tap("Work Orders");
                assertEquals(0xFF1E4D7B, background(host.find("mainToolbar")));
                assertEquals(Color.WHITE, ((TextView) host.find("title")).getCurrentTextColor());
                // The screen set's own tab style.
                assertEquals(0xFF336699, background(tabs(host)));
                // The text colour for the selected state; 0 comes back only when no state matches.
                assertEquals(0xFFFFFF00, tabs(host).getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
                host.back();
                // Without its own tab style a screen set takes the application's: the drawer's text.
                host.tap("Routes");
                host.tap("navDrawer");
                assertEquals(0xFFFFCC80, ((TextView) host.find("TOMORROW")).getCurrentTextColor());
            }
        });
    }

    @Test
    public void wizardStepsWithValidationToFinish() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Inventory");
                assertTrue(host.frontActivity() instanceof WizardScreenSetActivity);
                // On the first step there is nothing to go back to and the steps are not done, so
                // both buttons are off.
                assertFalse(host.find("wizard_screen_back_button").isEnabled());
                assertFalse(host.find("wizard_screen_finish_button").isEnabled());
                // A failure keeps the screen; the typed value is handed in before Next.
                host.type("edit_text_for_string_integer_decimal", "bin 7");
                host.tap("wizard_screen_next_button");
                // The first step's validation message; the wizard stays on that step.
                assertEquals("A bin is a letter, a dash and two digits.", ShadowToast.getTextOfLatestToast());
                host.type("edit_text_for_string_integer_decimal", "B-07");
                // A rotation recreates the wizard: it shows again, with the value handed in.
                host.done();
                host.rotate();
                // The value typed before the rotation shows in the recreated wizard.
                assertEquals("B-07", text(host.find("edit_text_for_string_integer_decimal")));
                host.tap("wizard_screen_next_button");
                assertEquals("Quantity", text(host.find("Quantity")));
                // A warning asks: refused, the screen stays; accepted, Next goes on.
                host.type("edit_text_for_string_integer_decimal", "1200");
                // 1200 raises a warning, so this Next opens a dialog with Cancel and Continue.
                host.tap("wizard_screen_next_button");
                host.tap("Cancel");
                host.find("Quantity");
                host.tap("wizard_screen_next_button");
                host.tap("Continue");
                host.find("Confirm");
                // Finish is enabled only on the last step, Confirm.
                assertTrue(host.find("wizard_screen_finish_button").isEnabled());
                // Not cancelable here: hardware Back does nothing.
                host.back();
                assertTrue(host.frontActivity() instanceof WizardScreenSetActivity);
                host.tap("wizard_screen_finish_button");
                // Finish ends the wizard and returns to the module menu.
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void overlayIsSizedByPercentAndATouchOutsideCancelsIt() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Work Orders");
                host.menu("Parts");
                OverlayScreenSetActivity overlay = (OverlayScreenSetActivity) host.frontActivity();
                android.view.WindowManager.LayoutParams size = overlay.getWindow().getAttributes();
                // 60% x 50% of the landscape size (470 x 320 px), each side at most the shorter side.
                assertEquals(282, size.width);
                assertEquals(160, size.height);
                host.tapOutside();
                // A touch outside the overlay's window closes it, and the tabbed screen set is in
                // front again.
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
            }
        });
    }

    @Test
    public void backWithAnInvalidValueStaysAndWithAValidOneSavesIt() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Work Orders");
                // Index 1 is the customer field, which the definition requires.
                EditText customer = field(host, 1);
                host.onMain(() -> { customer.requestFocus(); customer.setText(""); customer.clearFocus(); return null; });
                host.back();
                // The validation message stops Back, and the screen set stays in front.
                assertEquals("A customer is required.", ShadowToast.getTextOfLatestToast());
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
                host.onMain(() -> { customer.requestFocus(); customer.setText("Dorn"); customer.clearFocus(); return null; });
                host.back();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                host.tap("Work Orders");
                // The order number is unchanged and the new customer was saved for the first row.
                assertEquals("1001 Dorn", fields(host));
            }
        });
    }
}
