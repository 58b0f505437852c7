/*
 * Tests MAFNumberPicker under Robolectric: range clamping, formatting, labels, the increase and
 * decrease buttons, and wrapping. setUp names the app package for ResourceIdResolver before
 * building the picker. It also registers a listener that logs each notification as "old>new" in
 * changes. Tests check the current value and that log together. tap finds the button by its
 * content description and clicks it.
 */
package com.sap.maf.uicontrols.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFNumberPickerTest {

	private MAFNumberPicker picker;
	/**
	 * Gets one entry per notification, including ones where the value stayed the same at an end,
	 * such as "12>12".
	 */
	private final List<String> changes = new ArrayList<String>();

	@Before
	public void setUp() {
		// Set before the picker is built, so ids resolved through ResourceIdResolver use this
		// package.
		ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
		picker = new MAFNumberPicker(RuntimeEnvironment.getApplication());
		picker.setOnChangeListener(new MAFNumberPicker.OnChangedListener() {
			@Override
			public void onChanged(MAFNumberPicker p, int oldVal, int newVal) {
				changes.add(oldVal + ">" + newVal);
			}
		});
	}

	/**
	 * Requires exactly one match, so a missing or duplicated description fails the test rather
	 * than clicking some other view.
	 */
	private void tap(String contentDescription) {
		ArrayList<View> found = new ArrayList<View>();
		picker.findViewsWithText(found, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	@Test
	public void rangeWithAndWithoutLabelsClampsTheCurrentValue() {
		// laid out before it has a range: no crash
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(new MAFNumberPicker(RuntimeEnvironment.getApplication()));
		shadowOf(Looper.getMainLooper()).idle();

		// With this formatter 7 shows as "07" and the clamped minimum 5 as "05".
		picker.setFormatter(MAFNumberPicker.TWO_DIGIT_FORMATTER);
		picker.setRange(5, 10);
		picker.setCurrent(7);
		assertEquals(7, picker.getCurrent());
		assertEquals("07", picker.getCurrentFormatted());
		// Out-of-range values clamp: 42 gives the maximum 10, and -3 below gives the minimum 5.
		picker.setCurrent(42);
		assertEquals(10, picker.getCurrent());
		picker.setCurrent(-3);
		assertEquals("05", picker.getCurrentFormatted());

		// Labels follow the range in order, so value 2 in 1..3 shows the second label, "mid".
		picker.setRange(1, 3, new String[] { "low", "mid", "high" });
		picker.setCurrent(2);
		assertEquals("mid", picker.getCurrentFormatted());
		assertFalse(picker.getWrapSelectorWheel());
	}

	@Test
	public void buttonsStepStopAtTheEndsAndNotify() {
		picker.setRange(1, 12);
		// A new range starts on its first value.
		assertEquals(1, picker.getCurrent());
		picker.setCurrent(11);
		tap("Increase value");
		assertEquals(12, picker.getCurrent());
		// At 12 an increase keeps 12, yet the listener still reports "12>12"; likewise "1>1" at
		// the bottom.
		tap("Increase value");
		assertEquals(12, picker.getCurrent());
		picker.setCurrent(1);
		tap("Decrease value");
		assertEquals(1, picker.getCurrent());
		tap("Increase value");
		assertEquals(2, picker.getCurrent());
		assertEquals("[11>12, 12>12, 1>1, 1>2]", changes.toString());
		// a drag the parent takes over (cancel) brings the buttons back
		ArrayList<View> up = new ArrayList<View>();
		picker.findViewsWithText(up, "Increase value", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The view argument is null here. The cancel stands for a parent taking the gesture, and
		// afterwards the increase button found before must be visible.
		picker.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		picker.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(View.VISIBLE, up.get(0).getVisibility());
	}

	@Test
	public void wrappingGoesRoundTheEnds() {
		// Wrapping is switched on before the range is set, and getWrapSelectorWheel then reports
		// true.
		picker.enableWrapping();
		picker.setRange(1, 12);
		assertTrue(picker.getWrapSelectorWheel());
		picker.setCurrent(12);
		tap("Increase value");
		// With wrapping, 12 + 1 gives 1 and 1 - 1 gives 12. The unchanged "12>12" and "1>1"
		// entries from the other test do not appear.
		assertEquals(1, picker.getCurrent());
		tap("Decrease value");
		assertEquals(12, picker.getCurrent());
		tap("Decrease value");
		assertEquals("11", picker.getCurrentFormatted());
		assertEquals("[12>1, 1>12, 12>11]", changes.toString());
	}
}
