package com.sap.maf.tools.formatters;

import android.content.Context;

import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.utilities.logger.MAFLogger;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatter that parses digit strings against a list of patterns and reformats them in a locale
 * style. The pattern list and the mode, style and params fields are static. Every instance and
 * every static call share them, so setup, parsePattern or format(Map) on one instance changes what
 * the next format(Map) on any instance does.
 */
public class MAFDateTimeFormatter implements MAFFormatter {

	public static final String PAT_DATE = "DATE";
	public static final String PAT_D = "D";
	public static final String PAT_DL = "DL";
	public static final String PAT_DLT = "DLT";
	public static final String PAT_DATETIME = "DATETIME";
	public static final String PAT_2UTC = "2UTC";
	public static final String PAT_TIME = "TIME";
	public static final String PAT_AMPM = "AMPM";
	public static final String PAT_24H = "24H";
	public static final String PAT_FULL = "FULL";
	public static final String PAT_LONG = "LONG";
	public static final String PAT_MED = "MED";
	public static final String PAT_SHORT = "SHORT";

	public static final String DATE_PARAMS = "DATE_PARAMS";
	public static final String DATE_MODE = "DATE_MODE";
	public static final String DATE_STYLE = "DATE_STYLE";
	public static final String DATE_MODE_DATE = "0";
	public static final String DATE_MODE_DATETIME = "1";
	public static final String DATE_MODE_TIME = "2";
	public static final String DATE_MODE_TOUTC = "3";
	public static final String DATE_MODE_TO24 = "4";
	public static final String DATE_MODE_TOAMPM = "5";

	public static final String inputStr = "InputString";
	public static final String locale = "Locale";
	public static final String timeZone = "TimeZone";

	/**
	 * Captured once when the class loads. A later change of the device default zone does not reach
	 * parsing or formatToDefaultPattern.
	 */
	private static final TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();
	private static final String DEFAULT_PATTERN = "yyyyMMddHHmmssSSS";
	/**
	 * Patterns are matched to input by length only. Their lengths are 8, 4, 17, 14, 12, 6, 9 and
	 * 6. Two share length 6, so a six-digit input may be read as year-month or as
	 * hour-minute-second, depending on list order.
	 */
	private static final String[] DATE_PATTERNS = new String[] {
			"yyyyMMdd", "HHmm", DEFAULT_PATTERN, "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMM", "HHmmssSSS", "HHmmss" };

	private static final String mLogTag = "MAFDateTimeFormatter";

	private static final String PATTERN_DIGIT = "\\d";

	/**
	 * Order matters because getDateFromString moves each successful pattern to the front. The list
	 * reorders itself with use.
	 */
	private static final LinkedList<String> patterns = new LinkedList<String>();

	/**
	 * Until setup, parsePattern or format(Map) changes them, these give mode 0 (date), style 0
	 * (FULL) and params 1 (input only).
	 */
	private static int mode = 0;
	private static int style = 0;
	private static int params = 1;

	static {
		for (String p : DATE_PATTERNS) {
			patterns.add(p);
		}
	}

	/**
	 * Removes any character from the input which is not a digit
	 *
	 * @param value
	 *            The input date for normalization
	 * @see {@link #PATTERN_DIGIT}
	 * @return The normalized input date as string
	 */
	private static String getNormalizedPattern(String value) {

		MAFLogger.d(mLogTag, "Normalizing pattern");
		StringBuilder sb = new StringBuilder();

		// \d matches only ASCII digits here, so every separator and letter is dropped. Example:
		// "12:30" becomes "1230", which fits HHmm. Input with no digits becomes "" and matches no
		// pattern.
		Matcher m = Pattern.compile(PATTERN_DIGIT).matcher(value);
		while (m.find()) {
			sb.append(m.group());
		}

		return sb.toString();
	}

