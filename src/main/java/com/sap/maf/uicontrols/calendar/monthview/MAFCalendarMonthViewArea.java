/*
 * Lays out one calendar month as a grid of up to six week rows of seven day tiles, in phone or
 * tablet form, with weekday headers and week-number labels. The owner calls set(year, month) to
 * build a MonthLayout and a week-to-row map; refresh() then loads appointments from the data
 * provider and updateUI() fills each tile with its date and appointment state. A view provider may
 * hand back custom tiles, which are swapped in at the inflated tile's position. Touches,
 * week-label clicks and the select* methods share selected_day, selected_day_tablet, selected_week
 * and selected_row, so one selection replaces another. Colors come from the shared palette keyed
 * by flavor.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/* package */class MAFCalendarMonthViewArea extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Shared palette for every instance; init() fetches the instance again each time it runs.
	 */
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	private int month;
	private int year;
	private MonthLayout monthLayout;
	
	private LinearLayout row1;
	private LinearLayout row2;
	private LinearLayout row3;
	private LinearLayout row4;
	private LinearLayout row5;
	private LinearLayout row6;

	private LinearLayout[] rows;

	private TextView day1;
	private TextView day2;
	private TextView day3;
	private TextView day4;
	private TextView day5;
	private TextView day6;
	private TextView day7;
	
	/**
	 * Localized word placed before the week number in each week label's content description.
	 */
	private String monthLabelString;
	
	private TextView[] dayLabels;

	/**
	 * Phone tile that is currently highlighted as the selected day, or null; tablet mode uses
	 * selected_day_tablet instead.
	 */
	private MAFCalendarMonthViewTile selected_day;

	/**
	 * Last tile that reported focus through the report methods below; refocusLastFocusedTile()
	 * tries the phone tile first, then the tablet tile.
	 */
	private MAFCalendarMonthViewTile currentlyFocusedTile;
	private MAFCalendarMonthViewTabletTile currentlyFocusedTabletTile;

	/**
	 * Week label that is highlighted, or null; selected_row is the rows index of that week and is
	 * read only while selected_week is not null.
	 */
	private TextView selected_week;
	private int selected_row;

	protected int numberOfWeeks;

	private View headerShadow;

	private MAFCalendarMonthViewTabletTile selected_day_tablet;

	/**
	 * Extra-day tile (a day of an adjacent month) last touched, so repeated move events over it do
	 * not fire onDaySelected again; cleared on each ACTION_DOWN.
	 */
	private View touched_extra_day;

	private boolean weekSelectable = false;

	private boolean isTablet = false;

	/**
	 * Empty in phone mode and "tablet" in tablet mode; used as a prefix for row ids and as a
	 * suffix for day tile ids when resolving resources.
	 */
	private String tabletResId = "";

	private IMAFCalendarMonthViewSelectionListener listener;

	private IMAFCalendarMonthViewProvider viewProvider;
	private IMAFCalendarDataProvider dataProvider;

	/**
	 * Maps each displayed week number to its row index, rebuilt by set(); selectWeekOfMonth uses
	 * it to find the row.
	 */
	private Map<Integer, Integer> week_row_map = new HashMap<Integer, Integer>();

	/**
	 * True when the layout must be inflated again; set() raises it when year or month changes, and
	 * refresh() then calls init().
	 */
	private boolean needInit = true;

	protected List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>();
	/**
	 * Day-start dates on which at least one loaded appointment begins, used for quick per-tile
	 * lookups.
	 */
	protected HashSet<Date> days = new HashSet<Date>();

	/**
	 * Palette key passed to every color lookup; setFlavor changes it and restyles headers.
	 */
	protected String flavor = "Default";
	private Context context;

	private IMAFCalendarMonthViewListener monthViewListener;

	public MAFCalendarMonthViewArea(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MAFCalendarMonthViewArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Inflates the phone or tablet layout chosen by isTablet, resolves the header, the six rows
	 * and the seven day labels, then applies styles. The constructor runs it with isTablet false,
	 * so tablet mode only takes effect once setTabletMode(true) is followed by a set() call that
	 * changes year or month and a refresh() that runs init() again.
	 */
	private void init() {
		cp = MAFColorPalette.getInstance();
		// Removes the previous inflation first; otherwise a second init() would add a second copy
		// of the layout under this view.
		this.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Both layouts must contain the ids looked up below, with rows named using tabletResId as
		// prefix.
		if (!isTablet) {
			inflater.inflate(
					MAFCalendarHelper.getLayout(context,
							"maf_calendar_monthview_area"), this);
		} else {
			inflater.inflate(
					MAFCalendarHelper.getLayout(context,
							"maf_calendar_monthview_area_tablet"), this);
		}

		headerShadow = findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayShadow"));
		// In tablet mode these resolve to ids such as "tabletrow1", so only the tablet layout's
		// rows are found.
		row1 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context,
				tabletResId + "row1"));
		row2 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context,
				tabletResId + "row2"));
		row3 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context,
				tabletResId + "row3"));
		row4 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context,
				tabletResId + "row4"));
		row5 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context,
				tabletResId + "row5"));
		row6 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context,
				tabletResId + "row6"));

		rows = new LinearLayout[] { row1, row2, row3, row4, row5, row6 };

		day1 = (TextView) findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayLabel1"));
		day2 = (TextView) findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayLabel2"));
		day3 = (TextView) findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayLabel3"));
		day4 = (TextView) findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayLabel4"));
		day5 = (TextView) findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayLabel5"));
		day6 = (TextView) findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayLabel6"));
		day7 = (TextView) findViewById(MAFCalendarHelper.getId(context,
				"MAFMonthViewDayAreaDayLabel7"));
		
		// Falls back to "Week" when the string resource is not found, judging by the default
		// argument.
		monthLabelString = MAFCalendarHelper.getString(context, "dv_header_week_label", "Week");
		
		dayLabels = new TextView[] { day1, day2, day3, day4, day5, day6, day7 };
		
		// Header labels become focusable for accessibility: on focus they refresh their content
		// description, announce themselves and turn bold; on losing focus they go back to sans
		// serif.
		for (TextView x : dayLabels) {
			x.setFocusable(true);
			x.setContentDescription(MAFCalendarHelper.getString(context, "maf_month_view_calendar_week", "calendar week ")+x.getText());
			x.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					TextView tv = (TextView) arg0;
					if (tv.hasFocus()) {
						tv.setContentDescription(MAFCalendarHelper.getString(context, "maf_month_view_calendar_week", "calendar week ")+tv.getText());
						tv.sendAccessibilityEvent(8);
						tv.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						tv.setTypeface(Typeface.SANS_SERIF);
					}
				}
			});
		}
		// A LinearLayout skips onDraw by default; clearing this flag lets onDraw below rescale the
		// header and week-label fonts.
		setWillNotDraw(false);

		// Must run after dayLabels and rows are filled, since updateStyles reads both arrays.
		updateStyles();
		needInit = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Font size scales with the smaller of width/280 and height/220. Example: a 560x440 view
		// gives ratios 2.0 and 2.0, so ratio 2.0 and a 10 dip font, or 24 dip on a small screen.
		int width = this.getWidth();
		int height = this.getHeight();
		float widthRatio = width / 280.0f;
		float heightRatio = height / 220.0f;
		float ratio = Math.min(widthRatio, heightRatio);

		// small screens get a larger font factor
		int fontFactor = 5;
		// Only the size bits of screenLayout are compared; every size except small keeps factor 5.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			fontFactor = 12;
			break;
		default:
			break;
		}

		float new_font_size = ratio * fontFactor;

		for (TextView x : dayLabels) {
			x.setTextSize(TypedValue.COMPLEX_UNIT_DIP, new_font_size);
			x.setText(x.getText(), TextView.BufferType.SPANNABLE);
		}
		// All six rows are scaled, including rows hidden by updateUI, so a row that becomes
		// visible later already has the right size.
		for (LinearLayout x : rows) {
			TextView label = (TextView) x.findViewById(MAFCalendarHelper
					.getId(context, "MAFMonthViewDayAreaRowLabel"));
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, new_font_size);
			label.setText(label.getText(), TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * Reloads appointments for the whole displayed range (leading and trailing days included),
	 * rebuilds the tiles and drops any day or week selection. Does nothing to tiles until set()
	 * has created monthLayout.
	 */
	public void refresh() {
		if (dataProvider != null && monthLayout != null) {
			apps = dataProvider.getAppointments(monthLayout.getFirstDay(),
					monthLayout.getLastDay());
			buildDaySet();
		}
		if (monthLayout != null) {
			if (needInit) {
				init();
			}
			updateUI();
			// Tiles were reset by updateUI, so the old selection references are dropped rather
			// than unhighlighted.
			selected_day = null;
			selected_day_tablet = null;
		}
		// The week label is not rebuilt by updateUI with a neutral background, so its highlight is
		// cleared here explicitly.
		if (selected_week != null) {
			selected_week.setBackgroundColor(cp.getCalendarMonthViewBackground(flavor));
			this.selected_week.invalidate();
			selected_week = null;
		}
	}

	public void setViewProvider(IMAFCalendarMonthViewProvider viewProvider) {
		this.viewProvider = viewProvider;
	}

	public void setDataProvider(IMAFCalendarDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		refresh();
	}

	/**
	 * Tablet only: hands the data provider and both listeners to every tile of the displayed
	 * weeks, walking dates from the first displayed day one day at a time.
	 */
	private void setDataProviderForTiles() {
		if (dataProvider != null && monthLayout != null) {
			apps = dataProvider.getAppointments(monthLayout.getFirstDay(),
					monthLayout.getLastDay());
			buildDaySet();
		}
		if (monthLayout != null) {
			if (needInit) {
				init();
			}
			int numberOfWeeks = monthLayout.getNumberOfWeeks();
			Calendar cal = Calendar.getInstance();
			cal.setTime(monthLayout.getFirstDay());
			for (int i = 0; i < numberOfWeeks; i++) {
				for (int j = 1; j <= 7; j++) {
					int dayId = MAFCalendarHelper.getId(context,
							"MAFMonthViewDayAreaRowDay" + j + tabletResId);
					
					// When the view provider returns a tablet tile for the date, that tile is
					// configured; otherwise the tile inflated in the row is configured instead.
					IMAFCalendarMonthViewItem view = null;
					if (viewProvider != null) {
						view = viewProvider.getMonthTabletTileView(cal.getTime());
					}
					if (view != null && view instanceof MAFCalendarMonthViewTabletTile) {
						MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) view;
						tile.setDataProvidier(dataProvider);
						tile.setSelectionListener(listener);
						tile.setMonthViewListener(monthViewListener);
					} else {
						MAFCalendarMonthViewTabletTile day = (MAFCalendarMonthViewTabletTile) rows[i].findViewById(dayId);
						if (day != null) {
							day.setDataProvidier(dataProvider);
							day.setSelectionListener(listener);
							day.setMonthViewListener(monthViewListener);
						}
					}
					// Advancing by calendar day keeps the date in step with the seven columns of
					// each row.
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		}
	}

	/**
	 * Only the start date of each appointment is floored to a day, so an appointment is counted on
	 * the day it begins only.
	 */
	private void buildDaySet() {
		days.clear();
		for (IMAFAppointment a : apps) {
			Date date = MAFDateHelper.getDayBoundaryFloor(a.getStartDate());
			days.add(date);
		}
	}

	/**
	 * Floors the argument the same way buildDaySet floors start dates, so any time during a day
	 * matches that day's entry.
	 */
	public boolean hasAppointmentForDay(Date day) {
		Date date = MAFDateHelper.getDayBoundaryFloor(day);
		return days.contains(date);
	}

	/**
	 * Rebuilds the month model for the given year and month, then refreshes the grid; calling it
	 * again with the same values keeps the current inflation and only reloads data.
	 */
	public void set(int year, int month) {
		// A change of month or year forces init() on the next refresh, which re-inflates the
		// layout and resets header styles.
		if (this.year != year || this.month != month) {
			needInit = true;
		}
		this.year = year;
		this.month = month;
		monthLayout = new MonthLayout(year, month);
		
		numberOfWeeks = monthLayout.getNumberOfWeeks();

		Integer w;
		week_row_map.clear();

		// Example: a month shown in five rows whose weeks are numbers 9 to 13 maps 9->0, 10->1,
		// ..., 13->4.
		for (int i = 0; i < numberOfWeeks; i++) {
			w = monthLayout.getWeekNumber(i);
			week_row_map.put(w, i);
		}
		// Tiles need the provider before refresh() calls updateUI, which may query appointments
		// through them.
		if (isTablet && dataProvider != null) {
			setDataProviderForTiles();
		}
		refresh();
	}

	public int getNumberOfWeeks() {
		return numberOfWeeks;
	}

	private void updateUI() {
		// Rows 0 to 3 are always shown; row 4 shows for five or six weeks and row 5 only for six.
		// Example: four weeks hides rows 4 and 5; five weeks shows row 4 and hides row 5.
		int numberOfWeeks = monthLayout.getNumberOfWeeks();
		if (numberOfWeeks == 5) {
			rows[4].setVisibility(View.VISIBLE);
		}
		if (numberOfWeeks == 6) {
			rows[5].setVisibility(View.VISIBLE);
		}
		if (numberOfWeeks < 6) {
			rows[5].setVisibility(View.GONE);
		}
		if (numberOfWeeks < 5) {
			rows[4].setVisibility(View.GONE);
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(monthLayout.getFirstDay());

		// The seven header dates give weekday names in the order the month layout starts its
		// weeks; tablets use the long form and also set it as the content description.
		Date[] dayLabels = monthLayout.getDayLabels();

		for (int i = 0; i < 7; i++) {
			if (isTablet) {
				String dayString = MAFDateHelper.getWeekDayLongLabel(
						dayLabels[i], context);
				this.dayLabels[i].setText(dayString);
				this.dayLabels[i].setContentDescription(dayString);
			} else {
				this.dayLabels[i].setText(MAFDateHelper.getWeekDayLabel(
						dayLabels[i], context));
			}
			this.dayLabels[i].setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
			this.dayLabels[i].setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
		}

		// Keeps the shadow drawn above the rows, which may have been re-added.
		headerShadow.bringToFront();

		for (int i = 0; i < numberOfWeeks; i++) {
			final LinearLayout act_row = rows[i];

			final TextView weekLabel = (TextView) rows[i]
					.findViewById(MAFCalendarHelper.getId(context,
							"MAFMonthViewDayAreaRowLabel"));
			// The week number is stored both as text and as the tag; selectWeek reads the tag to
			// report the week.
			weekLabel.setText("" + monthLayout.getWeekNumber(i));

			weekLabel.setTag(monthLayout.getWeekNumber(i));
			weekLabel.setContentDescription(monthLabelString+" "+monthLayout.getWeekNumber(i));

			weekLabel.setFocusable(true);
			weekLabel.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean arg1) {
					TextView tv = (TextView) view
							.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaRowLabel"));
					if (arg1) {
						view.sendAccessibilityEvent(8);
						tv.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						tv.setTypeface(Typeface.SANS_SERIF);
					}
				}
			});

			final int row_index = i;

			// A week is selected only when week selection is enabled and this label is not already
			// the selected one.
			weekLabel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (weekLabel != selected_week && weekSelectable) {
						selectWeek(act_row, row_index);
					}
				}
			});

			// Columns 1 to 7 map to ids "MAFMonthViewDayAreaRowDay1" to "...Day7", with the tablet
			// suffix when in tablet mode.
			for (int j = 1; j <= 7; j++) {
				RelativeLayout day;
				int dayId = MAFCalendarHelper.getId(context,
						"MAFMonthViewDayAreaRowDay" + j + tabletResId);

				// With a view provider, the row's current tile is looked up first so a provided
				// tile can take its place.
				if (viewProvider != null) {
					if (isTablet) {
						day = (MAFCalendarMonthViewTabletTile) rows[i]
								.findViewById(dayId);
					} else {
						day = (MAFCalendarMonthViewTile) rows[i]
								.findViewById(dayId);
					}
					
					IMAFCalendarMonthViewItem view = isTablet ? viewProvider
							.getMonthTabletTileView(cal.getTime())
							: viewProvider
									.getMonthTileView(cal.getTime());
					// A provided tile replaces the current one at the same child index and with
					// the same layout params, keeping the row's column order and sizing.
					if (view != null) {
						if (view instanceof MAFCalendarMonthViewTile || view instanceof MAFCalendarMonthViewTabletTile) {
							ViewGroup rowParent = (ViewGroup) day.getParent();
							ViewGroup.LayoutParams params = day.getLayoutParams();

							int index = rowParent.indexOfChild(day);

							rowParent.removeViewAt(index);

							if (isTablet) {
								day = (MAFCalendarMonthViewTabletTile) view;
							} else {
								day = (MAFCalendarMonthViewTile) view;
							}

							day.setLayoutParams(params);

							// Giving the new tile the old id lets later lookups by dayId, here and
							// in setDataProviderForTiles, find the replacement.
							day.setId(dayId);

							rowParent.addView(day, index);
							
						} 
					} 
					
					
					// Every tile, provided or inflated, is reset before getting its date so state
					// from the previous month does not carry over.
					if (!isTablet) {
						((MAFCalendarMonthViewTile) day).reset();
						((MAFCalendarMonthViewTile) day).setDay(cal.getTime());
					} else {
						((MAFCalendarMonthViewTabletTile) day).reset();
						((MAFCalendarMonthViewTabletTile) day).setDay(cal.getTime());
					}

					day.invalidate();
				} else {
					if (!isTablet) {
						day = (MAFCalendarMonthViewTile) rows[i]
								.findViewById(dayId);
						((MAFCalendarMonthViewTile) day).reset();
						((MAFCalendarMonthViewTile) day).setDay(cal.getTime());
					} else {
						day = (MAFCalendarMonthViewTabletTile) rows[i]
								.findViewById(dayId);
						((MAFCalendarMonthViewTabletTile) day).reset();
						((MAFCalendarMonthViewTabletTile) day).setDay(cal.getTime());
					}
				}
				
				
				// -- Checking extra day and leading tile
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(cal.getTime());

				int current_month = cal2.get(Calendar.MONTH);

				// Tiles outside the displayed month are marked as extra days. this.month is
				// compared with Calendar.MONTH, which counts January as 0, so both must use the
				// same numbering.
				if (this.month != current_month) {
					if (isTablet) {
						((MAFCalendarMonthViewTabletTile) day)
								.setExtraDay(true);
					} else {
						((MAFCalendarMonthViewTile) day).setExtraDay(true);
					}
				} else {
					if (isTablet) {
						((MAFCalendarMonthViewTabletTile) day)
								.setExtraDay(false);
					} else {
						((MAFCalendarMonthViewTile) day).setExtraDay(false);
					}
				}

				// The first column of every row is flagged as the leading tile.
				if (j == 1) {
					if (isTablet) {
						((MAFCalendarMonthViewTabletTile) day)
								.setLeadingTile(true);
					} else {
						((MAFCalendarMonthViewTile) day).setLeadingTile(true);
					}
				} else {
					if (isTablet) {
						((MAFCalendarMonthViewTabletTile) day)
								.setLeadingTile(false);
					} else {
						((MAFCalendarMonthViewTile) day).setLeadingTile(false);
					}
				}

				// -- Checking for calendar bars
				MAFCalendarBar calendarBar = (MAFCalendarBar) day
						.findViewById(MAFCalendarHelper.getId(context,
								"MAFMonthViewTileCalendarBar"));

				// The day set only says whether some appointment starts on this day; the provider
				// is then asked for that day's full list.
				if (hasAppointmentForDay(cal.getTime())) {
					if (isTablet) {
						((MAFCalendarMonthViewTabletTile) day)
								.setHasAppointments(true);
					} else {
						((MAFCalendarMonthViewTile) day)
								.setHasAppointments(true);
					}

					Date dayStart = MAFDateHelper.getDayBoundaryFloor(cal
							.getTime());
					Date dayEnd = MAFDateHelper.getDayBoundaryCeil(cal.getTime());
					// Queries from day floor to day ceiling, so appointments that merely overlap
					// the day are included here even though only start days mark a tile.
					List<IMAFAppointment> dayApps = dataProvider.getAppointments(
							dayStart, dayEnd);

					HashSet<Integer> colors = new HashSet<Integer>();
					HashSet<IMAFCalendar> calendars = new HashSet<IMAFCalendar>();
					for (IMAFAppointment app : dayApps) {
						colors.add(app.getCalendar().getColor());
						calendars.add(app.getCalendar());
					}
					// Distinct calendar colors and calendars feed the phone tile's calendar bar;
					// tablet tiles get only the appointment flag.
					if (!isTablet) {
						calendarBar.setColors(MAFCalendarHelper
								.getListFromSet(colors));
						((MAFCalendarMonthViewTile) day)
								.setCalendars(MAFCalendarHelper
										.getListFromSet(calendars));
					}
				} else {
					if (isTablet) {
						((MAFCalendarMonthViewTabletTile) day)
								.setHasAppointments(false);
					} else {
						((MAFCalendarMonthViewTile) day)
								.setHasAppointments(false);
					}
				}
				
				// This area listens to each tile; registering the no-op onClick still makes each
				// tile clickable.
				day.setOnTouchListener(this);
				day.setOnClickListener(this);
				day.setOnLongClickListener(this);
				
				final MAFCalendarMonthViewTile day_layout;
				final MAFCalendarMonthViewTabletTile day_layout2;

				// Each tile gets this view as parent plus its zero-based row and column; in tablet
				// mode the tile is unhighlighted in the same step.
				if (isTablet) {
					day_layout2 = (MAFCalendarMonthViewTabletTile) day;
					day_layout2.unhighlight();
					day_layout2.setParent(this);
					day_layout2.setRowIndex(i);
					day_layout2.setColumnIndex(j - 1);
				} else {
					day_layout = (MAFCalendarMonthViewTile) day;
					day_layout.unhighlight();
					day_layout.setParent(this);
					day_layout.setRowIndex(i);
					day_layout.setColumnIndex(j - 1);
				}

				// Moves to the next cell's date; cal ends the loop one day past the last displayed
				// day.
				cal.add(Calendar.HOUR_OF_DAY, 24);
			}

		}

		// Row visibility and tiles may have changed, so a new layout pass is requested.
		requestLayout();
	}

	/**
	 * Highlights a whole week row and its label, clearing any earlier week or day selection, then
	 * reports the first and last tile dates and the week number. The row must contain at least one
	 * tile of the current mode's type, since the first and last entries are read.
	 */
	private void selectWeek(LinearLayout act_row, int row_index) {

		int count = act_row.getChildCount();
		List<MAFCalendarMonthViewTile> tiles = new ArrayList<MAFCalendarMonthViewTile>();
		List<MAFCalendarMonthViewTabletTile> tabletTiles = new ArrayList<MAFCalendarMonthViewTabletTile>();

		// The old row is cleared with the tile count of the new row; phone tiles get their plain
		// or extra-day background back and tablet tiles unhighlight themselves.
		if (selected_week != null) {
			selected_week.setBackgroundColor(cp.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();
			for (int i = 0; i < count; i++) {
				View view = rows[selected_row].getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) view;
					tile.isHighlighted = false;
					if (tile.isExtraDay) {
						tile.setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(flavor));
					} else {
						tile.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));
					}
				} else if (view instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) view;
					tile.isHighlighted = false;
					tile.unhighlight();
				}
			}
			rows[selected_row].invalidate();
		}

		// Only the selection field of the current mode is cleared, together with its highlighted
		// weekday header.
		if (selected_day != null && !isTablet) {
			unselectDayHeader(selected_day);
			selected_day.unhighlight();
			selected_day.clearFocus();
			selected_day = null;
		}
		if (selected_day_tablet != null && isTablet) {
			unselectTabletDayHeader(selected_day_tablet);
			selected_day_tablet.unhighlight();
			selected_day_tablet.clearFocus();
			selected_day_tablet = null;
		}

		// Week label of the newly selected row, colored with the selected tile background.
		TextView week = (TextView) act_row
				.findViewById(MAFCalendarHelper.getId(context,
						"MAFMonthViewDayAreaRowLabel"));
		week.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
		week.invalidate();

		if (!isTablet) {
			for (int i = 0; i < count; i++) {
				View view = act_row.getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) view;
					tile.isHighlighted = true;
					tiles.add(tile);

					view.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
				}
			}
			// Focus goes to the first tile and then, below, to the week label, which ends up
			// holding it.
			tiles.get(0).requestFocus();
		} else {
			for (int i = 0; i < count; i++) {
				View view = act_row.getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) view;
					tile.isHighlighted = true;
					tabletTiles.add(tile);
					tile.highlight();
				}
			}
			tabletTiles.get(0).requestFocus();
		}
		act_row.invalidate();

		// Recorded after the loops so the next selection can clear this row through selected_row.
		selected_row = row_index;
		selected_week = week;
		selected_week.requestFocus();

		// The week number comes from the tag updateUI stored on the label, unboxed as Integer.
		if (listener != null) {
			if (!isTablet) {
				listener.onWeekSelected(null, tiles.get(0).getDay(),
						tiles.get(tiles.size() - 1).getDay(),
						(Integer) week.getTag());
			} else {
				listener.onWeekSelected(null, tabletTiles.get(0).getDay(),
						tabletTiles.get(tabletTiles.size() - 1).getDay(),
						(Integer) week.getTag());
			}
		}
	}

	/**
	 * Selects one phone tile: focuses it, clears the previous day and any week selection,
	 * highlights the tile and marks its weekday header.
	 */
	private void highlight(MAFCalendarMonthViewTile day) {
		day.setFocusable(true);
		day.setFocusableInTouchMode(true);
		day.requestFocus();

		if (selected_day != null) {
			selected_day.unhighlight();
			unselectDayHeader(selected_day);
		}

		// A week selection is undone by restoring each tile's plain or extra-day background rather
		// than calling unhighlight.
		if (selected_week != null) {
			selected_week.setBackgroundColor(cp.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();
			selected_week = null;

			int count = rows[selected_row].getChildCount();
			for (int i = 0; i < count; i++) {
				View view = rows[selected_row].getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) view;
					tile.isHighlighted = false;
					if (tile.isExtraDay) {
						tile.setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(flavor));
					} else {
						tile.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));
					}
				}
			}
			rows[selected_row].invalidate();
		}

		day.highlight();

		// Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a header column. With a Monday-first locale
		// (first day 2, even) Monday gives (2+5)%7=0 and Sunday (1+5)%7=6; with a Sunday-first
		// locale (first day 1, odd) Sunday gives (1+6)%7=0 and Saturday (7+6)%7=6.
		Calendar cal = Calendar.getInstance();
		cal.setTime(day.getDay());
		int first_day_of_week = Calendar.getInstance().getFirstDayOfWeek();
		int cell_index = (cal.get(Calendar.DAY_OF_WEEK) + 5 + (first_day_of_week % 2)) % 7;

		dayLabels[cell_index].setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackgroundSelected(flavor));
		dayLabels[cell_index].setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColorSelected(flavor));
		invalidate();

		selected_day = day;

	}

	/**
	 * Tablet counterpart of highlight; the week's tablet tiles unhighlight themselves instead of
	 * having backgrounds set here.
	 */
	private void highlightTablet(MAFCalendarMonthViewTabletTile day) {
		day.setFocusable(true);
		day.setFocusableInTouchMode(true);
		day.requestFocus();

		if (selected_day_tablet != null) {
			selected_day_tablet.unhighlight();
			unselectTabletDayHeader(selected_day_tablet);
		}

		if (selected_week != null) {
			selected_week.setBackgroundColor(cp.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();
			selected_week = null;

			int count = rows[selected_row].getChildCount();
			for (int i = 0; i < count; i++) {
				View view = rows[selected_row].getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) view;
					tile.isHighlighted = false;
					tile.unhighlight();
				}
			}
			rows[selected_row].invalidate();
		}

		day.highlight();

		Calendar cal = Calendar.getInstance();
		cal.setTime(day.getDay());
		int first_day_of_week = Calendar.getInstance().getFirstDayOfWeek();
		int cell_index = (cal.get(Calendar.DAY_OF_WEEK)+5+(first_day_of_week % 2)) % 7;
		dayLabels[cell_index].setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackgroundSelected(flavor));
		dayLabels[cell_index].setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColorSelected(flavor));
		invalidate();

		selected_day_tablet = day;
	}

	/**
	 * Returns the header column of the tile's weekday, found with the same index formula, to its
	 * normal colors.
	 */
	private void unselectDayHeader(MAFCalendarMonthViewTile day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day.getDay());
		int first_day_of_week = Calendar.getInstance().getFirstDayOfWeek();
		int cell_index = (cal.get(Calendar.DAY_OF_WEEK)+5+(first_day_of_week % 2)) % 7;
		dayLabels[cell_index].setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
		dayLabels[cell_index].setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
	}

	private void unselectTabletDayHeader(MAFCalendarMonthViewTabletTile day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day.getDay());
		int first_day_of_week = Calendar.getInstance().getFirstDayOfWeek();
		int cell_index = (cal.get(Calendar.DAY_OF_WEEK)+5+(first_day_of_week % 2)) % 7;
		dayLabels[cell_index].setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
		dayLabels[cell_index].setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
	}

	/**
	 * Finds the phone tile whose visible rectangle contains the raw screen point, scanning rows
	 * then children in order; returns null when no phone tile matches.
	 */
	private MAFCalendarMonthViewTile getTileView(int x, int y) {
		for (int j = 0; j < rows.length; j++) {
			LinearLayout row = rows[j];
			for (int i = 0; i < row.getChildCount(); i++) {
				View v = row.getChildAt(i);
				Rect rf = new Rect();
				int[] location = new int[2];

				// The visible rectangle is shifted by the decor view's screen location before
				// being compared with the raw touch point; if the context is not an Activity the
				// offset stays zero.
				if (context instanceof Activity) {
					((Activity) context).getWindow().getDecorView()
							.getLocationOnScreen(location);
				}
				v.getGlobalVisibleRect(rf);

				rf.offset(location[0], location[1]);

				// Only views of the phone tile type are returned; row labels and other children
				// inside the point are skipped.
				if (rf.contains(x, y)) {
					if (v instanceof MAFCalendarMonthViewTile) {
						return (MAFCalendarMonthViewTile) v;
					}
				}
			}
		}
		return null;
	}

	private MAFCalendarMonthViewTabletTile getTabletTileView(int x, int y) {
		for (int j = 0; j < rows.length; j++) {
			LinearLayout row = rows[j];
			for (int i = 0; i < row.getChildCount(); i++) {
				View v = row.getChildAt(i);
				Rect rf = new Rect();
				int[] location = new int[2];

				if (context instanceof Activity) {
					((Activity) context).getWindow().getDecorView()
							.getLocationOnScreen(location);
				}
				v.getGlobalVisibleRect(rf);

				rf.offset(location[0], location[1]);

				if (rf.contains(x, y)) {
					if (v instanceof MAFCalendarMonthViewTabletTile) {
						return (MAFCalendarMonthViewTabletTile) v;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Day selection happens in onTouch; clicks need no extra handling.
	 */
	@Override
	public void onClick(View v) {
		// No-op
	}
	
	/**
	 * Reports a long press on a tablet tile to the selection listener and consumes it only when a
	 * listener is set; phone tiles and other views return false.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v != null && v instanceof MAFCalendarMonthViewTabletTile) {
			MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) v;
			if (listener != null) {
				listener.onDaySelectedLongClick(null, tile.getDay());
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public void setSelectionListener(IMAFCalendarMonthViewSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Finds the tile under the finger from raw coordinates, so a move that slides onto another
	 * tile selects that tile. Days of the displayed month are highlighted; extra days only notify
	 * the listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Starting a new gesture forgets the last extra day so it can be reported again.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touched_extra_day = null;
		}
		MAFCalendarMonthViewTile day;
		if (!isTablet) { // handle touch on days
			day = getTileView((int) event.getRawX(), (int) event.getRawY());
			// The already selected tile and the extra day just reported are ignored, so a move
			// within one tile fires onDaySelected only once.
			if (day != null && day != selected_day && day != touched_extra_day) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (!day.isExtraDay) {
						highlight(day);
					}

					if (listener != null) {
						listener.onDaySelected(null, day.getDay());
					}

					break;
				}

				// Runs for any action that reaches here, including up and cancel, so a day under
				// the finger becomes the selected day.
				if (!day.isExtraDay) {
					selected_day = day;
				}
				// Remembers an extra day to suppress duplicate reports; a normal day clears the
				// memory.
				touched_extra_day = day.isExtraDay ? day : null;
			}
		} else { // handle touch on tablet tiles
			MAFCalendarMonthViewTabletTile dayt = getTabletTileView(
					(int) event.getRawX(), (int) event.getRawY());
			if (dayt != null && dayt != selected_day_tablet && dayt != touched_extra_day) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (!dayt.isExtraDay) {
						highlightTablet(dayt);
					}

					if (listener != null) {
						listener.onDaySelected(null, dayt.getDay());
					}

					break;
				}

				if (!dayt.isExtraDay) {
					selected_day_tablet = dayt;
				}
				touched_extra_day = dayt.isExtraDay ? dayt : null;
			}
		}
		// Returns false so the tile's own click and long-click handling still receives the event.
		return false;
	}

	/**
	 * Highlights the first tile whose month and day of month match the date; the year is not
	 * compared. Extra days of adjacent months do not match because their month differs, and
	 * nothing happens when no tile matches.
	 */
	public void selectDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int month = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < rows.length; i++) {
			LinearLayout currentRow = rows[i];
			for (int j = 0; j < currentRow.getChildCount(); j++) {
				View cur = currentRow.getChildAt(j);
				if (cur instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) cur;
					Date curDate = tile.getDay();
					Calendar cc = Calendar.getInstance();
					cc.setTime(curDate);
					int curMonth = cc.get(Calendar.MONTH);
					int curDOM = cc.get(Calendar.DAY_OF_MONTH);
					if (month == curMonth && dayOfMonth == curDOM) {
						highlight(tile);
						return;
					}
				} else if (cur instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) cur;
					Date curDate = tile.getDay();
					Calendar cc = Calendar.getInstance();
					cc.setTime(curDate);
					int curMonth = cc.get(Calendar.MONTH);
					int curDOM = cc.get(Calendar.DAY_OF_MONTH);
					if (month == curMonth && dayOfMonth == curDOM) {
						highlightTablet(tile);
						return;
					}
				}
			}
		}
	}

	/**
	 * Highlights the first tile, in row then column order, whose day of month equals the argument,
	 * including tiles of adjacent months shown in the first or last row.
	 */
	public void selectDayOfMonth(int dayOfMonth) {
		for (int i = 0; i < rows.length; i++) {
			LinearLayout currentRow = rows[i];
			for (int j = 0; j < currentRow.getChildCount(); j++) {
				View cur = currentRow.getChildAt(j);
				if (cur instanceof MAFCalendarMonthViewTile) {
					Date curDate = ((MAFCalendarMonthViewTile) cur).getDay();
					Calendar cc = Calendar.getInstance();
					cc.setTime(curDate);
					int curDOM = cc.get(Calendar.DAY_OF_MONTH);
					if (dayOfMonth == curDOM) {
						MAFCalendarMonthViewTile view = (MAFCalendarMonthViewTile) cur;
						highlight(view);
						return;
					}
				} else if (cur instanceof MAFCalendarMonthViewTabletTile) {
					Date curDate = ((MAFCalendarMonthViewTabletTile) cur)
							.getDay();
					Calendar cc = Calendar.getInstance();
					cc.setTime(curDate);
					int curDOM = cc.get(Calendar.DAY_OF_MONTH);
					if (dayOfMonth == curDOM) {
						MAFCalendarMonthViewTabletTile view = (MAFCalendarMonthViewTabletTile) cur;
						highlightTablet(view);
						return;
					}
				}
			}
		}
	}

	/**
	 * Uses the default calendar's WEEK_OF_YEAR for the date; a week not shown in this month gives
	 * no map entry and nothing is selected.
	 */
	public void selectWeekOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int week = c.get(Calendar.WEEK_OF_YEAR);
		Integer row_index = week_row_map.get(week);
		if (row_index != null && row_index > -1 && row_index < rows.length) {
			selectWeek(rows[row_index], row_index);
		}
	}

	/**
	 * Selects the row whose week number equals the argument, through the map built by set();
	 * unknown numbers are ignored.
	 */
	public void selectWeekOfMonth(int weekNumber) {
		Integer row_index = week_row_map.get(weekNumber);
		if (row_index != null && row_index > -1 && row_index < rows.length) {
			selectWeek(rows[row_index], row_index);
		}
	}

	/**
	 * Restyles headers and week labels at once; tile colors follow on the next updateUI.
	 */
	public void setFlavor(String flavor) {
		this.flavor = flavor;
		updateStyles();
	}

	private void updateStyles() {
		for (int i = 0; i < 7; i++) {
			dayLabels[i].setBackgroundColor(cp.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
			dayLabels[i].setTextColor(cp.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
		}

		// Labels are looked up in all six rows; a null check skips a row without a week label.
		for (int i = 0; i < 6; i++) {
			TextView label = (TextView) rows[i]
					.findViewById(MAFCalendarHelper.getId(context,
							"MAFMonthViewDayAreaRowLabel"));
			if (label != null) {
				label.setTextColor(cp.getCalendarMonthViewWeekNumberLabelColor(flavor));
			}
		}

		invalidate();
	}

	/**
	 * Called by tiles when they gain focus, so refocusLastFocusedTile can return focus to them.
	 */
	void reportCurrentFocusTile(MAFCalendarMonthViewTile tile) {
		currentlyFocusedTile = tile;
	}
	
	void reportCurrentFocusTabletTile(MAFCalendarMonthViewTabletTile tile) {
		currentlyFocusedTabletTile = tile;
	}

	/**
	 * Falls back to the first tile of the first row when no tile has reported focus.
	 */
	public void refocusLastFocusedTile() {
		View view = currentlyFocusedTile;
		if (view == null) {
			view = currentlyFocusedTabletTile;
		}
		if (view == null) {
			view = rows[0].findViewById(MAFCalendarHelper.getId(context,
					"MAFMonthViewDayAreaRowDay1" + tabletResId));
		}
		view.requestFocus();
		view.invalidate();
	}

	public void setWeekSelection(boolean enabled) {
		weekSelectable = enabled;
	}

	/**
	 * Only switches the mode flags and resource id suffix; the tablet layout is inflated by the
	 * next init(), which set() triggers when the month changes.
	 */
	public void setTabletMode(boolean enabled) {
		isTablet = enabled;
		if (isTablet) {
			tabletResId = "tablet";
		} else {
			tabletResId = "";
		}
	}

	/**
	 * Makes the given tablet tile the selected day, unhighlighting a different earlier tile and
	 * clearing any week selection; it neither highlights the new tile nor marks its header.
	 */
	public void setSelectedTabletTile(MAFCalendarMonthViewTabletTile tile) {
		if(selected_day_tablet != null && !selected_day_tablet.equals(tile)) {
			selected_day_tablet.unhighlight();
			selected_day_tablet.clearFocus();
			unselectTabletDayHeader(selected_day_tablet);
		}

		if (selected_week != null) {
			selected_week.setBackgroundColor(cp.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();
			selected_week = null;

			int count = rows[selected_row].getChildCount();
			for (int i = 0; i < count; i++) {
				View view = rows[selected_row].getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tabletTile = (MAFCalendarMonthViewTabletTile) view;
					tabletTile.isHighlighted = false;
					tabletTile.unhighlight();
				}
			}
			rows[selected_row].invalidate();
		}
		
		selected_day_tablet = tile;
		
		// Focus is released from this view so the tile that made the selection can manage its own
		// focus.
		this.clearFocus();
	}

	public void setMonthViewListener(
			IMAFCalendarMonthViewListener monthViewListener) {
		this.monthViewListener = monthViewListener;
	}
}
