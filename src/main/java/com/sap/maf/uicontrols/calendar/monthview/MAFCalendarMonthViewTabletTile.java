/*
 * Shows one day of a tablet month calendar as a tile: the day number at the top right, then one
 * row per appointment of that day, each row a coloured border strip followed by the title.
 * updateUI fetches the day's appointments from the data provider, rebuilds the rows and keeps
 * their colours in arrays indexed like the rows. onDraw sizes the label from the tile's size,
 * draws the outline, and swaps rows that do not fit for an "N more..." row. Clicking a row marks
 * it selected and reports it to the parent area and the selection listener. setDataProvidier must
 * be called before setDay, and setParent and setSelectionListener before any click, because the
 * click handlers call both without a null check.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

public class MAFCalendarMonthViewTabletTile extends RelativeLayout implements
		IMAFCalendarMonthViewItem, View.OnFocusChangeListener {

	private static final int BORDER_WIDTH = 5;
	private static final int BORDER_RIGHT_PADDING = 5;
	/**
	 * Starts as the current moment; setDay replaces it.
	 */
	protected Date day = new Date();
	protected boolean isHighlighted;
	protected boolean isExtraDay;
	protected boolean hasAppointments;
	protected TextView dayLabel;
	protected LinearLayout itemList;
	/**
	 * Appointments hidden behind the "more" row, filled by gatherInVisibleAppointments just before
	 * it is passed to the listener.
	 */
	private List<IMAFAppointment> moreItemList;
	private List<IMAFAppointment> apps;
	protected View shadow;
	protected float density = 1;
	private int rowIndex;
	private int columnIndex;
	private MAFCalendarMonthViewArea parent;
	protected Context context;
	private TextView moreTextView;
	/**
	 * The row label currently painted as selected, or null; it also holds the "more" label when
	 * that row was clicked.
	 */
	private TextView selected_textView;
	private float text_size = 9;
	private MAFCalendarMonthViewTabletTile self = this;
	private List<IMAFCalendar> calendars = new ArrayList<IMAFCalendar>();
	private Paint paint = new Paint();
	private boolean longList;
	/**
	 * Number of appointments hidden by the last draw; it is reset on every draw.
	 */
	private int counter = 0;
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	private IMAFCalendarMonthViewSelectionListener listener;
	private HashSet<Integer> colors;
	/**
	 * colorList[i] is the calendar colour of apps[i] and of itemList child i, because rows are
	 * added in the order of apps; removeTextViewSelection and unhighlight use it to restore a
	 * row's text colour.
	 */
	private int[] colorList;
	private int[] borderColorList;
	private boolean isLeading = false;
	private String flavor="Default";
    private IMAFCalendarDataProvider dataProvider;
    private IMAFCalendarMonthViewListener monthViewListener;

	public MAFCalendarMonthViewTabletTile(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	/**
	 * The inflation constructor also calls setDay with today's date; a data provider cannot be set
	 * yet at that point, so no rows are built here.
	 */
	public MAFCalendarMonthViewTabletTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
		this.setDay(new Date());
	}

	/**
	 * The density is read before updateUI and used later for the 3 dp outline of today's tile.
	 * Focus is enabled so that the D-pad and the focus listener can reach the tile.
	 */
	private void init() {
		this.density = context.getResources().getDisplayMetrics().density;
		updateUI();
		this.setWillNotDraw(false);
	    this.setFocusable(true);
	    this.setFocusableInTouchMode(true);
		this.setOnFocusChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	private void updateUI() {
		cp = MAFColorPalette.getInstance();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// dayLabel is null only on the first call, so the layout is inflated into this tile once;
		// later calls look up the same child views in this tile.
		View view = dayLabel != null ? this : inflater.inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_monthview_daytile_tablet"), this);
		this.dayLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewTileDayLabeltablet"));
		this.shadow = view.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewTileShadowtablet"));
		this.shadow.setVisibility(View.GONE);

		// Without a data provider no rows are built, and itemList keeps whatever it held before,
		// which is null if rows were never built.
		if(dataProvider != null){
		this.itemList = (LinearLayout) view.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewTileItemListtablet"));

        Calendar targetDateCalendar = Calendar.getInstance();
		targetDateCalendar.setTime(this.day);
		int year = targetDateCalendar.get(Calendar.YEAR);
		int month = targetDateCalendar.get(Calendar.MONTH);
		int day = targetDateCalendar.get(Calendar.DAY_OF_MONTH);

		// The day runs from 00:00:00 to 23:59:59 in the default time zone; the hour, minute and
		// second fields are set, and milliseconds stay at zero.
		Calendar calendarStart = new GregorianCalendar(year, month, day, 0, 0,
				0);
		Calendar calendarEnd = new GregorianCalendar(year, month, day, 23, 59,
				59);

        this.apps = dataProvider.getAppointments(calendarStart.getTime(),calendarEnd.getTime());
		
		colors = new HashSet<Integer>();
		colorList = new int[apps.size()];
		borderColorList = new int[apps.size()];
		// Old rows are cleared so that calling setDay again does not stack a second day's
		// appointments under the first.
		this.itemList.removeAllViews();
		int index =0;
        for (final IMAFAppointment app : apps) {
			String title = app.getTitle();

			TextView summary = new TextView(context);
			summary.setText(title);
			// A click on the row that is already selected is ignored. Otherwise
			// removeTextViewSelection must run before selected_textView is reassigned, because it
			// restores the old label through that field.
			summary.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (arg0 instanceof TextView) {
						if(!arg0.equals(selected_textView)) {
							TextView tv = (TextView) arg0;
							tv.setTextColor(Color.WHITE);
							tv.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
							self.removeTextViewSelection();
							selected_textView = tv;
							parent.setSelectedTabletTile(self);
							listener.onListItemSelected(app);
						}
					}
				}
			});
			
			int color = app.getCalendar().getColor();
			colorList[index] = color;
			colors.add(color);
			
			int borderColor = app.getCalendar().getBorderColor();
			borderColorList[index] = borderColor;
			
			summary.setTextColor(color);
			
		    LinearLayout outerLayout = new LinearLayout(context);
		    outerLayout.setOrientation(LinearLayout.HORIZONTAL);
		    
		    LinearLayout borderLayout = new LinearLayout(context);
		    // The strip is 5 raw pixels wide, not scaled by density, with a 5 pixel gap before the
		    // title, and MATCH_PARENT height so it spans the row.
		    LinearLayout.LayoutParams LLLayoutParams = new LinearLayout.LayoutParams(BORDER_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
		    LLLayoutParams.setMargins(0, 0, BORDER_RIGHT_PADDING, 0);
		    borderLayout.setLayoutParams(LLLayoutParams);
		    borderLayout.setBackgroundColor(borderColor);    
		    
			// The single-space label gives the strip content, so its height matches a line of
			// text.
			TextView spaceholder = new TextView(context);
			spaceholder.setText(" ");
			spaceholder.setBackgroundColor(borderColor);
			borderLayout.addView(spaceholder);  
			
			outerLayout.addView(borderLayout);
			outerLayout.addView(summary);
			this.itemList.addView(outerLayout);
			index++;
		}
		}
		
		this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));
		
	}

	protected void setIsHighlighted(boolean isHighlighted) {
		this.isHighlighted = isHighlighted;
	}

	/**
	 * The selected label's row position in itemList picks its saved colour; if the label has no
	 * LinearLayout grandparent, or its row is no longer in that parent, dark gray is used instead.
	 */
	public void removeTextViewSelection() {
		if(this.selected_textView != null) {
			LinearLayout ll = (LinearLayout) this.selected_textView
					.getParent();
			
			if(ll.getParent() instanceof LinearLayout) {
				if(((LinearLayout) ll.getParent()).indexOfChild(ll) != -1) {
					int index = ((LinearLayout) ll.getParent()).indexOfChild(ll);
					this.selected_textView.setTextColor(colorList[index]);
					this.selected_textView.setBackgroundColor(Color.WHITE);
				} else {
					this.selected_textView.setTextColor(Color.DKGRAY);
					this.selected_textView.setBackgroundColor(Color.WHITE);
				}
			} else {
				this.selected_textView.setTextColor(Color.DKGRAY);
				this.selected_textView.setBackgroundColor(Color.WHITE);
			}
			this.selected_textView = null;
			// More appointments than rows means the last row is the "more" row, which goes back to
			// dark gray; for example, 5 appointments shown in 3 rows leave row 2 as "3 more...".
			if (this.apps.size() > this.itemList.getChildCount()) {
				LinearLayout ll1 = (LinearLayout) itemList
						.getChildAt(this.itemList.getChildCount() - 1);
				TextView cale1 = (TextView) ll1.getChildAt(1);
				cale1.setTextColor(Color.DKGRAY);
			}
		}
	}

	public Date getDay() {
		return day;
	}

	@Override
	public void setDay(Date day) {
		this.day = day;

		Calendar c = Calendar.getInstance();
		c.setTime(day);

		// "%01d" gives the plain day number, with no zero padding, for example "7".
		this.dayLabel.setText(String.format("%01d", c.get(Calendar.DAY_OF_MONTH)));
		this.setContentDescription(MAFDateHelper.getDayLabelWithWeek(day, context));
		// The rows are rebuilt for the new day.
		this.updateUI();
		this.invalidate();
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void reset() {
		this.calendars.clear();
	}

	public void setCalendars(List<IMAFCalendar> calendars) {
	    this.calendars = calendars;
	}

	/**
	 * Set the flavor for the day tile.
	 */
	public void setFlavor(String flavor) {
		this.flavor = flavor;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		this.dayLabel.setTextColor(this.getDayLabelColor());
		this.dayLabel.setTypeface(this.getDayLabelFont());
		int width = this.getWidth();
		int height = this.getHeight();

		// A per-screen-size factor, later multiplied by the tile scale; small screens use 12,
		// extra-large screens use 5, and all others use 4.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			this.text_size = 4;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			this.text_size = 4;
			break;

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			this.text_size = 12;
			break;

		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			this.text_size = 4;
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			this.text_size = 5;
			break;
		default:
			this.text_size = 4;
			break;
		}

		// The label scales with the tile's shorter side, in units of 40 px. For example, a 120x80
		// tile on an extra-large screen gives a scale of 2, a text size of 10 dip and right
		// padding of 10 px.
		float scale1 = Math.min(width / 40.0f, height / 40.0f);
		float textSize1 = this.text_size * scale1;
		
		this.dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize1);
		this.dayLabel.setText(this.dayLabel.getText(), BufferType.SPANNABLE);
		this.dayLabel.setPadding(0, 0, (int)(5.0f * scale1), 0);
		this.dayLabel.setGravity(Gravity.TOP);
		// Each setGravity call replaces the previous value, so the label ends up with RIGHT
		// gravity only.
		this.dayLabel.setGravity(Gravity.RIGHT);	

		// A focused tile that is not highlighted gets a red 1 px outline drawn one pixel inside
		// its edge; every other tile gets the gray outline.
		if (this.hasFocus()) {
		    if (!isHighlighted) {
		        paint.setColor(Color.RED);
		        paint.setStyle(Paint.Style.STROKE);
		        paint.setStrokeWidth(1);
		        canvas.drawRect(0f, 0f, width - 1, height - 1, paint);
		    } else {
			paint.setColor(Color.parseColor("#B8B8B9"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRect(0f, 0f, width, height, paint);
		    }
		} else {
			paint.setColor(Color.parseColor("#B8B8B9"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRect(0f, 0f, width, height, paint);
		}


		counter = 0;

		// The first row's height stands in for every row. Before the first layout pass the heights
		// are still zero, so trimming can only happen on a later draw.
		if (this.itemList != null && this.itemList.getChildCount() > 0) {

			LinearLayout ll = (LinearLayout) itemList.getChildAt(0);
			TextView cale = (TextView) ll.getChildAt(1);

			int sum = cale.getHeight() * this.itemList.getChildCount()
					+ this.dayLabel.getHeight();
			moreTextView = new TextView(context);
			longList = sum > height ? true : false;

			// Example: rows of 20 px, a 30 px label, a 100 px tile and 5 rows give 130, then 110,
			// then 90, so two rows are removed in the loop and one more after it, leaving "3
			// more..." below 2 rows.
			if (longList) {
				// drop rows until the remaining ones fit, then one more for the "more" label
				while (sum > height) {
					counter++;
					this.itemList.removeViewAt(this.itemList.getChildCount() - 1);
					sum = cale.getHeight() * this.itemList.getChildCount()
							+ this.dayLabel.getHeight();
				}
				
				itemList.removeViewAt(this.itemList.getChildCount() - 1);

				moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cale.getTextSize());
				int color = cale.getTextColors().getDefaultColor();
				moreTextView.setTextColor(color);
				counter++;
				moreTextView.setText(counter
						+ " "
						+ MAFCalendarHelper.getString(context, "maf_listview_more") + "...");

				// The click collects the hidden appointments before notifying the listener,
				// because the listener receives moreItemList.
				moreTextView.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if (arg0 instanceof TextView) {
							if(!arg0.equals(selected_textView)) {
								TextView tv = (TextView) arg0;
								tv.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
								self.removeTextViewSelection();
								selected_textView = tv;
								parent.setSelectedTabletTile(self);
								gatherInVisibleAppointments();
								listener.onMoreItemsLabelSelected(moreItemList);
								tv.setTextColor(Color.WHITE);
							}
						}
					}
				});

				// The "more" label is dark gray unless the tile is highlighted or shows today; a
				// new view starts unselected.
				if (!moreTextView.isSelected() && !this.isHighlighted && !MAFDateHelper.isDayEqual(this.getDay(), new Date())) {
					moreTextView.setTextColor(Color.DKGRAY);
					} else {
					moreTextView.setTextColor(Color.WHITE);
					}

				// An empty first child puts the label at index 1, the same slot as the title in
				// appointment rows, which the other methods read with getChildAt(1).
				LinearLayout ll1 = new LinearLayout(context);
				ll1.addView(new LinearLayout(context));
				ll1.addView(moreTextView);
				this.itemList.addView(ll1);
			}
		}

		// Today's tile, unless it is highlighted, gets a dark outline 3 dp wide along all four
		// edges, drawn over the thinner outline.
		if (MAFDateHelper.isDayEqual(this.getDay(), new Date())&& !this.isHighlighted) {
			Paint LinePaint = new Paint();
		    LinePaint.setColor(Color.parseColor("#666666"));
		    LinePaint.setStrokeWidth(3 * density);
		    canvas.drawLine(0, 0, this.getWidth() - 1, 0, LinePaint);
		    canvas.drawLine(0, 0, 0, this.getHeight() - 1, LinePaint);
		    canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, LinePaint);
		    canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,this.getHeight() - 1, LinePaint);
		}

		canvas.restore();
	}

	/**
	 * Every row but the last is a visible appointment, so the hidden ones start at childCount - 1.
	 * With 3 rows and 5 appointments this gives apps 2 to 4, as a view backed by apps.
	 */
	protected void gatherInVisibleAppointments() {
		if (this.itemList != null && this.itemList.getChildCount() > 0) {
			if(apps != null && apps.size() > 0) {
			moreItemList = this.apps.subList(this.itemList.getChildCount() - 1, apps.size());
			}
		}
	}

	public boolean isExtraDay() {
		return isExtraDay;
	}

	/**
	 * The extra-day background comes from the palette for the current flavor.
	 */
	public void setExtraDay(boolean isExtraDay) {
		this.isExtraDay = isExtraDay;
		if (isExtraDay)
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(flavor));
		else
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));
	}

	/**
	 * The leading tile gets a translucent overlay, brought to the front so that it covers the
	 * label and the rows.
	 */
	public void setLeadingTile(boolean isLeading) {
		this.isLeading = isLeading;
		if (!isLeading) {
			this.shadow.setVisibility(View.GONE);
		} else {
			this.shadow.setVisibility(View.VISIBLE);
			this.shadow.setBackgroundColor(Color.parseColor("#1A343433"));
			this.shadow.bringToFront();
		}
	}

	public void setHasAppointments(boolean hasAppointments) {
		this.hasAppointments = hasAppointments;
	}

	public boolean hasAppointments() {
		return this.hasAppointments;
	}




	/**
	 * Each row goes back to its calendar colour on white, and the "more" row, if there is one,
	 * goes back to dark gray before any selected label is restored.
	 */
	public void unhighlight() {
		if (isExtraDay)
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(flavor));
		else
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));
		this.isHighlighted = false;
		dayLabel.setTextColor(cp.getCalendarMonthViewDayTileLabelColor(flavor));
		
		if (this.itemList != null && this.itemList.getChildCount() > 0) {
			for(int x = 0; x < this.itemList.getChildCount(); x++) {
				LinearLayout ll = (LinearLayout) this.itemList.getChildAt(x);
				TextView cale = (TextView) ll.getChildAt(1);
				cale.setTextColor(colorList[x]);
				cale.setBackgroundColor(Color.WHITE);	
			}
			if (this.apps.size() > this.itemList.getChildCount()) {
				LinearLayout ll1 = (LinearLayout) itemList
						.getChildAt(this.itemList.getChildCount() - 1);
				TextView cale1 = (TextView) ll1.getChildAt(1);
				cale1.setTextColor(Color.DKGRAY);
			}
		}

			removeTextViewSelection();

		this.invalidate();
	}

	/**
	 * requestFocus runs first; gaining focus makes onFocusChange report this tile to the parent.
	 */
	public void highlight() {
		requestFocus();

		if (this.isExtraDay)
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
		else
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
		
		if (this.itemList != null && this.itemList.getChildCount() > 0) {

			// Every row, including a "more" row, turns white on the selected background.
			for(int x = 0; x < this.itemList.getChildCount(); x++) {

				LinearLayout ll = (LinearLayout) this.itemList.getChildAt(x);
				TextView cale = (TextView) ll.getChildAt(1);
				cale.setTextColor(Color.WHITE);
				cale.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
			}

		}

			removeTextViewSelection();

		this.isHighlighted = true;
		this.invalidate();
	}

	private Typeface getDayLabelFont() {
		if (hasAppointments) {
		    return Typeface.SANS_SERIF;
		} else {
		    return Typeface.SANS_SERIF;
		}
	}

	/**
	 * The label colour depends on two flags, giving four palette colours: selected or not, each
	 * with or without appointments.
	 */
	private int getDayLabelColor() {
		if (isHighlighted) {
			if (hasAppointments) {
				return cp.getCalendarMonthViewDayTileWAppLabelColorSelected(flavor);
			} else {
				return cp.getCalendarMonthViewDayTileLabelColorSelected(flavor);
			}
		} else {
			if (hasAppointments) {
				return cp.getCalendarMonthViewDayTileWAppLabelColor(flavor);
			} else {
				return cp.getCalendarMonthViewDayTileLabelColor(flavor);
			}
		}

	}

	public void setParent(MAFCalendarMonthViewArea parent) {
		this.parent = parent;
	}

	/**
	 * D-pad center selects this day through the parent and then drops focus; the key is still
	 * passed on to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (this.parent != null) {
				this.parent.selectDayOfMonth(this.day);
			}
			this.clearFocus();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * init registers this tile as its own listener, so v is normally the tile itself. The redraw
	 * happens on both gain and loss of focus so that the outline switches between red and gray.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == this) {
		    if (hasFocus) {
		        onFocus();
		        if (this.parent != null) {
		            this.parent.reportCurrentFocusTabletTile(this);
		        }
		    }
		}
		v.invalidate();
	}

	private void onFocus() {
		
	}
	
	 /**
	  * The provider is only stored here; rows are built on the next setDay call.
	  */
	 public void setDataProvidier(IMAFCalendarDataProvider dataProvider) {
	        this.dataProvider = dataProvider;
	    }
	 
	public void setSelectionListener(IMAFCalendarMonthViewSelectionListener listener) {
		this.listener = listener;
	}
	
	public void setMonthViewListener(IMAFCalendarMonthViewListener monthViewListener) {
        this.monthViewListener = monthViewListener;
    }
}