	/**
	 * Converts String value to Date considering the TimeZone
	 *
	 * @param dateTimeUTC
	 *            string to Date
	 * @param timeZone
	 *            TimeZone to be considered when parsing
	 *
	 * @return Converted Date value or null if the input cannot be parsed
	 */
	private static Date getDateFromString(String dateTimeUTC, TimeZone timeZone) {
		MAFLogger.d(mLogTag, "Parsing fate from string value: " + dateTimeUTC + ", " + timeZone.getDisplayName());
		Date date = null;

		// Separators never matter, only the digit count. Input in the form yyyy-MM-dd HH:mm yields
		// 12 digits and is tried only against yyyyMMddHHmm.
		String normalizedInput = getNormalizedPattern(dateTimeUTC);

		/*
		 * Try to parse on all know patterns of matching length
		 */

		for (int i = 0; i < patterns.size(); i++) {
			String pattern = patterns.get(i);
			try {
				// A SimpleDateFormat is built only for a pattern of matching length, so an
				// unusable pattern aborts only inputs of its own length. A null entry in the list
				// throws NullPointerException here, outside both catches.
				if (pattern.length() == normalizedInput.length()) {
					SimpleDateFormat format = new SimpleDateFormat(pattern);
					// Non-lenient, so out-of-range fields such as month 13 fail instead of rolling
					// over. Patterns with no date fields yield a Date on the epoch day in the
					// given zone.
					format.setLenient(false);
					format.setTimeZone(timeZone);
					date = format.parse(normalizedInput);
					MAFLogger.d(mLogTag, "date parsed with the pattern '" + pattern + "'");

					// Resort patterns to start with a more promising one next
					// time
					patterns.remove(pattern);
					// The first pattern in list order that parses decides, so a later pattern of the
					// same length can't replace date.
					patterns.addFirst(pattern);
					break;
				}
			} catch (ParseException e) {
				// A failed pattern leaves date null.
				MAFLogger.d(mLogTag, "date can not be parsed with the pattern '" + pattern + "' -> go to next one");
			} catch (IllegalArgumentException e) {
				// Should never happen if all pattern strings are spelled
				// right
				MAFLogger.wtf(mLogTag, "Pattern " + pattern + " is not usable in SimpleDateFormat!");
				// Returning null makes every public caller hand back its input unchanged.
				return null;
			}
		}

		// Still null when no pattern has the input's digit count or none of those parses it.
		if (date == null) {
			MAFLogger.e(mLogTag, "date '" + normalizedInput + "' can not be parsed with any known pattern.");
		}

		return date;
	}

	private static String format(Date value, Locale locale, int dateTimeFormatDateAndTime) {
		locale = checkLocale(locale);
		// The date part and the time part share one length style.
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(dateTimeFormatDateAndTime,
				dateTimeFormatDateAndTime, locale);

		return formatWithFormatter(value, locale, dateFormat);
	}

	/**
	 * Formats date value according to input parameters
	 *
	 * @param value
	 *            input date value
	 * @param locale
	 *            locale used to format, if <code>null</code> default locale
	 *            from the device will be used
	 * @param dateTimeFormatDate
	 *            date length style
	 * @return formatted date
	 */
	private static String formatDate(Date value, Locale locale, int dateTimeFormatDate) {
		locale = checkLocale(locale);
		DateFormat dateFormat = SimpleDateFormat.getDateInstance(dateTimeFormatDate, locale);

		return formatWithFormatter(value, locale, dateFormat);

	} // formatDate()

	/**
	 * Formats time value according to input parameters
	 *
	 * @param value
	 *            input time value
	 * @param locale
	 *            locale used to format, if <code>null</code> default locale
	 *            from the device will be used
	 * @param dateTimeFormatTime
	 *            time length style
	 * @return formatted time
	 */
	private static String formatTime(Date value, Locale locale, int dateTimeFormatTime) {
		locale = checkLocale(locale);
		DateFormat dateFormat = SimpleDateFormat.getTimeInstance(dateTimeFormatTime, locale);

		return formatWithFormatter(value, locale, dateFormat);

	} // formatTime()

