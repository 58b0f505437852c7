/*
 * Drives the tree widget of a screen through the `Host` the way a user would and checks what the
 * tree, its detail pane and the launching button show. `open` logs in, opens the Sites module and
 * taps a tree's button. `tree` renders the visible rows into a single string, for example "+Europe
 * -Asia -Japan Tokyo". `node` scrolls the list so a row is attached before `toggle` or `choose`
 * clicks it. Each helper settles the host after touching views on the main thread. The definition
 * file must be named through the system property before each test's script starts and must be
 * cleared afterwards.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import static com.pelrolio.agentry.standin.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tree widget on a screen opened from the module menu, with the definition
 * stubs/definitions/tree.json: the Sites module's tree Site (Tokyo chosen, a detail pane and a
 * special value) and tree Region (nothing chosen, a scan button).
 */
@RunWith(RobolectricTestRunner.class)
public class TreeJobsTest {
    /**
     * A fresh host is created for each test, because JUnit builds a new instance of this class for
     * every test method; each test passes its steps to `run`.
     */
    private final Host _host = new Host(null, null);

    @Before
    public void definition() {
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/tree.json");
    }

    @After
    public void defaultDefinition() {
        // Clearing the property lets later test classes fall back to the default definition.
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /** Launch, log in, open the Sites module and tap the tree whose button shows that text. */
    private static View open(Host host, String button) throws Exception {
        host.logIn("anna");
        host.tap("Sites");
        // The button is looked up before the tap, while it is still on screen, so tests can read
        // its text after the tree dialog closes.
        View widget = host.find(button);
        host.tap(button);
        return widget;
    }

    /** The tree's rows: each node's +/- indicator and text. */
    private static String tree(Host host) {
        ListView list = (ListView) host.find("mainTreeView");
        StringBuilder rows = new StringBuilder();
        // The adapter lists only rows that are currently expanded, so the nodes of a collapsed
        // group never appear in the result.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convert view builds a fresh row for every position, so rows scrolled
            // out of sight are read as well. Child 0 is the +/- indicator, which is empty for
            // leaves; that is why "Tokyo" carries no sign.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            rows.append(text(row.getChildAt(0))).append(text(row.findViewById(R.id.label))).append(' ');
        }
        // Trimming drops the space appended after the last row.
        return rows.toString().trim();
    }

    /** Scrolls the tree to the node with that text, as a person does, and returns its row. */
    private static View node(Host host, String text) throws Exception {
        final ListView list = (ListView) host.find("mainTreeView");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(text(row.findViewById(R.id.label)))) {
                final int position = i;
                // `setSelection` has to run on the main thread, and `settle` lets the list lay out
                // the rows around the selected position.
                host.onMain(() -> { list.setSelection(position); return null; });
                host.settle();
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        // This is reached for a text that is absent or that sits inside a collapsed group.
        throw new IllegalArgumentException("No node " + text);
    }

    /** Taps the +/- indicator beside the node with that text. */
    private static void toggle(Host host, String text) throws Exception {
        // Index 0 of the attached row is the indicator, the same child that `tree` reads.
        final View indicator = ((ViewGroup) node(host, text)).getChildAt(0);
        host.onMain(indicator::performClick);
        host.settle();
    }

    /** Taps the node with that text. */
    private static void choose(Host host, String text) throws Exception {
        final View label = node(host, text).findViewById(R.id.label);
        host.onMain(label::performClick);
        host.settle();
    }

    /**
     * On opening, the chosen node's ancestors are expanded and every other group stays collapsed.
     */
    @Test
    public void treeShowsTheChosenNodeWithItsGroupsOpenAndItsDetail() throws Exception {
        _host.run(host -> {
            open(host, "Tokyo");
            assertEquals("+Europe -Asia -Japan Tokyo", tree(host));
            assertEquals("Site", text(host.find("header_text")));
            assertEquals("Depot Tokyo, 5 bays", text(host.find("tree_detail_text")));
            assertTrue(host.find("Done_button").isEnabled());
        });
    }

