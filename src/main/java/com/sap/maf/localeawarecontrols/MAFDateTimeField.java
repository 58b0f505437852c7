package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;
import com.sap.maf.uicontrols.view.MAFTextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Compound control: a title row above a row holding the date button, a spacer and the time button.
 * It registers itself as the click target of both buttons and as the result listener of both
 * picker dialogs.
 */
public class MAFDateTimeField extends LinearLayout implements View.OnClickListener, MAFDatePickerDialog.OnDateSetListener,
		MAFTimePickerDialog.OnTimeSetListener {

	private static final String LAYOUT_DURATION = "duration"; 
	private static final String LAYOUT_TEXT = "text"; 
	
	/** 
	 * interface implemented by the users of the MAFDateTimeField control that gives a notification
	 * when the user changes the date and/or time.
	 */
	public interface OnValueSetListener {
		/**
		 * Called when the user has changed date and/or time. As soon as he/she selects date and time from the the Date and Time picker dialogs.
		 * The listener is notified with the values after formatting them according to the format of the MAFDateTimeField.
		 * 
		 * @param dateValue
		 *            the new date value
		 * @param timeValue
		 *            the new time value
		 */
		void onValueSet(String dateValue, String timeValue);
	}
	
	/**
	 * Implemented by users of the MAFDateTimeField control which gives a notification
	 * when the user abandons the changes in the picker.
	 * @deprecated Use {@link #OnValueSetListener} instead
	 */
	@Deprecated 
	public interface OnValueSet extends OnValueSetListener{
	}
	
	public static final int ID_DATEFIELD = 160;
	public static final int ID_TIMEFIELD = 161;
    protected final Context mContext;
    protected String mFlavor;
    
	final protected MAFSpinnerButton dateField;
	protected final MAFSpinnerButton timeField;
	private final float density;
	private LinearLayout spacer;	
	
	private boolean isDuration = false;
	private String fv = "Default";	
	
	
	/** title of the widget, (set by the user in MAFDateTimeField constructors) */
	private CharSequence mTitle = "";
	

	/** dialog that holds date picker */
	protected MAFDatePickerDialog mDatePickerDialog = null;

	/** dialog that holds time picker */
	protected MAFTimePickerDialog mTimePickerDialog = null;

	
	/** container holding the title of the widget */
	private ViewGroup titleView;

	/** format for date */
	private int mDateFormat = 2;

	/** format for time */
	private int mTimeFormat = 3;	

	/** listener */
	private OnValueSetListener mOnValueSetListener = null;
	
	/** locale */
	protected TimeZone mTimeZone = TimeZone.getDefault();
	protected Locale mLocale = Locale.getDefault();

	/** date and time fields */
	protected int mYear;
	protected int mMonth;
	protected int mDay;
	protected int mHour;
	protected int mMinute;

	
	
	/**
	 * No dialogs are created here, so both pickers stay null and doLayout leaves the date and time
	 * buttons hidden.
	 */
	public MAFDateTimeField(Context context) {
		super(context);
		mContext = context;
		dateField = new MAFSpinnerButton(mContext);
		timeField = new MAFSpinnerButton(mContext);
		density = mContext.getResources().getDisplayMetrics().density;
		doLayout("Default");
	}
	
    public MAFDateTimeField (Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		dateField = new MAFSpinnerButton(mContext);
		timeField = new MAFSpinnerButton(mContext);
		density = mContext.getResources().getDisplayMetrics().density;
		
		if (attrs != null) {
			String flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux",
					"flavor");
			if (flavor != null && flavor.length() > 0) {
				fv = flavor;
			}
			String duration = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux",
					LAYOUT_DURATION);
			// Must be read before initDialogs, because the time picker is built in duration or
			// clock mode from this flag.
			if ((duration != null) && (duration.equalsIgnoreCase("true"))) 
            {
			       isDuration = true;
            }
			String title = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux",
					LAYOUT_TEXT);
			// A title of the form "@group/name" is resolved as a string resource named by the part
			// after the first slash, e.g. "@string/label" looks up "label"; anything else is used
			// as literal text.
			if (title != null && title.startsWith("@")) {
				int slashPos = title.indexOf("/");
				if (slashPos > 0 && title.length() > slashPos + 1) {
					String titleId = title.substring(slashPos + 1);
					int nTitleId = ResourceIdResolver
							.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string,
									titleId);
					title = getResources().getString(nTitleId);
				}
			}
			if (title != null && title.length() > 0)
				mTitle = title;
		}

		initDialogs();
		doLayout(fv);	
	}
    
    /**
     * constructor method for specifying the component with title and dialogs
     * @param context
     */
    public MAFDateTimeField(Context context, CharSequence title,
			MAFDatePickerDialog datePickerDialog,
			MAFTimePickerDialog timePickerDialog) {
		super(context);
		mContext = context;
		dateField = new MAFSpinnerButton(mContext);
		timeField = new MAFSpinnerButton(mContext);
		density = mContext.getResources().getDisplayMetrics().density;
		// Either dialog may be null; the matching button then stays hidden. Given dialogs report
		// back to this field.
		this.mDatePickerDialog = datePickerDialog;
		if (mDatePickerDialog != null) {
			mDatePickerDialog.setOnDateSetListener(this);
		}
		
		this.mTimePickerDialog = timePickerDialog;
		if (mTimePickerDialog != null) {
			mTimePickerDialog.setOnTimeSetListener(this);
		}
		
		this.mTitle =  title;

		doLayout("Default");
	}

    
    public MAFDateTimeField(Context context, String fv, boolean duration) {
		super(context);
		mContext = context;
		if (fv != null && fv.length() > 0)
			this.fv = fv;
		isDuration = duration;
		dateField = new MAFSpinnerButton(mContext);
		timeField = new MAFSpinnerButton(mContext);
		if(duration) {
			dateField.setVisibility(View.GONE);
		}
		density = mContext.getResources().getDisplayMetrics().density;
		initDialogs();
		doLayout(this.fv);
	}

	/**
	 * constructor method for specifying the component with title
	 * 
	 * @param context
	 */
	public MAFDateTimeField(Context context, CharSequence title) {
		// The String overload is chosen, so default dialogs are built; the title is applied
		// afterwards because setTitle needs the title container that doLayout creates.
		this(context, "Default");
		setTitle(title);
	}

	public MAFDateTimeField(Context context, String fv) {
		this(context, fv, false);
	}

	  public MAFDateTimeField(Context context, String fv,
				OnValueSetListener l) {
			this(context, fv);
			mOnValueSetListener = l;
		}
	  
	/**
	 * method used internally for initializing the dialogs of the MAFDateTimeField if no custom pickers are set by the user 
	 */
	protected void initDialogs() {
		// initialize dialog fields with current time/date
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		

		mDatePickerDialog = new MAFDatePickerDialog(mContext);  
		mDatePickerDialog.setOnDateSetListener(this);
		// The date picker offers the current year Y from Y-2 to Y+2.
		mDatePickerDialog.setYearRange(year-2, year+2);
		// Calendar.MONTH is zero-based; this class and its pickers use months 1 to 12, so every
		// month read from Calendar is shifted by one.
		mDatePickerDialog.setCurrentValue(year, month + 1, day);
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		mTimePickerDialog = new MAFTimePickerDialog(mContext, isDuration);	
		mTimePickerDialog.setOnTimeSetListener(this);
		mTimePickerDialog.setCurrentValue(hour, minute);
		
		mDay = day;
		mMonth = month + 1;
		mYear = year;
		mHour = hour;
		mMinute = minute;

	}


	/**
	 * method used internally to create the view of the field
	 *
	 * @param flavor - the flavor of the control
	 */
	protected void doLayout(String flavor) {
		// Set first: setTitle reads mFlavor to pick font size, color and typeface.
		mFlavor = (flavor == null ? "Default" : flavor);
		this.setFocusable(false);	

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setPadding(0, 0, 0, 0);

		titleView = new LinearLayout(mContext);
		titleView.setPadding(scale(5), 0, 0, 0);
		setTitle(mTitle);
		titleView.setFocusable(true);
		this.addView(titleView);
		this.setNextFocusDownId(titleView.getId());

		LinearLayout datetimeLayout = new LinearLayout(mContext);
		dateField.setId(ID_DATEFIELD);
		dateField.setVisibility(View.GONE);
		dateField.setOnClickListener(this);
		dateField.setGravity(Gravity.LEFT);
		dateField.setPadding(dateField.getPaddingLeft(), dateField.getPaddingTop(), dateField.getPaddingRight() + scale(10), dateField.getPaddingBottom());
		LinearLayout.LayoutParams dfParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dfParams.weight = 2f;
		dateField.setLayoutParams(dfParams);
		// The date button shows only when a date picker exists and the field is not a duration;
		// the spacer below follows its visibility.
		if (mDatePickerDialog != null  && !isDuration) {
			dateField.setVisibility(View.VISIBLE);
			// Format code 2 here and 3 for the time below match the defaults of mDateFormat and
			// mTimeFormat.
			dateField.setText(mDatePickerDialog.getCurrentValue(2));
		}
		datetimeLayout.addView(dateField);
		
		spacer = new LinearLayout(mContext);
		LayoutParams spacerParams = new LayoutParams(scale(25), LayoutParams.FILL_PARENT);
		spacer.setLayoutParams(spacerParams);
		datetimeLayout.addView(spacer);
		if (dateField.getVisibility() == View.GONE) {
			spacer.setVisibility(View.GONE);
		}

		timeField.setId(ID_TIMEFIELD);
		timeField.setVisibility(View.GONE);
		timeField.setOnClickListener(this);
		timeField.setGravity(Gravity.LEFT);
		timeField.setLayoutParams(new LayoutParams(scale(140),
				LayoutParams.FILL_PARENT));
		timeField.setPadding(timeField.getPaddingLeft(), timeField.getPaddingTop(), timeField.getPaddingRight() + scale(15), timeField.getPaddingBottom());
		if (mTimePickerDialog != null) {
			timeField.setVisibility(View.VISIBLE);
			// A duration always starts at zero, overriding the current time loaded by initDialogs.
			if(isDuration) {
				timeField.setText("00:00");
				mTimePickerDialog.setCurrentValue(0, 0);
				mHour = 0;
				mMinute = 0;
			}else		
				timeField.setText(mTimePickerDialog.getCurrentValue(3));
         }

		datetimeLayout.addView(timeField);
		this.addView(datetimeLayout);
	}
	
	public OnValueSetListener getOnValueSetListener() {
		return mOnValueSetListener;
	}
	
	@Deprecated
	public void setOnValueSetListener(OnValueSet l) {
		mOnValueSetListener = l;
	}
	
	public void setOnValueSetListener(OnValueSetListener l) {
		mOnValueSetListener = l;
	}

	/**
	 * method for changing the title of the widget
	 * @param title - title
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		// Requires doLayout to have built titleView. The previous title view is discarded and
		// rebuilt with the flavor's styling.
		titleView.removeAllViews();
		MAFTextView titleContent = new MAFTextView(mContext);
		titleContent.setText(mTitle); 
		titleContent.setTextSize(MAFColorPalette.getInstance().getDateTimeField_Title_FontSize(mFlavor));
		titleContent.setTextColor(MAFColorPalette.getInstance().getDateTimeField_Title_FontColor(mFlavor));
		titleContent.setTypeface(MAFColorPalette.getInstance().getDateTimeField_Title_FontType(mFlavor));
		titleView.addView(titleContent);
	}
	
	public void setTitleView(View view) {
		titleView.removeAllViews();
		// The supplied view loses its bottom padding. mTitle is left unchanged.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
		titleView.addView(view);
		
	}

	/**
	 * method used to change the date picker dialog used by MAFDateTimeField
	 * 
	 * @param pickerDialog instance of MAFDatePickerDialog to be used to pick up date
	 * 
	 * @throws IllegalArgumentException if dialog is null
	 */
	public void setDatePickerDialog(MAFDatePickerDialog pickerDialog) {
		if (pickerDialog == null) {
			throw new IllegalArgumentException(
					"Picker dialog must not be null!"); //$NON-NLS-1$
		}
		this.mDatePickerDialog = pickerDialog;
		this.mDatePickerDialog.setOnDateSetListener(this);
		dateField.setVisibility(View.VISIBLE);
		// The button text uses mDateFormat as it is now; changing the format later does not
		// reformat this text.
		dateField.setText(mDatePickerDialog.getCurrentValue(mDateFormat));
	}

	/**
	 * method for obtaining the current custom date picker dialog of this widget
	 * @return dialog used by this widget to get the date
	 */
	public MAFDatePickerDialog getDatePickerDialog() {
		return mDatePickerDialog;
	}
	
	/**
	 * method used to change the time picker dialog used by MAFDateTimeField
	 * 
	 * @param pickerDialog instance of MAFTimePickerDialog to be used to pick up time
	 * 
	 * @throws IllegalArgumentException if dialog is null
	 */
	public void setTimePickerDialog(MAFTimePickerDialog pickerDialog) {
		if (pickerDialog == null) {
			throw new IllegalArgumentException(
					"Picker dialog must not be null!"); //$NON-NLS-1$
		}
		this.mTimePickerDialog = pickerDialog;
		this.mTimePickerDialog.setOnTimeSetListener(this);
		timeField.setVisibility(View.VISIBLE);
		timeField.setText(mTimePickerDialog.getCurrentValue(mTimeFormat));
	}

	/**
	 * method for obtaining the current time picker dialog of this widget
	 * @return dialog used by this widget to get the time
	 */
	public MAFTimePickerDialog getTimePickerDialog() {
		return mTimePickerDialog;
	}
	
	@Override
	public void onClick(View v) {
		// The IDs assigned in doLayout tell the two buttons apart.
		switch (v.getId()) {
		case ID_DATEFIELD:
			mDatePickerDialog.show();
			break;
		case ID_TIMEFIELD:
			mTimePickerDialog.show();
			break;
		}
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		setDateValue(year, month, day);
		// Only picker results notify the listener; setDateValue and setTimeValue called directly
		// stay silent.
		notifyListener();
	}

	/**
	 * Method which sets the date value in the dialogs (when value is selected from those dialogs, or when a user modifies the content of the associated text fields directly editing)
	 * @param year new date year
	 * @param month new date month
	 * @param day  new date day
	 */
	public void setDateValue(int year, int month, int day) {
		// month is 1-based. Requires a date picker, which is updated last so reopening it starts
		// at this value.
		mYear = year;
		mMonth = month;
		mDay = day;
		// Builds the year digits followed by two-digit month and day, e.g. month 3 and day 9
		// append "0309". Locale.US keeps the digits ASCII whatever the default locale is.
		String mDate1=new Integer(year).toString() 
					+ String.format(Locale.US, "%02d", month)
					+ String.format(Locale.US, "%02d", day);
		dateField.setText(MAFDateTimeFormatter.formatDate(mDate1, mDateFormat));
		mDatePickerDialog.setCurrentValue(year, month,day);	
	}
	

	@Override
	public void onTimeSet(int hour, int minute) {
		setTimeValue(hour, minute);
		notifyListener();
	}	
	
	/**
	 * Method which sets the time value in the dialogs (when value is selected from those dialogs, or when a user modifies the content of the associated text fields directly editing)
	 * @param hour new time hour
	 * @param minute new time minute
	 */
	public void setTimeValue(int hour, int minute) {
		mHour = hour;
		mMinute = minute;
		if (hour > 23) {
			if (minute < 10)
				timeField.setText(hour + ":0" + minute);
			else
				timeField.setText(hour + ":" + minute);
		} else {
			// Four-digit HHmm input for the formatter, e.g. 9 h 5 min gives "0905".
			String mTimeString = String.format(Locale.US, "%02d", hour) + String.format(Locale.US, "%02d", minute);
			String mTimeUpdated = "";
			if (is24HourView()) {
				mTimeUpdated = MAFDateTimeFormatter.formatTime24(mTimeString);
			} else {
				String baseTime = MAFDateTimeFormatter.formatTimeAMPM(mTimeString);
                Resources mAndroidRes = mContext.getResources();
				String amString = mAndroidRes.getString(ResourceIdResolver.getResourceId(
						mContext, ResourceIdResolver.ResourceGroupEnum.string, "AM"));
				String pmString = mAndroidRes.getString(ResourceIdResolver.getResourceId(
						mContext, ResourceIdResolver.ResourceGroupEnum.string, "PM"));

				// The formatter emits the default locale's AM/PM markers; they are swapped for the
				// app's "AM" and "PM" string resources.
				DateFormatSymbols dfs = new DateFormatSymbols();
				String origAM = dfs.getAmPmStrings()[0];
				String origPM = dfs.getAmPmStrings()[1];
				mTimeUpdated = baseTime.replace(origAM, amString);
				mTimeUpdated = mTimeUpdated.replace(origPM, pmString);
			}
			timeField.setText(mTimeUpdated);
		}
		
		// Requires a time picker, which is also consulted by is24HourView above.
		mTimePickerDialog.setCurrentValue(hour, minute);
	}
	
	private void notifyListener() {
		if (mOnValueSetListener != null) {
			// The listener receives the displayed, formatted texts, not the numeric fields.
			mOnValueSetListener.onValueSet((String) dateField.getText(),
					(String) timeField.getText());
		}
	}
	
	public int getDateFormat() {
		return mDateFormat;
	}

	public void setDateFormat(int dateFormat) {
		// Affects only later calls to setDateValue and setDatePickerDialog; the current text keeps
		// its old format.
		this.mDateFormat = dateFormat;
	}

	public int getTimeFormat() {
		return mTimeFormat;
	}

	public void setTimeFormat(int timeFormat) {
		this.mTimeFormat = timeFormat;
	}

	/**
	 * Method which changes the visibility of the time field and the spacer located between the date and time field
	 * - time field and spacer are set to View.GONE or View.VISIBLE depending on their current visibility
	 */
    public void toggleTimeField() {
    	// Without a time picker the time button stays hidden. The spacer is shown only while the
    	// time button is visible and the date button is not gone.
    	if (mTimePickerDialog == null) return;
    	timeField.setVisibility((timeField.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    	spacer.setVisibility((timeField.getVisibility() == View.VISIBLE && dateField.getVisibility() != View.GONE) ? View.VISIBLE : View.GONE);
    }

    /**
     * Method which sets the visibility of the time field and the spacer located between the date and time field
     * - time field and spacer are set to View.GONE or View.VISIBLE
     */
    public void setTimeFieldVisibility(int visibility) {
    	// Unlike toggleTimeField this applies even when no time picker exists.
    	spacer.setVisibility(visibility);
    	timeField.setVisibility(visibility);
    }
    
	/**
	 * Method which changes the visibility of the date field and the spacer located between the date and time field
	 * - date field and spacer are set to View.GONE or View.VISIBLE depending on their current visibility
	 */
    public void toggleDateField() {
    	// Without a date picker the date button stays hidden. The spacer is shown only while the
    	// date button is visible and the time button is not gone.
    	if (mDatePickerDialog== null) return;
    	dateField.setVisibility((dateField.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    	spacer.setVisibility((dateField.getVisibility() == View.VISIBLE && timeField.getVisibility() != View.GONE) ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Method which sets the visibility of the date field and the spacer located between the date and time field
     * - date field and spacer are set to View.GONE or View.VISIBLE
     */
    public void setDateFieldVisibility(int visibility) {
    	spacer.setVisibility(visibility);
    	dateField.setVisibility(visibility);
    }

    /**
     * Method which returns whether the time picker dialog is a 24-hour view or not
     * @return  true if the dialog is set to show a 24 hour view, false otherwise
     */
    public final boolean is24HourView() {
    	return mTimePickerDialog.is24HourView();
    }
    
    /**
     * Method which sets whether the time picker dialog is a 24-hour view or not
     * @param enabled true if the dialog is set to show a 24 hour view, false otherwise
     */
    public final void setIs24HourView(boolean enabled) {
    	boolean oldValue = mTimePickerDialog.is24HourView(); 
    	mTimePickerDialog.setIs24HourView(enabled);
    	// The text is rewritten from the picker only when the mode actually changes.
    	if (oldValue != enabled)
    		timeField.setText(mTimePickerDialog.getCurrentValue(3));
    }
    
    /**
	 * Method used to scale a float value to a position in the screen
	 *
	 * @param number value to be scaled
	 * @return the newly computed value
	 */
	protected final int scale(float number) {
		// Values within ±1 map to one pixel (0 maps to 1, not 0) so thin borders and paddings
		// never vanish; other values are multiplied by density and rounded, e.g. 25 at density 1.5
		// gives (int)(37.5 + 0.5) = 38.
		if (Math.abs(number) <= 1.0f)
			return number < 0 ? -1 : 1;
		else
			return (int) (number * density + 0.5f);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passed on to every child so the title, both buttons and the spacer appear disabled
		// together.
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		dateField.setEnabled(enabled);
		spacer.setEnabled(enabled);
		timeField.setEnabled(enabled);
	}

	public final TimeZone getTimeZone() {
		return mTimeZone;
	}

	public final void setTimeZone(TimeZone tz) {
		// Stored only; nothing in this class reads the time zone or locale when formatting.
		mTimeZone = tz;
	}

	public final Locale getLocale() {
		return mLocale;
	}

	public final void setLocale(Locale l) {
		mLocale = l;
	}

    public final int getYear() {
    	return mYear;
    }

    public final int getMonth() {
    	return mMonth;
    }

    public final int getDay() {
    	return mDay;
    }
    
    public final int getHour() {
    	return mHour;
    }

    public final int getMinute() {
    	return mMinute;
    }
}
