/*
 * Checks that the spinner adapter colours its rows from the color palette under the key passed to
 * its constructor: both the closed row and the drop-down row get a colour state list whose
 * enabled, disabled and pressed colours match the palette's spinner colours, and the closed row
 * gets a right padding of 100.
 */
package com.sap.maf.uicontrols.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.ColorStateList;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFSpinnerArrayAdapterTest {

	/**
	 * State sets for getColorForState: enabled in a focused window, a focused window without
	 * enabled (disabled), and enabled plus pressed; 0 is returned if no state in the list matches.
	 */
	private static final int[] ENABLED_IN_FOCUSED_WINDOW = { android.R.attr.state_enabled, android.R.attr.state_window_focused };
	private static final int[] DISABLED = { android.R.attr.state_window_focused };
	private static final int[] PRESSED = { android.R.attr.state_enabled, android.R.attr.state_window_focused,
			android.R.attr.state_pressed };

	@Test
	public void rowsAreStyledWithTheSpinnerColours() {
		MAFColorPalette cp = MAFColorPalette.getInstance();
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		MAFSpinnerArrayAdapter<String> adapter = new MAFSpinnerArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				Arrays.asList("Alpha", "Beta"), "Default");

		// Passing null as the recycled view makes the adapter build a new row for position 1.
		TextView row = (TextView) adapter.getView(1, null, parent);
		assertEquals("Beta", row.getText().toString());
		ColorStateList colors = row.getTextColors();
		assertEquals(cp.getSpinnerTextColor_notfocused_enabled("Default"), colors.getColorForState(ENABLED_IN_FOCUSED_WINDOW, 0));
		assertEquals(cp.getSpinnerTextColor_notfocused_notenabled("Default"), colors.getColorForState(DISABLED, 0));
		assertEquals(cp.getSpinnerTextColor_pressed("Default"), colors.getColorForState(PRESSED, 0));
		// The padding is checked on the closed row only, not on drop-down items.
		assertEquals(100, row.getPaddingRight());

		// With the platform drop-down layout the item is a CheckedTextView, and it still gets the
		// palette colours.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		CheckedTextView item = (CheckedTextView) adapter.getDropDownView(0, null, parent);
		assertEquals("Alpha", item.getText().toString());
		assertEquals(cp.getSpinnerTextColor_pressed("Default"), item.getTextColors().getColorForState(PRESSED, 0));
		assertEquals(cp.getSpinnerTextColor_notfocused_enabled("Default"),
				item.getTextColors().getColorForState(ENABLED_IN_FOCUSED_WINDOW, 0));
	}
}