    /**
     * Expanding a group shows its children collapsed. Collapsing Europe and Asia hides everything
     * below them, including the chosen Tokyo.
     */
    @Test
    public void nodesExpandAndCollapse() throws Exception {
        _host.run(host -> {
            open(host, "Tokyo");
            toggle(host, "Europe");
            assertEquals("-Europe +Germany +France -Asia -Japan Tokyo", tree(host));
            toggle(host, "Germany");
            assertEquals("-Europe -Germany Berlin Munich +France -Asia -Japan Tokyo", tree(host));
            toggle(host, "Europe");
            toggle(host, "Asia");
            assertEquals("+Europe +Asia", tree(host));
        });
    }

    /**
     * After Done the button shows the new choice, and reopening the tree expands only Munich's
     * path, so Asia now shows collapsed.
     */
    @Test
    public void aChosenNodeShowsItsDetailAndDoneHandsItIn() throws Exception {
        _host.run(host -> {
            View button = open(host, "Tokyo");
            toggle(host, "Europe");
            toggle(host, "Germany");
            choose(host, "Munich");
            assertEquals("Depot Munich, 2 bays", text(host.find("tree_detail_text")));
            host.tap("Done_button");
            assertEquals("Munich", text(button));
            // The next opening starts from the new choice.
            host.tap("Munich");
            assertEquals("-Europe -Germany Berlin Munich +France +Asia", tree(host));
        });
    }

    @Test
    public void cancelKeepsTheChoice() throws Exception {
        _host.run(host -> {
            View button = open(host, "Tokyo");
            toggle(host, "Europe");
            toggle(host, "France");
            choose(host, "Paris");
            host.tap("Cancel_button");
            // Cancel closes the dialog without touching the button, even though Paris was chosen
            // inside it.
            assertEquals("Tokyo", text(button));
        });
    }

    @Test
    public void searchLimitsTheTreeAndANodeChosenBeforeItIsHandedIn() throws Exception {
        _host.run(host -> {
            View button = open(host, "Tokyo");
            toggle(host, "Europe");
            toggle(host, "Germany");
            choose(host, "Munich");
            host.type("searchText", "mun");
            host.tap("searchButton");
            // The search keeps matching nodes together with their ancestors; Berlin, France and
            // Asia drop out.
            assertEquals("-Europe -Germany Munich", tree(host));
            host.tap("Done_button");
            assertEquals("Munich", text(button));
            // The search ended with the dialog.
            host.tap("Munich");
            assertEquals("-Europe -Germany Berlin Munich +France +Asia", tree(host));
            // A search that hides the chosen node: Done hands nothing in.
            host.type("searchText", "s");
            host.tap("searchButton");
            // This search removes Munich, so the button keeps the value that was handed in
            // earlier.
            assertEquals("-Europe +France +Asia", tree(host));
            host.tap("Done_button");
            assertEquals("Munich", text(button));
        });
    }

    @Test
    public void theSpecialValueIsHandedIn() throws Exception {
        _host.run(host -> {
            View button = open(host, "Tokyo");
            host.tap("Any");
            // The button shows "Any site" rather than the "Any" text that was tapped.
            assertEquals("Any site", text(button));
        });
    }

    @Test
    public void withoutAChoiceDoneWaitsForOneAndNoDetailShows() throws Exception {
        _host.run(host -> {
            View button = open(host, "(none)");
            assertEquals("+North +South", tree(host));
            assertFalse(host.find("Done_button").isEnabled());
            // Once hidden, the detail text is no longer found through `host.find`, so it is
            // reached through the root view by its resource id.
            assertEquals(View.GONE, host.find("mainTreeView").getRootView().findViewById(R.id.tree_detail_text).getVisibility());
            toggle(host, "South");
            choose(host, "Rome");
            assertTrue(host.find("Done_button").isEnabled());
            host.tap("Done_button");
            assertEquals("Rome", text(button));
        });
    }

    @Test
    public void aScannedCodeIsSearchedFor() throws Exception {
        _host.run(host -> {
            open(host, "(none)");
            // The scan control is the third child (index 2) of the search line.
            final View scan = ((ViewGroup) host.find("searchLine")).getChildAt(2);
            host.onMain(scan::performClick);
            host.settle();
            assertTrue(host.frontActivity() instanceof CaptureActivity);
            // The text typed into the capture screen and confirmed with button1 comes back as the
            // search text, and only the South group holds a node matching "rom".
            host.type("input", "rom");
            host.tap("button1");
            assertEquals("rom", text(host.find("searchText")));
            assertEquals("+South", tree(host));
        });
    }
}
