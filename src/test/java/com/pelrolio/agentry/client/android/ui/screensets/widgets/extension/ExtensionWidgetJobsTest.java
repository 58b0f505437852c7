package com.pelrolio.agentry.client.android.ui.screensets.widgets.extension;

import static com.pelrolio.agentry.standin.Helpers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.ui.screensets.OverlayScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.WizardScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Extension widgets: the adapter the definition names draws the field, its edits, actions and size reach the core. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionWidgetJobsTest {
    private final Host _host = new Host(null, null);

    @Before
    public void definition() {
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/extensions.json");
    }

    @After
    public void defaultDefinition() {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /** The place on the screen of the widget that holds the view. */
    private static RelativeLayout.LayoutParams place(View content) {
        View view = content;
        while (!(view instanceof Widget)) {
            view = (View) view.getParent();
        }
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void adaptersShowTheValuesAndTheEditsActionsAndHeightReachTheCore() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Delivery");
                // The display shows value() in the words the adapter asks Agentry for.
                Widget<?> payment = (Widget<?>) ((ViewGroup) host.find("widgetContainer")).getChildAt(0);
                assertEquals("Paid", ((TextView) payment.getContentView()).getText().toString());
                CheckBox box = (CheckBox) host.find("Customer signed");
                assertFalse(box.isChecked());
                int height = place(box).height;
                int below = place(host.find("Serial")).topMargin;
                // Checked: the value goes in, the note shows and the widget grows to fit it.
                host.tap("Customer signed");
                assertTrue(box.isChecked());
                host.find("Signature on file");
                assertTrue(place(box).height > height);
                assertEquals(below + place(box).height - height, place(host.find("Serial")).topMargin);
                // The adapter's button runs the Agentry action it names.
                host.tap("Details");
                assertTrue(host.frontActivity() instanceof OverlayScreenSetActivity);
                host.find("R. Miller");
                host.back();
                assertTrue(host.frontActivity() instanceof WizardScreenSetActivity);
                host.tap("wizard_screen_finish_button");
                assertEquals("true", StandInCore.definition().modules.get(0).screenSet.screens.get(0).widgets.get(1).value);
            }
        });
    }
}
