package com.sap.maf.tools.formatters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFDateTimeFormatterTest {

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		// UTC as device zone: expected times equal the input times unless an explicit input zone
		// shifts them.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		MAFDateTimeFormatter.resetFormatPatterns();
	}

	@Test
	public void formatsDigitStringsInLocaleStyles() {
		// Separators are accepted: 2024-03-05 reads like 20240305.
		assertEquals("Tuesday, March 5, 2024", MAFDateTimeFormatter.formatDate("2024-03-05", Locale.US, DateFormat.FULL));
		assertEquals("March 5, 2024", MAFDateTimeFormatter.formatDate("20240305", Locale.US, DateFormat.LONG));
		// Without a locale argument the default locale, US here, is used.
		assertEquals("Mar 5, 2024", MAFDateTimeFormatter.formatDate("20240305", DateFormat.MEDIUM));
		assertEquals("05.03.24", MAFDateTimeFormatter.formatDate("20240305", Locale.GERMANY, DateFormat.SHORT));
		assertEquals("2:30 PM", MAFDateTimeFormatter.formatTime("14:30", Locale.US, DateFormat.SHORT));
		// Four digits read as HHmm; German MEDIUM adds the seconds.
		assertEquals("14:30:00", MAFDateTimeFormatter.formatTime("1430", Locale.GERMANY, DateFormat.MEDIUM));
		// six digits: the first pattern of that length that parses (year-month) decides
		assertEquals("Mar 1, 2024", MAFDateTimeFormatter.formatDate("202403", Locale.US, DateFormat.MEDIUM));
		assertEquals("Mar 5, 2024, 2:30:15 PM", MAFDateTimeFormatter.formatDateTime("20240305143015", Locale.US, DateFormat.MEDIUM));
		// read in the given zone, shown in the device zone (UTC here)
		assertEquals("12:30 PM",
				MAFDateTimeFormatter.formatTime("1430", Locale.US, TimeZone.getTimeZone("GMT+02:00"), DateFormat.SHORT));
		// formatTime24 prints the hour without its leading zero: 0905 gives 9:05.
		assertEquals("9:05", MAFDateTimeFormatter.formatTime24("0905"));
		assertEquals("2:30 PM", MAFDateTimeFormatter.formatTimeAMPM("1430"));
		// Hour 0 in 12-hour form reads 12: 0005 gives 12:05 AM.
		assertEquals("12:05 AM", MAFDateTimeFormatter.formatTimeAMPM("0005"));
		// Reads a US short date-time in the default locale and zone and writes it as year, month,
		// day, hours, minutes, seconds and milliseconds in 17 digits, the milliseconds being zero.
		assertEquals("20240305143000000", MAFDateTimeFormatter.convertDateTimeToUTC("3/5/24, 2:30 PM"));
	}

	@Test
	public void timeWithAContextFollowsTheDevice12Or24HourSetting() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSettings.set24HourTimeFormat(true);
		assertEquals("14:30", MAFDateTimeFormatter.formatTime("1430", Locale.US, DateFormat.SHORT, context));
		assertEquals("14:30:00", MAFDateTimeFormatter.formatTime("1430", Locale.US, DateFormat.MEDIUM, context));
		ShadowSettings.set24HourTimeFormat(false);
		assertEquals("2:30 PM", MAFDateTimeFormatter.formatTime("1430", Locale.US, DateFormat.SHORT, context));
		// the locale's own 12-hour pattern, with its narrow space before the marker
		assertEquals("2:30:00\u202fPM", MAFDateTimeFormatter.formatTime("1430", Locale.GERMANY, DateFormat.MEDIUM, context));
	}

	@Test
	public void inputMatchingNoPatternComesBackUnchanged() {
		// Seven digits match no pattern, and month 13 is not rolled into January, so both inputs
		// come back as given.
		assertEquals("2024035", MAFDateTimeFormatter.formatDate("2024035", DateFormat.SHORT));
		assertEquals("20241305", MAFDateTimeFormatter.formatDate("20241305", Locale.US, DateFormat.SHORT));
		// Hour 25 with minute 61 also comes back unchanged.
		assertEquals("2561", MAFDateTimeFormatter.formatTime24("2561"));
		assertEquals("next Tuesday", MAFDateTimeFormatter.convertDateTimeToUTC("next Tuesday"));
		try {
			// Style 7 lies outside DateFormat's styles 0 (FULL) to 3 (SHORT) and is refused rather
			// than passed through.
			MAFDateTimeFormatter.formatDate("20240305", 7);
			fail("style 7 accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void parsePatternSetupAndFormatMap() {
		MAFDateTimeFormatter f = new MAFDateTimeFormatter();
		Map<String, String> args = new HashMap<String, String>();
		args.put(MAFDateTimeFormatter.inputStr, "20240305");
		args.put(MAFDateTimeFormatter.locale, "de");
		// A lowercase pattern name is accepted, and the locale entry de selects German month
		// names.
		f.parsePattern("date/dl/long");
		assertEquals("5. März 2024", f.format(args));

		args.put(MAFDateTimeFormatter.inputStr, "202403051430");
		// With GMT+01:00 as input zone, 14:30 shows as 13:30 in the UTC default zone.
		args.put(MAFDateTimeFormatter.timeZone, "GMT+01:00");
		f.parsePattern("DATETIME/DLT/SHORT");
		assertEquals("05.03.24, 13:30", f.format(args));

		args.put(MAFDateTimeFormatter.inputStr, "1405");
		// The GMT+01:00 entry stays in the map, yet 1405 prints as 2:05 PM, so these two modes
		// show the time unshifted.
		f.parsePattern("AMPM");
		assertEquals("2:05 PM", f.format(args));
		f.parsePattern("24H");
		assertEquals("14:05", f.format(args));

		Map<String, String> setup = new HashMap<String, String>();
		// Style 3 (SHORT) in time mode with parameter 1 gives the same output for 1405 as the AMPM
		// pattern.
		setup.put(MAFDateTimeFormatter.DATE_STYLE, "3");
		setup.put(MAFDateTimeFormatter.DATE_MODE, MAFDateTimeFormatter.DATE_MODE_TIME);
		setup.put(MAFDateTimeFormatter.DATE_PARAMS, "1");
		f.setup(setup);
		assertEquals("2:05 PM", f.format(args));

		try {
			// An unknown pattern name is refused with IllegalArgumentException.
			f.parsePattern("WEEKDAY");
			fail("unknown pattern accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