	/**
	 * Formats time value according to locale, time length style and the device's 12/24-hour setting
	 *
	 * @param value
	 *            input time value
	 * @param locale
	 *            locale used to format, if <code>null</code> default locale
	 *            from the device will be used
	 * @param dateTimeFormatTime
	 *            time length style
	 * @return formatted time
	 */
	private static String formatTimeWithPreference(Date value, Locale locale, int dateTimeFormatTime, Context context) {
		locale = checkLocale(locale);
		String hour = android.text.format.DateFormat.is24HourFormat(context) ? "H" : "h";

		DateFormat dateFormat = DateFormat.getTimeInstance(dateTimeFormatTime, locale);
		// Where the locale's pattern for the style uses the other hour cycle than the device's
		// 12/24-hour setting, the locale's best pattern for the same fields with that hour is used.
		String pattern = ((SimpleDateFormat) dateFormat).toPattern().replaceAll("'[^']*'", "");
		if (!pattern.contains(hour)) {
			dateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale,
					pattern.replaceAll("[hHkK]", hour)), locale);
		}

		return formatWithFormatter(value, locale, dateFormat);

	}

	/**
	 * Returns input locale, if <code>null</code> returns default locale (must
	 * be set on device)
	 *
	 * @param locale
	 * @return locale
	 */
	private static Locale checkLocale(Locale locale) {
		if (locale == null) {
			MAFLogger.w(mLogTag, "Locale is null, using default locale");
			// The public overloads without a locale always pass null and end up here, logging a
			// warning on each call.
			locale = Locale.getDefault();
		}

		return locale;
	}

	/**
	 * Formats input date-time value according to locale and given formatter
	 *
	 * @param value
	 * @param locale
	 * @param dateFormat
	 * @return formatted date and time string
	 */
	private static String formatWithFormatter(Date value, Locale locale, DateFormat dateFormat) {
		String result = null;

		if (value == null) {
			MAFLogger.w(mLogTag, "Date or Time is null");
			return null;
		}

		if (dateFormat == null) {
			throw new InvalidParameterException("DateFormat parameter must not be null!");
		}

		// locale must be non-null here. Every caller passes it through checkLocale first.
		MAFLogger.d(mLogTag, "format " + value.toString() + "," + locale.getCountry());
		try {
			SimpleDateFormat simpleFormat = (SimpleDateFormat) dateFormat;
		} catch (ClassCastException ce) {
		}

		result = dateFormat.format(value);

		return result;
	}

	/**
	 * Format date time like concern patterns, default pattern: {@link #DEFAULT_PATTERN}
	 *
	 * @return the formatted date
	 */
	private static String formatToDefaultPattern(Date date) {
		MAFLogger.d(mLogTag, "formatting with default patter");
		SimpleDateFormat df = new SimpleDateFormat(DEFAULT_PATTERN);
		// Output is in the zone captured at class load. It is 17 digits in the form
		// yyyyMMddHHmmssSSS, so it parses back through DEFAULT_PATTERN by length.
		df.setTimeZone(DEFAULT_TIMEZONE);
		return df.format(date);
	}

	/**
	 * Parses the given date time string with the default locale's date-time
	 * styles.
	 *
	 * @param dateTime
	 *            date value as string
	 * @return parsed date or null if no style fits
	 */
	private static Date convertToUTC(String dateTime) {
		Date date = null;
		// Parsed with the default locale and the current default zone. Each style applies to both
		// date and time, so the input must carry both parts.
		int[] dateStyles = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };

		// The loop does not stop on success. Every style is tried, a failure keeps the last good
		// date, and a later style that parses wins.
		for (int i = 0; i < dateStyles.length; i++) {
			DateFormat df = SimpleDateFormat.getDateTimeInstance(dateStyles[i], dateStyles[i]);
			df.setLenient(false);
			try {
				date = df.parse(dateTime);
			} catch (ParseException ex) {
				MAFLogger.w(mLogTag, ex.getMessage());
			}
		}

		return date;
	}

	/**
	 * Checks if parameter dateTime is null or empty
	 *
	 * @param dateTime
	 *            string holding date, time or date-time information
	 */
	private static void checkInputDateTime(String dateTime) {
		// Whitespace-only input counts as empty. Other input passes on untrimmed.
		if (dateTime == null || dateTime.trim().length() == 0) {
			MAFLogger.e(mLogTag, "Parameter dateTime cannot be null or empty");
			throw new IllegalArgumentException("Parameter dateTime cannot be null or empty");
		}
	}

	/**
	 * Checks if parameter dateStyle has invalid value
	 *
	 * @param dateStyle
	 *            int value representing style in which date should be formatted
	 */
	private static void checkInputDateStyle(int dateStyle) {
		// Accepts the DateFormat values FULL 0, LONG 1, MEDIUM 2 and SHORT 3. These are the same
		// numbers parsePattern writes as DATE_STYLE.
		if (SimpleDateFormat.FULL != dateStyle && SimpleDateFormat.LONG != dateStyle
				&& SimpleDateFormat.MEDIUM != dateStyle && SimpleDateFormat.SHORT != dateStyle) {
			MAFLogger.e(mLogTag, "Invalid dateStyle parameter");
			throw new IllegalArgumentException("Invalid dateStyle parameter");
		}
	}

	/**
	 * Checks if parameter locale is null
	 *
	 * @param locale
	 *            used to format time. Locale holds informations about country
	 *            and language
	 */
	private static void checkInputLocale(Locale locale) {
		if (locale == null) {
			MAFLogger.e(mLogTag, "Parameter locale cannot be null");
			throw new IllegalArgumentException("Parameter locale cannot be null");
		}
	}

	/**
	 * Checks if parameter timeZone is null
	 *
	 * @param timeZone
	 */
	private static void checkInputTimeZone(TimeZone timeZone) {
		if (timeZone == null) {
			MAFLogger.e(mLogTag, "Parameter timeZone cannot be null");
			throw new IllegalArgumentException("Parameter timeZone cannot be null");
		}
	}

	/**
	 * Formats UTC date+time value string in specified style of date-time using
	 * default locale and the default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing date and time value
	 * @param dateTimeFormat
	 *            length style of date-time
	 *
	 * @return formatted date+time string
	 */
	public static String formatDateTime(String dateTimeUTC, int dateTimeFormat) {
		// Bad arguments throw before parsing. A parse failure instead returns the input unchanged,
		// so the result is either formatted text or the original string.
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);

		String result = null;
		TimeZone timeZone = DEFAULT_TIMEZONE;

		Date date = getDateFromString(dateTimeUTC, timeZone);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			// A null locale falls back to the device default in checkLocale.
			result = format(date, null, dateTimeFormat);
		}

		return result;
	}

	/**
	 * Formats UTC date+time value string in specified style of date-time using
	 * given locale and timeZone.
	 *
	 * @param dateTimeUTC
	 *            string representing date and time value
	 * @param locale
	 *            used for Strings as 'AM', 'PM' on devices with time view
	 *            preference set to 12hrs
	 * @param tz
	 *            use {@link TimeZone#getTimeZone(java.lang.String)} to get
	 *            timeZone
	 * @param dateTimeFormat
	 *            length style of date-time
	 *
	 * @return formatted date+time string
	 */
	public static String formatDateTime(String dateTimeUTC, Locale locale, TimeZone tz, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);
		checkInputLocale(locale);
		checkInputTimeZone(tz);

		String result = null;

		// The digits are read in tz, but the formatter built in format keeps the current default
		// zone. The output therefore shows the same instant in device time.
		Date date = getDateFromString(dateTimeUTC, tz);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = format(date, locale, dateTimeFormat);
		}

		return result;

	} // formatDateTime()

	/**
	 * Formats UTC date+time value string in specified style of date-time using
	 * given locale and the default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing date and time value
	 * @param locale
	 *            used for Strings as 'AM', 'PM' on devices with time view
	 *            preference set to 12hrs
	 * @param dateTimeFormat
	 *            length style of date-time
	 *
	 * @return formatted date+time string
	 */
	public static String formatDateTime(String dateTimeUTC, Locale locale, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);
		checkInputLocale(locale);

		String result = null;

		Date date = getDateFromString(dateTimeUTC, DEFAULT_TIMEZONE);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = format(date, locale, dateTimeFormat);
		}

		return result;

	} // formatDateTime()

	/**
	 * Formats UTC date value string based on default locale and specified date
	 * length style and the default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing date value
	 * @param dateTimeFormat
	 *            length style of date
	 *
	 * @return formatted date
	 */
	public static String formatDate(String dateTimeUTC, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);

		String result = null;
		TimeZone timeZone = DEFAULT_TIMEZONE;

		Date date = getDateFromString(dateTimeUTC, timeZone);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = formatDate(date, null, dateTimeFormat);
		}

		return result;
	}

	/**
	 * Formats UTC date value string based on given locale and specified date
	 * length style and timeZone.
	 *
	 * @param dateTimeUTC
	 *            string representing date value
	 * @param locale
	 *            used to format date
	 * @param tz
	 *            use {@link TimeZone#getTimeZone(java.lang.String)} to get
	 *            timeZone
	 * @param dateTimeFormat
	 *            length style of date
	 *
	 * @return formatted date
	 */
	public static String formatDate(String dateTimeUTC, Locale locale, TimeZone tz, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);
		checkInputLocale(locale);
		checkInputTimeZone(tz);
		String result = null;

		Date date = getDateFromString(dateTimeUTC, tz);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = formatDate(date, locale, dateTimeFormat);
		}

		return result;

	} // formatDate()

	/**
	 * Formats UTC date value string based on given locale and specified date
	 * length style and the default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing date value
	 * @param locale
	 *            used to format date
	 * @param dateTimeFormat
	 *            length style of date
	 *
	 * @return formatted date
	 */
	public static String formatDate(String dateTimeUTC, Locale locale, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);
		checkInputLocale(locale);

		String result = null;

		Date date = getDateFromString(dateTimeUTC, DEFAULT_TIMEZONE);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = formatDate(date, locale, dateTimeFormat);
		}

		return result;

	} // formatDate()

	/**
	 * Formats UTC time value string based on default locale and specified time
	 * length style and the default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing time value
	 * @param dateTimeFormat
	 *            length style of time
	 *
	 * @return formatted time
	 */
	public static String formatTime(String dateTimeUTC, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);

		String result = null;
		TimeZone timeZone = DEFAULT_TIMEZONE;

		Date date = getDateFromString(dateTimeUTC, timeZone);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = formatTime(date, null, dateTimeFormat);
		}

		return result;

	} // formatTime()

	/**
	 * Formats UTC time value string based on given locale and specified time
	 * length style and time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing time value
	 * @param locale
	 *            used to format time
	 * @param timeZone
	 *            use {@link TimeZone#getTimeZone(java.lang.String)} to get
	 *            timeZone
	 * @param dateTimeFormat
	 *            length style of time
	 *
	 * @return formatted time
	 */
	public static String formatTime(String dateTimeUTC, Locale locale, TimeZone timeZone, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);
		checkInputLocale(locale);
		checkInputTimeZone(timeZone);

		String result = null;

		Date date = getDateFromString(dateTimeUTC, timeZone);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = formatTime(date, locale, dateTimeFormat);
		}

		return result;

	} // formatTime()

	/**
	 * Formats UTC time value string based on given locale and specified time
	 * length style and the default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing time value
	 * @param locale
	 *            used to format time
	 * @param dateTimeFormat
	 *            length style of time
	 *
	 * @return formatted time
	 */
	public static String formatTime(String dateTimeUTC, Locale locale, int dateTimeFormat) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);
		checkInputLocale(locale);

		String result = null;

		Date date = getDateFromString(dateTimeUTC, DEFAULT_TIMEZONE);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = formatTime(date, locale, dateTimeFormat);
		}

		return result;

	} // formatTime()

	/**
	 * Formats UTC time value string based on given locale and length style
	 * and the default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing time value
	 * @param locale
	 *            used to format time
	 * @param dateTimeFormat
	 *            length style of time
	 *
	 * @return formatted time
	 */
	public static String formatTime(String dateTimeUTC, Locale locale, int dateTimeFormat, Context context) {
		checkInputDateTime(dateTimeUTC);
		checkInputDateStyle(dateTimeFormat);
		checkInputLocale(locale);

		String result = null;

		Date date = getDateFromString(dateTimeUTC, DEFAULT_TIMEZONE);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			result = formatTimeWithPreference(date, locale, dateTimeFormat, context);
		}

		return result;

	} // formatTime()

	/**
	 * Formats UTC time value string to 24hrs based H:mm format using the
	 * default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing time value
	 * @return formatted time
	 */
	public static String formatTime24(String dateTimeUTC) {
		return formatTimeSimple(dateTimeUTC, "H:mm");
	}

	/**
	 * Formats UTC time value string to 12hrs based h:mm a format using the
	 * default time zone.
	 *
	 * @param dateTimeUTC
	 *            string representing time value
	 * @return formatted time
	 */
	public static String formatTimeAMPM(String dateTimeUTC) {
		return formatTimeSimple(dateTimeUTC, "h:mm a");
	}

	/**
	 * Formats time with simple formats H:mm and h:mm a
	 *
	 * @param dateTimeUTC
	 *            string representing time value
	 * @param pattern
	 *            which format use: H:mm or h:mm a
	 * @return formatted time
	 */
	private static String formatTimeSimple(String dateTimeUTC, String pattern) {
		checkInputDateTime(dateTimeUTC);

		String result = null;
		Date date = getDateFromString(dateTimeUTC, DEFAULT_TIMEZONE);

		if (date == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			return dateTimeUTC;
		} else {
			// Formats in the default locale and the current default zone, while parsing used
			// DEFAULT_TIMEZONE. The text of the 'a' marker follows the default locale.
			DateFormat dateFormat = new SimpleDateFormat(pattern);
			result = dateFormat.format(date);
		}

		return result;
	}

	/**
	 * Converts given date time to the default pattern {@link #DEFAULT_PATTERN}.
	 *
	 * @param dateTime
	 *            date value as string
	 *
	 * @return converted date, or the input if it cannot be parsed
	 */
	public static String convertDateTimeToUTC(String dateTime) {
		// Unlike the format methods, this parses with locale styles, not the digit patterns.
		checkInputDateTime(dateTime);

		String result = null;

		Date date = convertToUTC(dateTime);
		if (date == null) {
			return dateTime;
		}
		result = formatToDefaultPattern(date);

		return result;

	} // convertDateTimeToUTC()

	/**
	 * Adds format pattern
	 *
	 * @param formatPattern
	 */
	public void addFormatPattern(String formatPattern) {
		// The new pattern goes to the front and is tried first for inputs of its length. The list
		// is static, so the change applies to every instance. Duplicates are kept.
		patterns.addFirst(formatPattern);
	}

	/**
	 * Replaces the known format patterns
	 *
	 * @param formatPatterns
	 */
	public void setFormatPatterns(Collection<String> formatPatterns) {
		// After clear, a null collection throws from addAll and leaves the list empty. An empty
		// list makes every parse fail, so the format methods return their input.
		patterns.clear();
		patterns.addAll(formatPatterns);
	}

	/**
	 * Add pre defined date patterns from {@link #DATE_PATTERNS} Clears {@link #patterns} before
	 */
	public static void resetFormatPatterns() {
		// Restores the original order and discards any reordering from successful parses.
		patterns.clear();
		for (String aDATE_PATTERNS : DATE_PATTERNS) {
			patterns.add(aDATE_PATTERNS);
		}
	}

	@Override
	public void setup(Map<String, String> args) {

		// All three keys are required together. Each parseInt throws NumberFormatException on
		// non-numeric text, and style is already stored if a later key fails. Values are not range
		// checked here, so a bad mode or params only fails in format(Map). A null args throws
		// NullPointerException.
		if (args.containsKey(DATE_STYLE) && args.containsKey(DATE_MODE) && args.containsKey(DATE_PARAMS)) {
			style = Integer.parseInt(args.get(DATE_STYLE));
			mode = Integer.parseInt(args.get(DATE_MODE));
			params = Integer.parseInt(args.get(DATE_PARAMS));
		} else {
			throw new IllegalArgumentException("Parameter list is not complete");
		}

	}

	@Override
	public String format(Map<String, String> args) {
		String result = null;
		boolean settingExists = false;

		// If there is no setting for DATE_STYLE, DATE_MODE and DATE_PARAMS
		// then arguments from #parsePattern() are used
		if (args.containsKey(DATE_STYLE) && args.containsKey(DATE_MODE) && args.containsKey(DATE_PARAMS)) {
			// Values given here are stored in the static fields and persist for later calls that
			// omit them.
			settingExists = true;
		}

		if (settingExists) {
			style = Integer.parseInt(args.get(DATE_STYLE));
			mode = Integer.parseInt(args.get(DATE_MODE));
			params = Integer.parseInt(args.get(DATE_PARAMS));
		}

		// Modes match the DATE_MODE_* values. Modes 0 to 2 choose an overload by params: 1 uses
		// the input only, 2 adds Locale, and 3 adds Locale and TimeZone. Modes 3 to 5 ignore style
		// and params.
		switch (mode) {
		case 0:
			switch (params) {
			case 1:
				result = formatDate(args.get(inputStr), style);
				break;
			case 2:
				// args must hold a Locale entry, since new Locale(null) throws
				// NullPointerException.
				result = formatDate(args.get(inputStr), new Locale(args.get(locale)), style);
				break;
			case 3:
				// An unknown zone ID gives GMT from TimeZone.getTimeZone instead of an error.
				result = formatDate(args.get(inputStr), new Locale(args.get(locale)), TimeZone.getTimeZone(args
						.get(timeZone)), style);
				break;
			default:
				throw new IllegalArgumentException("Parameter setting is wrong.");
			}
			break;
		case 1:

			switch (params) {
			case 1:
				result = formatDateTime(args.get(inputStr), style);
				break;
			case 2:
				result = formatDateTime(args.get(inputStr), new Locale(args.get(locale)), style);
				break;
			case 3:
				result = formatDateTime(args.get(inputStr), new Locale(args.get(locale)), TimeZone.getTimeZone(args
						.get(timeZone)), style);
				break;
			default:
				throw new IllegalArgumentException("Parameter setting is wrong.");
			}
			break;
		case 2:
			switch (params) {
			case 1:
				result = formatTime(args.get(inputStr), style);
				break;
			case 2:
				result = formatTime(args.get(inputStr), new Locale(args.get(locale)), style);
				break;
			case 3:
				result = formatTime(args.get(inputStr), new Locale(args.get(locale)), TimeZone.getTimeZone(args
						.get(timeZone)), style);
				break;
			default:
				throw new IllegalArgumentException("Parameter setting is wrong.");
			}
			break;
		case 3:
			result = convertDateTimeToUTC(args.get(inputStr));
			break;
		case 4:
			result = formatTime24(args.get(inputStr));
			break;
		case 5:
			result = formatTimeAMPM(args.get(inputStr));
			break;
		default:
			throw new IllegalArgumentException("Styling mode is not supported");
		}

		return result;
	}

	@Override
	public void parsePattern(Object pattern) {
		if (!(pattern instanceof String)) {
			throw new IllegalArgumentException("String parameter required for parsing");
		}

		// split drops trailing empty strings, so "DATE/D/" has only two parts. The DATE, DATETIME
		// and TIME branches read index 1 and 2 without a length check and throw
		// ArrayIndexOutOfBoundsException on fewer than three parts.
		String[] splittedPattern = ((String) pattern).split("/");
		Map<String, String> args = new HashMap<String, String>();

		// Each segment is matched ignoring case. Example: "datetime/dl/med" gives style 2
		// (MEDIUM), mode 1 and params 2, so format(Map) reads InputString and Locale.
		if (splittedPattern[0].equalsIgnoreCase(PAT_DATE)) { // DATE/...
			if (splittedPattern[1].equalsIgnoreCase(PAT_D)) { // DATE/D/...
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // DATE/D/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "1");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "1");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "1");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "1");
				}
			} else if (splittedPattern[1].equalsIgnoreCase(PAT_DL)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // DATE/DL/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "2");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "2");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "2");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "2");
				}
			} else if (splittedPattern[1].equalsIgnoreCase(PAT_DLT)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // DATE/DLT/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "3");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "3");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "3");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "0");
					args.put(DATE_PARAMS, "3");
				}
			}
		}

		else if (splittedPattern[0].equalsIgnoreCase(PAT_DATETIME)) {
			if (splittedPattern[1].equalsIgnoreCase(PAT_D)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // DATETIME/D/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "1");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "1");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "1");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "1");
				}
			} else if (splittedPattern[1].equalsIgnoreCase(PAT_DL)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // DATETIME/DL/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "2");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "2");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "2");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "2");
				}
			} else if (splittedPattern[1].equalsIgnoreCase(PAT_DLT)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // DATETIME/DLT/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "3");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "3");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "3");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "1");
					args.put(DATE_PARAMS, "3");
				}
			}
		} else if (splittedPattern[0].equalsIgnoreCase(PAT_TIME)) {
			if (splittedPattern[1].equalsIgnoreCase(PAT_D)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // TIME/D/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "1");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "1");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "1");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "1");
				}
			} else if (splittedPattern[1].equalsIgnoreCase(PAT_DL)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // TIME/DL/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "2");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "2");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "2");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "2");
				}
			} else if (splittedPattern[1].equalsIgnoreCase(PAT_DLT)) {
				if (splittedPattern[2].equalsIgnoreCase(PAT_FULL)) { // TIME/DLT/FULL
					args.put(DATE_STYLE, "0");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "3");

				} else if (splittedPattern[2].equalsIgnoreCase(PAT_LONG)) {
					args.put(DATE_STYLE, "1");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "3");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_MED)) {
					args.put(DATE_STYLE, "2");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "3");
				} else if (splittedPattern[2].equalsIgnoreCase(PAT_SHORT)) {
					args.put(DATE_STYLE, "3");
					args.put(DATE_MODE, "2");
					args.put(DATE_PARAMS, "3");
				}
			}
		} else if (splittedPattern[0].equalsIgnoreCase(PAT_2UTC)) { // 2UTC/
			// Style is set only so that setup finds all three keys. Modes 3 to 5 do not read it.
			args.put(DATE_STYLE, "1");
			args.put(DATE_MODE, "3");
			args.put(DATE_PARAMS, "1");
		} else if (splittedPattern[0].equalsIgnoreCase(PAT_24H)) { // 24H/
			args.put(DATE_STYLE, "1");
			args.put(DATE_MODE, "4");
			args.put(DATE_PARAMS, "1");
		} else if (splittedPattern[0].equalsIgnoreCase(PAT_AMPM)) { // AMPM/
			args.put(DATE_STYLE, "1");
			args.put(DATE_MODE, "5");
			args.put(DATE_PARAMS, "1");
		}
		// An unrecognized segment leaves args empty, and setup then throws
		// IllegalArgumentException before changing any field.
		this.setup(args);
	}

}
