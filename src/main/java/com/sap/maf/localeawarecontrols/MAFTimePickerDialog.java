package com.sap.maf.localeawarecontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.uicontrols.view.MAFNumberPicker;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Dialog with an hour and a minute picker. A clock offers hours 0 to 23, labelled in 24-hour or
 * AM/PM form; a duration offers 0 to 99 hours. OK reports hour and minute to the
 * OnTimeSetListener.
 */
public class MAFTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(int hour, int minute);
	}

	private static final int MAX_DURATION_HOURS = 99;

	private final boolean mDuration;
	private final MAFNumberPicker mHourPicker;
	private final MAFNumberPicker mMinutePicker;
	private boolean m24HourView;
	private OnTimeSetListener mListener;

	public MAFTimePickerDialog(Context context, boolean isDuration) {
		super(context);
		mDuration = isDuration;
		m24HourView = isDuration || DateFormat.is24HourFormat(context);
		mHourPicker = new MAFNumberPicker(context);
		mMinutePicker = new MAFNumberPicker(context);
		mMinutePicker.setFormatter(MAFNumberPicker.TWO_DIGIT_FORMATTER);
		mMinutePicker.setRange(0, 59);
		setHourRange();

		LinearLayout row = new LinearLayout(context);
		row.addView(mHourPicker);
		row.addView(mMinutePicker);
		setView(row);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	private void setHourRange() {
		if (mDuration) {
			mHourPicker.setRange(0, MAX_DURATION_HOURS);
			return;
		}
		String[] labels = new String[24];
		String[] ampm = new DateFormatSymbols().getAmPmStrings();
		for (int h = 0; h < 24; h++) {
			labels[h] = m24HourView ? String.format(Locale.US, "%02d", h) : (h % 12 == 0 ? 12 : h % 12) + " " + ampm[h / 12];
		}
		mHourPicker.setRange(0, 23, labels);
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		mListener = listener;
	}

	public void setCurrentValue(int hour, int minute) {
		mHourPicker.setCurrent(hour);
		mMinutePicker.setCurrent(minute);
	}

	public boolean is24HourView() {
		return m24HourView;
	}

	/** Relabels the hours; the picked time stays. */
	public void setIs24HourView(boolean enabled) {
		if (mDuration || enabled == m24HourView) {
			return;
		}
		int hour = mHourPicker.getCurrent();
		m24HourView = enabled;
		setHourRange();
		mHourPicker.setCurrent(hour);
	}

	/**
	 * @return the picked time: a duration as "h:mm", a clock time as "H:mm" in 24-hour view,
	 *         otherwise in the default locale's DateFormat style (FULL 0 to SHORT 3)
	 */
	public String getCurrentValue(int format) {
		int hour = mHourPicker.getCurrent();
		int minute = mMinutePicker.getCurrent();
		if (mDuration) {
			return String.format(Locale.US, "%d:%02d", hour, minute);
		}
		String hhmm = String.format(Locale.US, "%02d%02d", hour, minute);
		return m24HourView ? MAFDateTimeFormatter.formatTime24(hhmm) : MAFDateTimeFormatter.formatTime(hhmm, format);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int hour = mHourPicker.getCurrent();
		int minute = mMinutePicker.getCurrent();
		setCurrentValue(hour, minute);
		if (mListener != null) {
			mListener.onTimeSet(hour, minute);
		}
	}
}
