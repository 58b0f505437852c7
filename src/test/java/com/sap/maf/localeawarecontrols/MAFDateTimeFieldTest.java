/*
 * Exercises `MAFDateTimeField` inside a bare Robolectric activity. Its date and time buttons open
 * picker dialogs, and confirming a dialog updates the button text and calls the
 * `OnValueSetListener`; the listener records each call in `values`. `setUp` fixes the default
 * locale and time zone so the formatted strings are predictable. Each test sets its own locale,
 * and a field created for durations hides the date and shows hours beyond 23.
 */
package com.sap.maf.localeawarecontrols;

import static com.pelrolio.agentry.standin.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFDateTimeFieldTest {

	private Activity activity;
	private final List<String> values = new ArrayList<String>();
	private final MAFDateTimeField.OnValueSetListener listener = new MAFDateTimeField.OnValueSetListener() {
		@Override
		public void onValueSet(String dateValue, String timeValue) {
			values.add(dateValue + " | " + timeValue);
		}
	};

	@Before
	public void setUp() {
		// The time zone and locale are set before each test because the second test switches the
		// default locale.
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The library looks up its resources by name in this package.
		ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void buttonsOpenDialogsAndSetValuesReachTheFieldAndListener() {
		MAFDateTimeField field = new MAFDateTimeField(activity, "Default", listener);
		activity.setContentView(field);

		field.findViewById(MAFDateTimeField.ID_DATEFIELD).performClick();
		MAFDatePickerDialog dateDialog = (MAFDatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dateDialog.isShowing());
		dateDialog.setYearRange(2023, 2025);
		// The month here is one-based (2 shows as Feb), and day 31 goes past the month's end.
		dateDialog.setCurrentValue(2024, 2, 31);
		dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the queued main-looper work lets the dialog's result reach the field before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// February 31st becomes the month's last day
		assertEquals("Feb 29, 2024", text(field.findViewById(MAFDateTimeField.ID_DATEFIELD)));
		assertEquals(2, field.getMonth());

		field.findViewById(MAFDateTimeField.ID_TIMEFIELD).performClick();
		MAFTimePickerDialog timeDialog = (MAFTimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(timeDialog.isShowing());
		timeDialog.setCurrentValue(14, 5);
		timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2:05 PM", text(field.findViewById(MAFDateTimeField.ID_TIMEFIELD)));
		// The first callback comes from the date dialog, while the time is still the initial one,
		// so only its date part is checked.
		assertTrue(values.get(0), values.get(0).startsWith("Feb 29, 2024 | "));
		assertEquals("Feb 29, 2024 | 2:05 PM", values.get(1));

		// Switching to 24-hour view reformats the time already set, with no new dialog.
		field.setIs24HourView(true);
		assertEquals("14:05", text(field.findViewById(MAFDateTimeField.ID_TIMEFIELD)));
	}

	@Test
	public void valuesFollowTheLocaleAndDurationsShowRawHours() {
		Locale.setDefault(Locale.GERMANY);
		MAFDateTimeField field = new MAFDateTimeField(activity, "Default");
		field.setIs24HourView(true);
		field.setDateValue(2024, 3, 9);
		field.setTimeValue(7, 45);
		assertEquals("09.03.2024", text(field.findViewById(MAFDateTimeField.ID_DATEFIELD)));
		// In the German locale the date is dd.MM.yyyy and the 24-hour hour has no leading zero.
		assertEquals("7:45", text(field.findViewById(MAFDateTimeField.ID_TIMEFIELD)));
		// with both buttons hidden the spacer between them is hidden too
		View spacer = ((ViewGroup) field.findViewById(MAFDateTimeField.ID_DATEFIELD).getParent()).getChildAt(1);
		// Both buttons are toggled off here.
		field.toggleTimeField();
		field.toggleDateField();
		assertEquals(View.GONE, spacer.getVisibility());

		// The third argument makes this a duration field: the date button is hidden and the time
		// starts at 00:00.
		MAFDateTimeField duration = new MAFDateTimeField(activity, "Default", true);
		duration.setOnValueSetListener(listener);
		assertEquals(View.GONE, duration.findViewById(MAFDateTimeField.ID_DATEFIELD).getVisibility());
		assertEquals("00:00", text(duration.findViewById(MAFDateTimeField.ID_TIMEFIELD)));
		assertEquals("0:0", duration.getHour() + ":" + duration.getMinute());
		// 25 hours stays 25 and is not wrapped to the next day.
		duration.onTimeSet(25, 7);
		assertEquals("25:07", text(duration.findViewById(MAFDateTimeField.ID_TIMEFIELD)));
		// `values` is new for this test instance, so this counts only the single `onTimeSet`
		// callback.
		assertEquals(1, values.size());
	}
}
