package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Tile for one day in the maf calendar.
 */
public class MAFCalendarMonthViewTile extends RelativeLayout implements IMAFCalendarMonthViewItem, View.OnFocusChangeListener
{
	
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	protected Context context;
	protected Date day = new Date();
	protected boolean hasAppointments;
	protected boolean isHighlighted;
	protected boolean isExtraDay;
	protected float density = 1.0f;
	protected View shadow;
	protected TextView dayLabel;
	
	private float text_size = 8.0f;
	private List<IMAFCalendar> calendars = new ArrayList<IMAFCalendar>();
	
	private int rowIndex;
	private int columnIndex;
    private Paint paint = new Paint();
    private boolean isLeading = false;
    private String flavor = "Default";
    private MAFCalendarMonthViewArea parent;
	
	
	/**
	 * Instantiate an MAFCalendarMonthViewTile. Will inflate all subelements.
	 * @param context Context of the application
	 */
	public MAFCalendarMonthViewTile(Context context){
		super(context);
		this.context = context;
		this.init();
	}
	
	/**
	 * Instantiate an MAFCalendarMonthViewTile. Will inflate all subelements.
	 * @param context Context of the application
	 * @param attrs AttributeSet object pointing to the attributes of this class
	 */
	public MAFCalendarMonthViewTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
		// Starts the tile on today's date so the label is filled when created from XML.
		this.setDay(new Date());
	}

	private void init(){
		this.cp = MAFColorPalette.getInstance();
		
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density  = dm.density;
    	LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With this tile as root the layout's views are attached to it and inflate returns the
        // tile itself, so the lookups below search the inflated subtree.
        View child = inflater.inflate(MAFCalendarHelper.getLayout(this.context,"maf_calendar_monthview_daytile"), this);
        
        dayLabel = (TextView)child.findViewById(MAFCalendarHelper.getId(this.context,"MAFMonthViewTileDayLabel")); 
        shadow = child.findViewById(MAFCalendarHelper.getId(this.context,"MAFMonthViewTileShadow"));		
    	shadow.setVisibility(View.GONE);
    	
    	this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(this.flavor));
    	
    	// A ViewGroup skips onDraw by default; without this the tile border drawn in onDraw would
    	// never appear.
    	this.setWillNotDraw(false);
    	
    	// Tiles must be focusable for D-pad navigation; focus changes are routed to onFocusChange
    	// and reported to the parent area.
    	this.setFocusable(true);
    	this.setFocusableInTouchMode(true);
   		this.setOnFocusChangeListener(this);
    }
    
	/**
	 * @return the day represented by this tile (i.e. the day number) with an arbitrary time portion 
	 */
	public Date getDay()
	{
		return day;
	}
	
	/**
	 * Sets the day represented by this tile (i.e. the day number).
	 */
	@Override 
	public void setDay(Date day)
	{
		this.day = day;
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		// "%01d" adds no leading zero: day 5 shows "5", day 15 shows "15".
		dayLabel.setText(String.format("%01d", cal.get(Calendar.DAY_OF_MONTH)));
		// Spoken description for accessibility, including the week.
		this.setContentDescription(MAFDateHelper.getDayLabelWithWeek(day, context));
		this.invalidate();
	}
	
	/**
	 * Gets the row index of this tile
	 * @return the row index
	 */
	public int getRowIndex()
	{
		return rowIndex;
	}
	
	/**
	 * Sets the row index for this tile
	 * @param index the index
	 */
	public void setRowIndex(int index)
	{
		rowIndex = index;
	}
	
	/**
	 * Gets the column index of this tile
	 * @return the column index
	 */
	public int getColumnIndex()
	{
		return columnIndex;
	}
	
	/**
	 * Sets the column index of this tile
	 * @param index index
	 */
	public void setColumnIndex(int index)
	{
		columnIndex = index;
	}
	
	
	/**
	 * Clears the calendar bar colors and empties the calendar list.
	 */
	public void reset()
	{
		setCalendarColors(null);
		this.calendars.clear();
	}
	
	/**
	 * Sets the list of calendars the tile is representing (i.e. containing appointments from them).
	 * @param calendars the list of calendars
	 */
	public void setCalendars(List<IMAFCalendar> calendars)
	{
		// The list is kept by reference, not copied; reset() later clears this same list.
		this.calendars = calendars;
	}
	
	/**
	 * Convenience method to directly set the appointment colors visualized in the tile.
	 * @param colors the list of color values, null to clear
	 */
	public void setCalendarColors(List<Integer> colors)
	{
		((MAFCalendarBar)findViewById(MAFCalendarHelper.getId(this.context,"MAFMonthViewTileCalendarBar"))).setColors(colors);
	}
	
	
	
	public void setFlavor(String flavor)
	{
		this.flavor = flavor;
		this.invalidate();
	} 
	
    
    /** 
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    	
    	canvas.save();
    	
    	
    	int width = this.getWidth();
    	int height = this.getHeight();
    	
    	// first the decorations ...
    	
    	dayLabel.setTextColor(getDayLabelColor());
    	
    	Typeface tf = getDayLabelFont(); 
    	dayLabel.setTypeface(tf);
    	
    	// Today's tile, unless highlighted, gets a dark background and white text on every draw,
    	// overriding the colors set just above and by setExtraDay.
    	if (MAFDateHelper.isDayEqual(this.getDay(), new Date()) && !isHighlighted ) {
    		setBackgroundColor(Color.parseColor("#333333"));
    		dayLabel.setTextColor(Color.WHITE);
    	}
    	
    	float def_padding = 10.0f;
    	int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
    	
    	// Base label size per screen-size bucket, before scaling to the tile size.
    	switch (screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            text_size = 8.0f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            text_size = 20.0f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            text_size = 8.0f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            text_size = 8.0f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            text_size = 10.0f;
            break;

        default:
        	text_size = 8.0f;	
    	}
 	        
        // Scales against a 40 px reference tile using the smaller side. Example: an 80x120 px tile
        // gives factor 2, so text size 8 becomes 16 dip, left padding 20 px and top padding 10 px.
        float factor = Math.min(width/40.0f , height/40.0f); 
        float h = text_size * factor;
        float padding = def_padding * factor;
    	
    	dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, h);
        dayLabel.setText(dayLabel.getText(),TextView.BufferType.SPANNABLE);
        this.dayLabel.setPadding((int)padding, (int)padding/2, 0, 0);
        dayLabel.setGravity(Gravity.TOP);
    	        
        // A focused tile that is not highlighted gets a red border ending at width-1/height-1 so
        // its right and bottom edges stay inside the view; otherwise a grey border is drawn.
        if (this.hasFocus()) {
        	if (!isHighlighted) {
        		paint.setColor(Color.RED);
        		paint.setStyle(Paint.Style.STROKE);
        		paint.setStrokeWidth(1.0f);
        		canvas.drawRect(0,0,width-1, height-1,paint);
        		
        	} else {
        		paint.setColor(Color.parseColor("#B8B8B9"));
        		paint.setStyle(Paint.Style.STROKE);
        		paint.setStrokeWidth(1.0f);
        		canvas.drawRect(0,0,width,height,paint);
        	}
        } else {
        	paint.setColor(Color.parseColor("#B8B8B9"));
    		paint.setStyle(Paint.Style.STROKE);
    		paint.setStrokeWidth(1.0f);
    		canvas.drawRect(0,0,width,height,paint);
        }
        
    	canvas.restore();
    }

    
    /**
	 * True if the date of the tile does not match the current month
	 * @boolean isExtraDay
	 */
	public boolean isExtraDay()
	{
		return this.isExtraDay;
	}
	
	/**
	 * True if the date of the tile does not match the current month
	 * @param isExtra
	 */
	public void setExtraDay(boolean isExtra)
	{
		this.isExtraDay = isExtra;
		if (isExtra)
		{
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(this.flavor));
		}
		else
		{
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(this.flavor));
		}
	}
	
	/**
	 * Highlight the tile e.g. on leading some callendar bars
	 * @param isLeading
	 */
	public void setLeadingTile(boolean isLeading)
	{
		this.isLeading = isLeading;
		if (!this.isLeading)
    	{
    		shadow.setVisibility(View.GONE);
    	}
		else
		{
			shadow.setVisibility(View.VISIBLE);
			shadow.bringToFront();
		}
	}
	
	
	/**
	 * Set if the tile does or does have appointments.
	 * @param hasAppointments
	 */
	public void setHasAppointments(boolean hasAppointments) {
		this.hasAppointments = hasAppointments;
	}
	
	/**
	 * Get information about appointments of this tile.
	 * @return boolean
	 */
	public boolean hasAppointments() {
		return this.hasAppointments;
	}
	
	/**
	 * Unhighlight tile when no longer marked as focused. Refresh colors.
	 */
	public void unhighlight()
	{
		if (this.isExtraDay)
		{
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(this.flavor));
		}
		else
		{
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(this.flavor));
		}
		
		isHighlighted = false;
		if (MAFDateHelper.isDayEqual(this.getDay(), new Date())) {
			dayLabel.setTextColor(Color.WHITE);
		}
		this.invalidate();
	}
	
	/**
	 * Sets the tile highlighted.
	 */
	public void highlight()
	{
		// Focus is requested first, so onFocusChange reports this tile to the parent while
		// isHighlighted still holds its previous value.
		this.requestFocus();
		
		if (this.isExtraDay)
		{
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(this.flavor));
		}
		else
		{
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(this.flavor));
		}
		isHighlighted = true;
		this.invalidate();
	}
	
	/*
	 * Get the font depending on the status of the tile
	 * @return Typeface
	 */
	private Typeface getDayLabelFont()
	{
		Typeface ret;
		if (hasAppointments) {
			ret = Typeface.SANS_SERIF;
		} else {
			ret = Typeface.SANS_SERIF;
		}
		return ret;
	}
	
	/*
	 * Get color depending on the status
	 */
	private int getDayLabelColor()
	{
		int ret;
		
		if (isHighlighted)
		{
			if (hasAppointments)
			{
				ret = cp.getCalendarMonthViewDayTileWAppLabelColorSelected(this.flavor);
			}
			else
			{
				ret = cp.getCalendarMonthViewDayTileLabelColorSelected(this.flavor);
			}
		} else {
			if (hasAppointments)
			{
				ret = cp.getCalendarMonthViewDayTileWAppLabelColor(this.flavor);
			}
			else
			{
				ret = cp.getCalendarMonthViewDayTileLabelColor(this.flavor);
			}	
		}
      
		return ret;
	}
	
	/**
	 * D-pad center selects this tile's day in the parent, when one is set, then drops focus; the
	 * event still goes to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (parent != null) {
				parent.selectDayOfMonth(day);
			}
			this.clearFocus();
		}
		return super.onKeyUp(keyCode, event);
	}
		
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is reported to the parent; losing focus just redraws so the border
		// turns grey.
		if ((v == this) && hasFocus) {
			onFocus();
			if (parent != null) {
				parent.reportCurrentFocusTile(this);
			}
		}
		v.invalidate();
	}

	private void onFocus() {
	}

	/**
	 * Touch events are not consumed by the tile.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch handling to the parent views.
		return false;
	}
		
	/**
	 * Set's the parent of the tile
	 * @param parent the MAFCalendarMonthViewArea
	 */
	public void setParent(MAFCalendarMonthViewArea parent) {
		this.parent = parent;
	}



}
