package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import static com.pelrolio.agentry.standin.Helpers.field;
import static com.pelrolio.agentry.standin.Helpers.open;
import static com.pelrolio.agentry.standin.Helpers.text;
import static com.pelrolio.agentry.standin.Helpers.useDefinition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity;
import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageBitmap;
import com.pelrolio.agentry.client.android.ui.screensets.OverlayScreenSetActivity;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;
import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ImagePosition;
import com.sap.mobile.platform.core.openui.ImagePresentation;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Text, numeric and button widgets on screens opened from the module menu, with the definition
 * stubs/definitions/widgets.json: Contacts (text edits), Readings (numeric edits), Options (buttons),
 * States (enabled, visible and read-only), Visit (a tile edit), Details (displays, multi-line edit).
 */
@RunWith(RobolectricTestRunner.class)
public class TextWidgetJobsTest {
    private final Host _host = new Host(null, null);

    @Before
    public void definition() {
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/widgets.json");
    }

    @After
    public void defaultDefinition() {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /** The widget at that place on the front screen. */
    private static Widget<?> widget(Host host, int index) {
        return (Widget<?>) ((ViewGroup) host.find("widgetContainer")).getChildAt(index);
    }

    /** Types the text into the field at that place. */
    private static EditText type(Host host, int index, String text) throws Exception {
        EditText field = field(host, index);
        edit(host, field, text);
        return field;
    }

    /** Taps that field (it takes the focus, the one before loses it) and types the text. */
    private static void edit(Host host, final EditText field, final String text) throws Exception {
        host.onMain(() -> { field.requestFocus(); field.setText(text); return null; });
        host.settle();
    }

    /** Taps the field, clears it and types the text key by key, as the keyboard hands it in. */
    private static EditText keys(Host host, int index, final String text) throws Exception {
        final EditText field = type(host, index, "");
        host.onMain(() -> {
            for (char key : text.toCharArray()) {
                field.append(String.valueOf(key));
            }
            return null;
        });
        host.settle();
        return field;
    }

    /** The keyboard's action key (Done, Next, Go or Enter) on the focused field. */
    private static void ime(Host host, final EditText field, final int action) throws Exception {
        host.onMain(() -> { field.onEditorAction(action); return null; });
        host.settle();
    }

    /** The value the core holds for the widget. */
    private static String held(Host host, int index) {
        return widget(host, index)._modelController.getDisplayText();
    }

    @Test
    public void textEditsHandInTheirValuesOnLeavingWithTheirRules() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Contacts");
                // Max length 8: the ninth letter is refused.
                EditText name = type(host, 0, "Alexander");
                assertEquals("Alexande", name.getText().toString());
                // Tapping the phone field leaves the name: the core keeps it.
                EditText phone = type(host, 1, "5551234567");
                assertEquals("Alexande", held(host, 0));
                assertEquals("(555) 123-4567", phone.getText().toString());
                ime(host, phone, EditorInfo.IME_ACTION_NEXT);
                assertEquals("5551234567", held(host, 1));
                assertEquals("(555) 123-4567", phone.getText().toString());
                // The password is masked; a value the rule refuses shows the message until mended.
                EditText pin = type(host, 2, "12");
                assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
                ime(host, pin, EditorInfo.IME_ACTION_DONE);
                assertEquals(View.VISIBLE, host.find("A PIN is four digits.").getVisibility());
                type(host, 2, "1234");
                ime(host, pin, EditorInfo.IME_ACTION_GO);
                assertEquals(View.GONE, ((View) widget(host, 2).findViewById(3)).getVisibility());
                // The special-value button shows while the field has the focus and sets the value.
                type(host, 3, "");
                host.tap("No email");
                assertEquals("none", field(host, 3).getText().toString());
                assertEquals("none", held(host, 3));
                host.tap("wizard_screen_next_button");
                host.tap("wizard_screen_finish_button");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                // Saved: the screen shows the values again.
                host.tap("Contacts");
                assertEquals("Alexande", field(host, 0).getText().toString());
                assertEquals("(555) 123-4567", field(host, 1).getText().toString());
                assertEquals("none", field(host, 3).getText().toString());
            }
        });
    }

    @Test
    public void aSavedValueLongerThanTheMaximumShowsCut() throws Exception {
        useDefinition("{'modules':[{'name':'Short','screenSet':{'screens':[{'widgets':[{'label':'Code','value':'ABCDEFGHIJ','maxLength':3}]}]}}]}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Short");
                assertEquals("ABC", field(host, 0).getText().toString());
            }
        });
    }

    @Test
    public void numericEditsTakeOnlyTheirKindAndTheRefusedOneTakesTheFocus() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Readings");
                // The model's text is shown as it comes.
                assertEquals("1,234.50 kg", field(host, 3).getText().toString());
                // Keys that would not make a number of the field's kind are refused.
                assertEquals("-42", keys(host, 0, "-4.2").getText().toString());
                assertEquals("3.51", keys(host, 1, "3.5.1").getText().toString());
                assertEquals("-42", held(host, 0));
                // A duration has no sign.
                assertEquals("1.25", keys(host, 2, "-1.25").getText().toString());
                assertEquals("3.51", held(host, 1));
                // A bare sign goes in as no value, which the count's rule refuses: the count takes
                // the focus and the keyboard.
                keys(host, 0, "-");
                host.tap("wizard_screen_next_button");
                assertEquals("", held(host, 0));
                assertEquals("A count is required.", ShadowToast.getTextOfLatestToast());
                assertTrue(field(host, 0).hasFocus());
                InputMethodManager keyboard = (InputMethodManager) RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                assertTrue(shadowOf(keyboard).isSoftInputVisible());
                type(host, 0, "7");
                host.tap("wizard_screen_next_button");
                host.find("Note");
            }
        });
    }

    @Test
    public void buttonsHandInATapRunTheirActionAndShowTheirState() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Options");
                CompoundButton urgent = (CompoundButton) host.find("Urgent");
                CompoundButton onSite = (CompoundButton) host.find("On site");
                assertFalse(urgent.isChecked());
                host.tap("Urgent");
                assertTrue(urgent.isChecked());
                assertEquals("true", held(host, 1));
                host.tap("Urgent");
                assertFalse(urgent.isChecked());
                // A radio button stays selected when tapped again.
                host.tap("On site");
                host.tap("On site");
                assertTrue(onSite.isChecked());
                host.tap("Parts");
                assertTrue(host.frontActivity() instanceof OverlayScreenSetActivity);
                host.back();
                // The image button has no text.
                final View photo = widget(host, 3).getContentView();
                host.onMain(() -> photo.performClick());
                host.settle();
                assertTrue(host.frontActivity() instanceof OverlayScreenSetActivity);
            }
        });
    }

    @Test
    public void displaysShowTheirValuesLabelsImageAndStyles() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Details");
                TextView customer = (TextView) widget(host, 0).getContentView();
                assertEquals("Acme Ltd", customer.getText().toString());
                assertEquals(0xFFCC0000, customer.getCurrentTextColor());
                assertEquals(Typeface.BOLD, customer.getTypeface().getStyle());
                TextView caption = (TextView) host.find("Customer");
                assertEquals(Typeface.ITALIC, caption.getTypeface().getStyle());
                // The label width is in dp.
                float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
                assertEquals((int) (150 * density), caption.getLayoutParams().width);
                // Line breaks only where the definition keeps them.
                assertEquals("Gate code 12 Dog on site", text(widget(host, 1).getContentView()));
                assertEquals("1 Main St\nSpringfield", text(widget(host, 2).getContentView()));
                // A label shows its text; one with a hyperlink shows it as a link that runs the action.
                assertEquals("Plain words", text(widget(host, 4).getContentView()));
                host.tap("Open the parts list");
                assertTrue(host.frontActivity() instanceof OverlayScreenSetActivity);
                host.back();
                ImageView logo = (ImageView) widget(host, 5).getContentView();
                assertEquals(8, logo.getDrawable().getIntrinsicWidth());
                // Two users of the same scaled copy each release it: the first release leaves it to the other.
                final byte[] data = Files.readAllBytes(Paths.get("stubs/definitions/logo.png"));
                host.onMain(() -> {
                    AgentryImageBitmap source = AgentryImageBitmap.getBitmap(new AgentryImage("logo.png", AgentryImage.ImageType.ImageType_Bitmap,
                            data, ImagePosition.ImagePosition_Center, ImagePresentation.ImagePresentation_LockAspectRatio, null));
                    AgentryImageBitmap first = source.createScaledByPixels(null, 4);
                    AgentryImageBitmap second = source.createScaledByPixels(null, 4);
                    first.recycle();
                    assertEquals(4, second.getWidth());
                    second.recycle();
                    source.recycle();
                    return null;
                });
            }
        });
    }

    @Test
    public void multiLineEditOpensTheEditorAndDoneHandsTheTextIn() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Details");
                final EditText remarks = field(host, 6);
                host.onMain(() -> remarks.performClick());
                host.settle();
                // The editor starts with the field's text; Cancel drops the change.
                final EditText editor = (EditText) host.find("First line");
                host.onMain(() -> { editor.setText("Dropped"); return null; });
                host.tap("Cancel");
                assertEquals("First line", remarks.getText().toString());
                assertEquals("First line", held(host, 6));
                host.onMain(() -> remarks.performClick());
                host.settle();
                final EditText again = (EditText) host.find("First line");
                host.onMain(() -> { again.setText("Gate code 12\nDog on site"); return null; });
                host.tap("Done");
                assertEquals("Gate code 12\nDog on site", remarks.getText().toString());
                assertEquals("Gate code 12\nDog on site", held(host, 6));
            }
        });
    }

    @Test
    public void multiLineEditHeightFollowsItsTextAndTheWidgetBelowMoves() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Details");
                final Widget<?> remarks = widget(host, 6);
                int oneLine = remarks.getHeight();
                host.onMain(() -> field(host, 6).performClick());
                host.settle();
                final EditText editor = (EditText) host.find("First line");
                host.onMain(() -> { editor.setText("One\nTwo\nThree\nFour"); return null; });
                host.tap("Done");
                assertTrue(remarks.getHeight() > oneLine);
                assertEquals(remarks.getBottom(), widget(host, 7).getTop());
            }
        });
    }

    @Test
    public void statesComeFromTheDefinitionAndFollowTheValueTheirRuleNames() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "States");
                View browse = widget(host, 3).findViewById(R.id.external_data_browse);
                // Locked: the name is disabled, the reason shows, the attachment is read-only.
                assertFalse(field(host, 1).isEnabled());
                assertEquals(View.VISIBLE, widget(host, 2).getVisibility());
                assertEquals(View.GONE, browse.getVisibility());
                assertFalse(field(host, 4).isEnabled());
                // A read-only edit takes no input: the field shows the model's value back.
                ime(host, type(host, 5, "S2"), EditorInfo.IME_ACTION_DONE);
                assertEquals("S1", held(host, 5));
                assertEquals("S1", field(host, 5).getText().toString());
                // Nor a scanned code.
                host.tap("barcode_scan");
                host.result("S3");
                assertEquals("S1", held(host, 5));
                host.tap("Locked");
                assertTrue(field(host, 1).isEnabled());
                assertEquals(View.INVISIBLE, widget(host, 2).getVisibility());
                assertEquals(View.VISIBLE, browse.getVisibility());
                assertFalse(field(host, 4).isEnabled());
            }
        });
    }

    @Test
    public void aRefusedValueCorrectedAfterAnotherFieldHadTheFocusGoesOnNext() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Readings");
                // The empty count is refused while the reading has the focus: the count takes it.
                type(host, 1, "3.5");
                host.tap("wizard_screen_next_button");
                assertTrue(field(host, 0).hasFocus());
                type(host, 0, "7");
                host.tap("wizard_screen_next_button");
                host.find("Note");
            }
        });
    }

    /** The field of the tile edit's tile at that place. */
    private static EditText tileField(Host host, int index) {
        ViewGroup tile = (ViewGroup) widget(host, 0).findViewById(R.id.container).findViewById(R.id.widgetContainer);
        return (EditText) tile.getChildAt(index).findViewById(R.id.edit_text_for_string_integer_decimal);
    }

    @Test
    public void tileEditFinishSavesTheTilesValuesAndCancelDropsThem() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host, "Visit");
                View buttons = widget(host, 0).findViewById(R.id.navbar);
                assertEquals(View.GONE, buttons.getVisibility());
                // A value typed into the tile opens the transaction: its buttons show.
                edit(host, tileField(host, 0), "555-0199");
                edit(host, tileField(host, 1), "ann@");
                edit(host, tileField(host, 0), "555-0199");
                assertEquals(View.VISIBLE, buttons.getVisibility());
                host.tap("Cancel");
                assertEquals("555-0100", tileField(host, 0).getText().toString());
                assertEquals("", tileField(host, 1).getText().toString());
                assertEquals(View.GONE, buttons.getVisibility());
                // Finish takes the focused field's value too.
                edit(host, tileField(host, 0), "555-0142");
                edit(host, tileField(host, 1), "ann@example.com");
                host.tap("Save contact");
                assertEquals(View.GONE, buttons.getVisibility());
                host.back();
                host.tap("Visit");
                assertEquals("555-0142", tileField(host, 0).getText().toString());
                assertEquals("ann@example.com", tileField(host, 1).getText().toString());
            }
        });
    }
}
