package com.sap.maf.localeawarecontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.uicontrols.view.MAFNumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dialog with a day, a month and a year picker. OK reports the date (month 1 to 12) to the
 * OnDateSetListener; a day past the month's end is moved to its last day.
 */
public class MAFDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(int year, int month, int day);
	}

	private final MAFNumberPicker mDayPicker;
	private final MAFNumberPicker mMonthPicker;
	private final MAFNumberPicker mYearPicker;
	private OnDateSetListener mListener;

	public MAFDatePickerDialog(Context context) {
		super(context);
		mDayPicker = new MAFNumberPicker(context);
		mDayPicker.setRange(1, 31);
		mMonthPicker = new MAFNumberPicker(context);
		mMonthPicker.setRange(1, 12, Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
		mYearPicker = new MAFNumberPicker(context);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		setYearRange(year - 2, year + 2);
		setCurrentValue(year, 1, 1);

		LinearLayout row = new LinearLayout(context);
		row.addView(mDayPicker);
		row.addView(mMonthPicker);
		row.addView(mYearPicker);
		setView(row);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		mListener = listener;
	}

	/** Sets the years offered, first to last inclusive; call setCurrentValue afterwards. */
	public void setYearRange(int first, int last) {
		mYearPicker.setRange(first, last);
	}

	/** @param month 1 to 12 */
	public void setCurrentValue(int year, int month, int day) {
		mYearPicker.setCurrent(year);
		mMonthPicker.setCurrent(month);
		mDayPicker.setCurrent(day);
	}

	/** @return the picked date in the default locale's DateFormat style (FULL 0 to SHORT 3) */
	public String getCurrentValue(int format) {
		return MAFDateTimeFormatter.formatDate(String.format(Locale.US, "%04d%02d%02d", mYearPicker.getCurrent(),
				mMonthPicker.getCurrent(), mDayPicker.getCurrent()), format);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int year = mYearPicker.getCurrent();
		int month = mMonthPicker.getCurrent();
		int lastDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = Math.min(mDayPicker.getCurrent(), lastDay);
		setCurrentValue(year, month, day);
		if (mListener != null) {
			mListener.onDateSet(year, month, day);
		}
	}
}
