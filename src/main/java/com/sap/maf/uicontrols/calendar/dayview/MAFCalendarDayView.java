/*
 * Shows one day's appointments on a 24-row hour grid under a date header, and changes day by
 * swiping through a two-page ViewFlipper. Two panels alternate roles: dayPanel_V is the one on
 * screen and dayPanel_iV is hidden. A day change fills the hidden panel for the neighbouring date,
 * flips, then swaps the two references. Appointments for the 00:00:00–23:59:59 range of the
 * year/month/day fields come from the data provider, and overlapping ones are merged into
 * meta-appointment views. A selected appointment can be dragged by its top, middle or bottom
 * third. On release the new times are clamped to the day, sent to the listener, and the day is
 * reloaded; a tap opens an edit/delete/cancel dialog.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewProvider;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The related classes are:
 * {@link MAFCalendarDayViewPanel}
 * {@link MAFCalendarDayViewHeader}
 * 
 */
public class MAFCalendarDayView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Passed as the minimum length to every default MAFAppointmentView that addAppointment builds.
	 */
	private final static int MIN_APP_LENGTH = 30;
	private static final String LOG_TAG = "Calendar_Day_View";
	
	private Context ctx;
	private Date today;
	/**
	 * Static, so all instances share it; init, loadNeighbouringDay and setDate set its time and
	 * then read the date fields from it.
	 */
	private static Calendar calendar = Calendar.getInstance();
	
	/**
	 * Calendar Panel for displaying appointments.
	 */
	private MAFCalendarDayViewPanel dayPanel_V;
	/**
	 * The visible and hidden references always point to dayPanel_A and dayPanel_B in some order,
	 * and are swapped on each day change.
	 */
	private MAFCalendarDayViewPanel dayPanel_A;
	private MAFCalendarDayViewPanel dayPanel_B;
	private MAFCalendarDayViewPanel dayPanel_iV;
	/**
	 * The scroll containers are the flipper's two children, so getCurrentView always returns one
	 * of them.
	 */
	private MAFScrollView dayPanelContainer_A;
	private MAFScrollView dayPanelContainer_B;

	/**
	 * Maps a panel to its top-level appointment views, single or meta. init stores one shared list
	 * under both panels.
	 */
	private Map<MAFCalendarDayViewPanel, List<MAFAppointmentView>> viewMap = new HashMap<MAFCalendarDayViewPanel, List<MAFAppointmentView>>();
	
	private ViewFlipper pFlipper;

	private MAFCalendarDayViewHeader header;

	// Calendar
	private int year;
	/**
	 * These fields mirror the displayed date, and updateData, loadNeighbouringDay and
	 * addAppointment build their day ranges from them.
	 */
	private int week;
	private int month;
	private int day; 
	private int day_of_week;
	private int hour_24;
	
	private MAFDialog dialog;
	/**
	 * Geometry of the selected appointment, captured on ACTION_DOWN and passed to shiftAppointment
	 * on every ACTION_MOVE.
	 */
	private int sLeft = 0;
	private int sTop = 0;
	private int sBottom = 0;
	private float downX;
	private float downY;
	/**
	 * Shift returned by the panel during a drag, applied to the appointment's dates on ACTION_UP,
	 * then reset to 0.
	 */
	private long time_shift;
	private boolean appTouched = false;
	private AppointmentComparator<MAFAppointmentView> aComparator = new AppointmentComparator<MAFAppointmentView>();
	/**
	 * Set on a down over the selected appointment and on a click, and cleared on every other down;
	 * onFling ignores flings while it is set.
	 */
	boolean isGestureDisabled = false;
	boolean isLongClickDisabled = false;
	
    /**
     * Field initializers run after the FrameLayout constructor, so scale can already read the
     * resources; at density 2.0 this is (int)(112 + 0.5) = 112 px.
     */
    private final int SWIPE_MIN_DISTANCE = this.scale(56);
    private final int SWIPE_THRESHOLD_VELOCITY = 50;
    /**
     * At density 2.0 a move must pass 12 px on either axis to count as a drag.
     */
    private final int MOVE_THRESHOLD = this.scale(6);
    
    private MAFAppointmentView selAppView;

    private IMAFCalendarDayViewListener listener;
	
	private IMAFAppointmentListener aListener;
	private IMAFCalendarDataProvider dProv;
	private IMAFCalendarDayViewProvider vProv; 
	
	/**
	 * Default constructor for programmatical use of view. 
	 * 
	 * @param	context
	 * @param 	dProv
	 * @param	vProv
	 * @param 	aListener
	 * @param 	today
	 */
	public MAFCalendarDayView(Context context, IMAFCalendarDataProvider dProv, IMAFCalendarDayViewProvider vProv, IMAFAppointmentListener aListener, Date today) {
		// Throws IllegalArgumentException for a null data provider or date, while vProv and
		// aListener may be null. Unlike setOnEditListener, this does not pass aListener on to the
		// panels.
		super(context);
		this.ctx = context;
		this.vProv = vProv;
		if (dProv == null) {
			throw new IllegalArgumentException("Non-null data provider is mandatory!");
		}
		this.dProv = dProv;
		if (today == null) {
			throw new IllegalArgumentException("Current day have to be provided!");
		}
		this.today = today;
		this.aListener = aListener;
		this.today = today;
		dialog = new MAFDialog(ctx);
		init();
		updateData(null);
	}

	
	/**
	 * Constructor for using within IDE UI layout design tool.
	 * 
	 * @param 	context
	 * @param 	attrs
	 */
	public MAFCalendarDayView(Context context, AttributeSet attrs) {
		// Used by layout tools: init is not run, so panels, header and flipper stay null until
		// setDataProvider builds them.
		super(context, attrs);
		this.ctx = context;
		today = new Date();
		dialog = new MAFDialog(ctx);
	}
	
	private void init(){
        dayPanel_A = new MAFCalendarDayViewPanel(this, null);
        dayPanel_B = new MAFCalendarDayViewPanel(this, null);
		LinearLayout calendarLayout = new LinearLayout(ctx);
		calendarLayout.setOrientation(LinearLayout.VERTICAL);
		
        // init variables
		calendar.setTime(today);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH); 
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);

		// init header
		header = new MAFCalendarDayViewHeader(this, month, String.valueOf(week), day_of_week, String.valueOf(day), null);
		
		// init presentation flipper
		pFlipper = new ViewFlipper(ctx);
		
		dayPanelContainer_A = new MAFScrollView(ctx);
        LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dayPanelContainer_A.setLayoutParams(containerLP);
        // Panel height is 24 rows, one per hour, so the scroll offset of an hour h is h times the
        // row height.
        LinearLayout.LayoutParams panelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MAFCalendarDayViewPanel.getRow_height() * 24);
        dayPanel_A.setLayoutParams(panelLP);
        dayPanelContainer_A.addView(dayPanel_A);
		
        dayPanelContainer_B = new MAFScrollView(ctx);
        dayPanelContainer_B.setLayoutParams(containerLP);
        dayPanel_B.setLayoutParams(panelLP);
        dayPanelContainer_B.addView(dayPanel_B);
        
		pFlipper.addView(dayPanelContainer_A);
		pFlipper.addView(dayPanelContainer_B);
        
        dayPanel_V = dayPanel_A;
        dayPanel_iV = dayPanel_B;
		
        List<MAFAppointmentView> appViews = new ArrayList<MAFAppointmentView>();
		// Both panels get the same list object, so clearing it for either panel empties the record
		// for both.
		viewMap.put(dayPanel_V, appViews);
		viewMap.put(dayPanel_iV, appViews);
        
        calendarLayout.addView(header);

        calendarLayout.addView(pFlipper);

        // Posted so the scroll runs after layout gives the container its height; at hour_24 = 14
        // the grid starts 14 rows down.
        dayPanelContainer_A.post(new Runnable()
      	{	
      		public void run()
      		{
      			dayPanelContainer_A.scrollBy(0, hour_24*MAFCalendarDayViewPanel.getRow_height());
      		}
      	});

        gestureDetector = new GestureDetector(new SwipeGestureListener());
        
        // The header and the flipper are stacked vertically inside this single child.
        addView(calendarLayout);
	}
	
	/**
	 * This method sets the listener notified about day changes.
	 * 
	 * @param 	listener	The {@link IMAFCalendarDayViewListener} instance to attach
	 */
	public void setListener(IMAFCalendarDayViewListener listener){
		this.listener = listener;
	}
	
	/**
	 * On first use this runs init, building the panels and header; every call does a full reload
	 * for the current date.
	 */
	public void setDataProvider(IMAFCalendarDataProvider dProv) {
		this.dProv = dProv;
		if (pFlipper == null) {
			init();
		}
		updateData(null);
	}

	public void setViewProvider(IMAFCalendarDayViewProvider vProv) {
		this.vProv = vProv;
	}

	public void setOnEditListener(IMAFAppointmentListener aListener){
		// Dereferences both panels directly, so init must have run already: after the
		// data-provider constructor, or after setDataProvider with the layout constructor.
		dayPanel_A.setOnEditListener(aListener);
		dayPanel_B.setOnEditListener(aListener);
		this.aListener = aListener;
	}

	/**
	 * This method populates the calendar with appointment data obtained from data provider. 
	 */
	void updateData(IMAFAppointment savedApp) {
		// Clears only the visible panel, then rebuilds it from the provider. When savedApp is
		// given, the view whose appointment equals it is selected again, even if it ended up
		// inside a meta view.
		removeAllAppointments();
		
		// Calendar.MONTH values are zero-based and GregorianCalendar takes them that way, so the
		// stored month needs no conversion.
		Calendar calendarStart = new GregorianCalendar(year, month, day, 0, 0, 0);
		Calendar calendarEnd = new GregorianCalendar(year, month, day, 23, 59, 59);
		
		for (IMAFAppointment appointment : dProv.getAppointments(calendarStart.getTime(), calendarEnd.getTime())) {
			MAFAppointmentView av = addAppointment(appointment);
			if (savedApp != null && appointment.equals(savedApp)) {
				av.setSelected(true);
				selAppView = av;
			}
		}
	}
	
	/**
	 * This method loads the neighbouring day into internally hidden view, according to showNext value.
	 * Current day view is being swaped with neighbour dayViewPanels refs.
	 * @param showNext
	 */
	private void loadNeighbouringDay(boolean showNext) {
		// Computes the neighbour from today, which callers update only afterwards, and fills only
		// the hidden panel, so the visible one stays intact until the flip.
		Date date = showNext ? getNextDay() : getPreviousDay();
		calendar.setTime(date);

		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH); 		
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar.add keeps the time of day, so hour_24 stays the hour of today and drives the
		// scroll done after the flip.
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
		
		// update header
		header.update(month, String.valueOf(week), day_of_week, String.valueOf(day));

		removeAllAppointments(dayPanel_iV);
		Calendar calendarStart = new GregorianCalendar(year, month, day, 0, 0, 0);
		Calendar calendarEnd = new GregorianCalendar(year, month, day, 23, 59, 59);
		for (IMAFAppointment app : dProv.getAppointments(calendarStart.getTime(), calendarEnd.getTime())) {
			addAppointment(app, dayPanel_iV);
		}
	}
	
	/**
	 * Date arithmetics
	 */
	private Date getNextDay() {
		// The calendar day is advanced, so daylight-saving changes do not shift the date.
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		// Calendar.add carries into larger fields, so Jan 31 plus one day gives Feb 1.
		c.add(Calendar.DAY_OF_MONTH, 1);
		Date nDate = c.getTime();
		
		return nDate;
	}
	
	/**
	 * Date arithmetics
	 */
	private Date getPreviousDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		// Mar 1 minus one day gives the last day of February, with the year's leap day handled by
		// Calendar.
		c.add(Calendar.DAY_OF_MONTH, -1);
		Date pDate = c.getTime();
		
		return pDate;
	}
	
	/**
	 * Forces internal data update from data provider and UI refresh
	 * 
	 */
	public void refresh(){
		// Passing the selected appointment lets updateData select its reloaded view again, so the
		// selection survives a refresh.
		if (selAppView != null) {
			updateData(selAppView.getAppointment());
		}
		else {
			updateData(null);
		}
	}
	
	/**
	 * Creates and adds appointment or adds appointment to the associated meta-appointment to existing views container. 
	 * Appointments replanification needed, in case when new appointment is inserted and some of the existing and new overlap. 
	 * Then each existing overlapping appointment has to be scheduled to new position or moved to meta-appointment.
	 * Var @sorted is there to sort overlapping appointments by start date.
	 * 
	 * @param 	appointment	The {@link IMAFAppointment} instance to attach
	 */
	private MAFAppointmentView addAppointment(IMAFAppointment appointment) {
		return addAppointment(appointment, dayPanel_V);
	}

	/**
	 * The provider may supply its own view, but it is used only if it is a MAFAppointmentView;
	 * otherwise the default view is kept. The listeners are attached to whichever view is used.
	 */
	private MAFAppointmentView addAppointment(IMAFAppointment appointment, MAFCalendarDayViewPanel panel) {
		List<MAFAppointmentView> allViews = viewMap.get(panel);
		MAFAppointmentView appView = new MAFAppointmentView(ctx, appointment, MIN_APP_LENGTH, new GregorianCalendar(year, month, day).getTime());
		if (vProv != null) {
			View v = vProv.getAppointmentClientView(appointment);
			if (v != null && v instanceof MAFAppointmentView) {
				appView = (MAFAppointmentView) v;
			}
		}

        appView.setOnClickListener(this);
        appView.setOnLongClickListener(this);
        appView.setOnTouchListener(this);
        
        float appEndTime = appView.getEndTime();
        // Sorted by start time through aComparator, so the first element gives the start of any
        // meta view built below.
        Set<MAFAppointmentView> sorted = new TreeSet<MAFAppointmentView>(aComparator);
        for (Iterator<MAFAppointmentView> it = allViews.iterator(); it.hasNext();) {
        	MAFAppointmentView av = it.next();
        	// Checks only against top-level views. An overlapping meta view is dismantled and its
        	// children are moved into sorted, detached so they can join the new meta view.
        	if (overlap(av, appView)) {
            	if (av instanceof MAFMetaAppointmentView) {
            		for (Iterator<MAFAppointmentView> avi = ((MAFMetaAppointmentView) av).getAppointmentViews().iterator(); avi.hasNext();) {
            			MAFAppointmentView mappView = avi.next();
            			sorted.add(mappView);
            			avi.remove();
            			av.removeView(mappView);
            		}
        		}
        		else {
        			sorted.add(av);
        		}

            	// The meta view's end is the largest end among the new view and every view it
            	// overlaps; its start comes from sorted instead.
            	if (av.getEndTime() > appEndTime) {
            		appEndTime = av.getEndTime();
            	}

            	((ViewGroup) av.getParent()).removeView(av);
        		// Removing through the iterator keeps the scan over allViews valid while entries
        		// are dropped.
        		it.remove();
        	}
        }
        
        // Existing views spanning 9 to 10 and a new one spanning 9.5 to 11 become one meta view
        // from 9 to 11 holding both; with no overlap the new view is added on its own.
        if (sorted.size() > 0) {
        	sorted.add(appView);
        	List<MAFAppointmentView> all = new ArrayList<MAFAppointmentView>(sorted);
        	float mappStartTime = all.get(0).getStartTime();
        	MAFMetaAppointmentView mappointmentView = new MAFMetaAppointmentView(this, ctx, mappStartTime, appEndTime, all);
        	panel.addAppointment(mappointmentView);
        	allViews.add(mappointmentView);
        }
        else {
        	panel.addAppointment(appView);
        	allViews.add(appView);
        }
        
        // Returns the individual view even when it was wrapped, so updateData can mark it as
        // selected.
        return appView;
	}
	
	/**
	 * Removes all appointment views from visible area. 
	 */
	private void removeAllAppointments() {
		removeAllAppointments(dayPanel_V);
	}

	private void removeAllAppointments(MAFCalendarDayViewPanel panel) {
		panel.removeAllViews();
		// The list is shared by both panels, so this also empties the record for the other panel.
		viewMap.get(panel).clear();
	}

	/**
	 * Uses strict comparisons, so touching intervals such as 9–10 and 10–11 fail every check.
	 * Partial overlap, strict containment and exact equality count, and 9–10 against 9–11 matches
	 * through the fourth check.
	 */
	private boolean overlap(MAFAppointmentView a1, MAFAppointmentView a2) {
		float cTime = a1.getStartTime();
		float cETime = a1.getEndTime();
		
		float rTime = a2.getStartTime();
		float rETime = a2.getEndTime();

		// Interval between current and scheduled overlaps
		boolean doesOverlap = ((cTime < rTime) && (rTime < cETime)) || ((cTime < rETime) && (rETime < cETime));
		// Interval between scheduled and current overlaps
		doesOverlap |= ((rTime < cTime) && (cTime < rETime)) || ((rTime < cETime) && (cETime < rETime));
		// Intervals match exactly
		doesOverlap |= (cTime == rTime && cETime == rETime);

		return doesOverlap;
	}

	/**
	 * This method returns displayed date
	 */
	public Date getDate(){
		return today;
	}
	
	/**
	 * This method sets displayed date and re-loads corresponding data
	 */
	public void setDate(Date today){
		// Requires init to have run, because the header is updated directly. Only the visible
		// panel is reloaded, and no scroll is done.
		this.today = today;
		calendar.setTime(today);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH); 		
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
		// update header
		header.update(month, String.valueOf(week), day_of_week, String.valueOf(day));
		
		updateData(null);
		invalidate();
	}
	
	/**
	 * This method toggles select behavior for current selected appointment view.
	 * 
	 * @param appView
	 */
	public void setSelectedAppointment(MAFAppointmentView appView){
		// Selecting a new view clears the previous selection and resets the new view's shift type;
		// null only clears the selection.
		if (appView != null) {
			appView.setSelected(true);
			appView.invalidate();      // update scheduler view
    		appView.setShift_type(MAFAppointmentView.ShiftType.NO_SHIFT);
			if (selAppView != null) {
				selAppView.setSelected(false);
				selAppView.invalidate();      // update scheduler view
			}
			selAppView = appView;
		}
		else {
			if (selAppView != null) {
				selAppView.setSelected(false);
				selAppView.invalidate();      // update scheduler view
				selAppView = null;
			}
		}	
		// Only the visible panel is redrawn.
		dayPanel_V.invalidate();
	}

	private GestureDetector gestureDetector;

	public void showNextDay() {
    	Animation aIn = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_left_in"));
    	aIn.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
    	Animation aOut = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_left_out"));
    	aOut.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
    	pFlipper.setInAnimation(aIn);
    	pFlipper.setOutAnimation(aOut);
		
		// The hidden panel must be filled before the flip, so the incoming page already shows the
		// new day.
		loadNeighbouringDay(true);
		pFlipper.showNext();
		
		// Must be computed before today is reassigned, because getNextDay adds to the current
		// today.
		Date nDate = getNextDay();

		if (listener != null) {
			// The listener receives the old date and then the new one, before today changes.
			listener.onDayChanged(today, nDate);
		}
		today = nDate;

		// With exactly two flipper children, showNext and showPrevious both switch to the other
		// container, so the references simply swap.
		if (dayPanel_V == dayPanel_A) {
	        dayPanel_V = dayPanel_B;
	        dayPanel_iV = dayPanel_A;
	        // The scroll is posted so it runs after layout, when the scroll view has its height.
	        // For hour_24 = 9 it scrolls to 9 rows from the top.
	        dayPanelContainer_B.post(new Runnable()
	      	{	
	      		public void run()
	      		{
	      			// scrollTo with an absolute offset, so the hidden container's earlier scroll
	      			// position does not carry over.
	      			dayPanelContainer_B.scrollTo(0, hour_24*MAFCalendarDayViewPanel.getRow_height());
	      		}
	      	});
		}
		else {
	        dayPanel_V = dayPanel_A;
	        dayPanel_iV = dayPanel_B;
	        dayPanelContainer_A.post(new Runnable()
	      	{	
	      		public void run()
	      		{
	      			dayPanelContainer_A.scrollTo(0, hour_24*MAFCalendarDayViewPanel.getRow_height());
	      		}
	      	});
		} 
	}

	/**
	 * Mirrors showNextDay with the right-push animations and the previous date; the same order
	 * rules apply.
	 */
	public void showPreviousDay() {
    	Animation aIn = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_right_in"));
    	aIn.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
    	Animation aOut = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_right_out"));
    	aOut.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
    	pFlipper.setInAnimation(aIn);
    	pFlipper.setOutAnimation(aOut);

		loadNeighbouringDay(false);
		pFlipper.showPrevious();

		Date pDate = getPreviousDay();

		if (listener != null) {
			listener.onDayChanged(today, pDate);
		}
		today = pDate;

		if (dayPanel_V == dayPanel_A) {
	        dayPanel_V = dayPanel_B;
	        dayPanel_iV = dayPanel_A;
	        dayPanelContainer_B.post(new Runnable()
	      	{	
	      		public void run()
	      		{
	      			dayPanelContainer_B.scrollTo(0, hour_24*MAFCalendarDayViewPanel.getRow_height());
	      		}
	      	});
		}
		else {
	        dayPanel_V = dayPanel_A;
	        dayPanel_iV = dayPanel_B;
	        dayPanelContainer_A.post(new Runnable()
	      	{	
	      		public void run()
	      		{
	      			dayPanelContainer_A.scrollTo(0, hour_24*MAFCalendarDayViewPanel.getRow_height());
	      		}
	      	});
		}
	}

	/**
	 * Scroll view that forwards its touches to the day view and exposes its vertical scroll offset.
	 */
	private class MAFScrollView extends ScrollView {

		public MAFScrollView(Context context) {
			super(context);
			// Each container routes its touches to the outer onTouch, where the scroll offset
			// turns y into panel coordinates.
			setOnTouchListener(MAFCalendarDayView.this);
		}
		
		/**
		 * Widens the protected View method to public so onTouch can read the offset of the current
		 * container.
		 */
		public int computeVerticalScrollOffset() {
			return super.computeVerticalScrollOffset();
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	public boolean onLongClick(View v) {
		if (v instanceof MAFAppointmentView) {
			MAFAppointmentView appView = (MAFAppointmentView) v;
			if (!appView.isSelected()) {
				setSelectedAppointment(appView);
			}
		}
		// Always consumes the long press, which per View.OnLongClickListener stops the click from
		// also firing.
		return true;
	}

	/* 
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Blocks flings for the rest of this touch so the tap cannot also change the day.
		isGestureDisabled = true;
		// Only appointment views register this listener, so the cast holds for clicks that reach
		// here.
		final MAFAppointmentView aView = (MAFAppointmentView) v;
		// Create action selection dialog
		int msgResId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_header");
		String msgText = ctx.getResources().getString(msgResId);
		dialog.setTitle(msgText);
		LinearLayout contentLayout = new LinearLayout(ctx);
		// A one-pixel-high empty body, so the dialog shows only its title and the three buttons.
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(getWidth() - 96, 1));
		dialog.setContentView(contentLayout);

		// Assign local listeners
		int positiveResId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_edit");
		String positiveText = ctx.getResources().getString(positiveResId);
		dialog.setPositiveButton(positiveText, new OnClickListener() {
			public void onClick(View v) {
        		// Edit reports the original appointment through the single-argument
        		// onEditAppointment and leaves the view as it is.
        		dialog.dismiss();
    			// Handle edit action
				if (aListener != null) {
					aListener.onEditAppointment(aView.getAppointment());
				}
			}
		});
		int negativeResId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_delete");
		String negativeText = ctx.getResources().getString(negativeResId);
		dialog.setNegativeButton(negativeText, new OnClickListener() {
			public void onClick(View v) {
				// Delete clears the selection, detaches the view and notifies the listener; the
				// reload then shows whatever the provider returns.
				aView.setSelected(false);
				selAppView = null;
				// Remove appointment
				ViewGroup parent = (ViewGroup) aView.getParent();
				if (parent != null) {
					parent.removeView(aView);
				}
				
				if (aListener != null) {
					aListener.onDeleteAppointment(aView.getAppointment());
				}
				dialog.dismiss();
				updateData(null);
			}
		});
		int neutralResId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_cancel");
		String neutralText = ctx.getResources().getString(neutralResId);
		dialog.setNeutralButton(neutralText, new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Show dialog
		dialog.show();
	}

	/* 
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		
		// While the dialog shows, only the gesture detector below sees the event.
		if (!dialog.isShowing()) {
	        float y = event.getY();
	        final float x = event.getX();
			// Read on every event but used only on ACTION_MOVE from a scroll container.
			int offset = ((MAFScrollView) pFlipper.getCurrentView()).computeVerticalScrollOffset();

	        switch(event.getAction()) {
	        	case MotionEvent.ACTION_DOWN:
	        	{
					isGestureDisabled = false;
					isLongClickDisabled = false;
					downX = x;
					downY = y;
	        		// Here y is local to the appointment view, so its height split into thirds
	        		// picks the drag mode. With height 90 (dThird 30), y = 20 moves the start, 50
	        		// moves the whole appointment and 70 moves the end.
	        		if (v == selAppView) {
						appTouched = true;
						isGestureDisabled = true;
	        	        sTop = selAppView.getAppointmentTop();
	        	        sLeft= selAppView.getAppointmentLeft();
	        	        sBottom = sTop + selAppView.getHeight();
	        	        float dThird = selAppView.getHeight()/3.0f;
	        	        if (y < dThird) {
	        	        	selAppView.setShift_type(MAFAppointmentView.ShiftType.START_SHIFT);
	        	        	result = true;
	        			}
	        	        else if (dThird < y && y < selAppView.getHeight()-dThird) {
	        	        	selAppView.setShift_type(MAFAppointmentView.ShiftType.APP_SHIFT);
	        	        	result = true;
	        			}
	        	        else if (selAppView.getHeight()-dThird < y) {
	        	        	selAppView.setShift_type(MAFAppointmentView.ShiftType.END_SHIFT);
	        	        	result = true;
	        			}
	        	        else {
	    	        		// Reached only when y falls exactly on a third boundary, such as 30 or
	    	        		// 60 for height 90, and then the selection is dropped.
	    	        		selAppView.setShift_type(MAFAppointmentView.ShiftType.NO_SHIFT);
	    	        		selAppView.setSelected(false);
	    	        		setSelectedAppointment(null);
	    	        		result = super.onTouchEvent(event);
	        			}
	        		}
	        		else {
	            		// A down anywhere other than on the selected appointment clears the
	            		// selection.
	            		if (selAppView != null) {
	    	        		setSelectedAppointment(null);
	            		}
	    	        	// Passes the event to this FrameLayout's own handler, not to the touched
	    	        	// view.
	    	        	result = super.onTouchEvent(event);
	            	}        		
	        		break;
	        	}
	        	case MotionEvent.ACTION_UP:
	        	{
	        		if (selAppView != null && appTouched) {
	        			selAppView.clearFocus();
	        			IMAFAppointment app = selAppView.getAppointment();
	        			long startTime = app.getStartDate().getTime();
	        			long endTime = app.getEndDate().getTime();
	        			MAFAppointmentView.ShiftType sType = selAppView.getShift_type();
	        			boolean doUpdate = false;

	        			Date newStartDate = new Date(startTime);
	        			Date newEndDate =  new Date(endTime);
	        			// NO_SHIFT matches no case, so doUpdate stays false and nothing is
	        			// reported, though the event is still consumed.
	        			switch (sType) {
	        				case START_SHIFT:
	        					newStartDate = new Date(startTime + time_shift);
	        					newStartDate = adjustedDate(newStartDate, today);
		        				doUpdate = true;
	        					break;
	        				case END_SHIFT:
	        					newEndDate = new Date(endTime + time_shift);
	        					newEndDate = adjustedDate(newEndDate, today);
		        				doUpdate = true;
	        					break;
	        				case APP_SHIFT:
	        					// Whole-appointment drag: the end moves and is clamped, then the
	        					// start is rebuilt from the original duration and clamped again.
	        					// 10:00–11:00 shifted by 30 minutes becomes 10:30–11:30; an end
	        					// clamped to 23:59 gives a start of 22:59.
	        					newEndDate = (new Date(endTime + time_shift));
	        					newEndDate = adjustedDate(newEndDate, today);
	        					long t = newEndDate.getTime();
		            			newStartDate = new Date(t - (endTime - startTime));
		            			newStartDate = adjustedDate(newStartDate, today);
		        				doUpdate = true;
	        					break;
	        			}
	        			if (doUpdate) {
	        				// The listener receives the original and an edited copy, and the
	        				// reload selects the provider's appointment that equals the copy.
	        				DefaultMAFAppointment newApp = new DefaultMAFAppointment(app);
	        				newApp.setStartDate(newStartDate);
	        				newApp.setEndDate(newEndDate);
	            			if (aListener != null) {
	            				aListener.onEditAppointment(app, newApp);
	            			}
							long s = System.currentTimeMillis();
	            			updateData(newApp);
							Log.i(LOG_TAG, "update (ms): " + String.valueOf(System.currentTimeMillis() - s));
	        			}
	        			// Reset so the next drag starts from zero, and appTouched is reset so
	        			// later UPs are not treated as drags.
	        			time_shift = 0;
	        			appTouched = false;
	        			
	        			result = true;
	        		}
	        		else {
	        			result = false;
	        		}
	        		break;
	        	}
	        	case MotionEvent.ACTION_MOVE:
	        	{
	        		// Turns y into panel coordinates. An appointment view adds its top as stored
	        		// on ACTION_DOWN, a scroll container adds its scroll offset, and the panel
	        		// needs no change.
	        		if (v instanceof MAFAppointmentView) {
	        			y += sTop;
	        		}
	        		else if (v instanceof MAFScrollView){
		        		y += offset;
	        		}
	        		else if (v instanceof MAFCalendarDayViewPanel){
	        		}
	        		else {
		        		Log.w(LOG_TAG, "Unhandled ACTION_MOVE originating from view: " + v.getClass());
		        		result = super.onTouchEvent(event);
		        		break;
	        		}

	        		// Flags the touch as a drag once it moves past MOVE_THRESHOLD from the down
	        		// point on either axis.
	        		if (Math.abs(x - downX) > MOVE_THRESHOLD || Math.abs(y - downY) > MOVE_THRESHOLD) {
	        			isLongClickDisabled = true;
	        		}
	            	if (selAppView != null && appTouched && selAppView.getShift_type() != MAFAppointmentView.ShiftType.NO_SHIFT) {
		    	        // The visible panel moves the view to y and returns the time shift that
		    	        // ACTION_UP will apply.
		    	        time_shift = dayPanel_V.shiftAppointment(selAppView, sLeft, sTop, sBottom, y);
		            	invalidate();
		            	result = true;
		            }
		            else {
		            	result = super.onTouchEvent(event);
		            }
	        		break;
	        	}
	        	default:
	            	result = super.onTouchEvent(event);
	        }	        
		}

		/*
		 * If gesture is in progress (being detected) and no other is currently being processed
		 */
		boolean gestureResult = gestureDetector.onTouchEvent(event);
		// The gesture detector sees every event, including those while the dialog shows, and the
		// touch counts as handled if either part handled it.
		result =  result || gestureResult;
		
		return result;
	}

	/**
	 * This method returns time specified by parameter, but adjusted to be between start and end of reference day, eg. today. 
	 * @param date
	 * @param todayWDate
	 * @return
	 */
	Date adjustedDate(Date date, Date todayWDate) {
		// Only DAY_OF_YEAR numbers are compared, not the year. A date on another day is clamped to
		// the reference day, with c still holding todayWDate.
		Date result = null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int n1 = c.get(Calendar.DAY_OF_YEAR);
		c.setTime(todayWDate);
		int n2 = c.get(Calendar.DAY_OF_YEAR);

		if (n1 == n2) {
			result = date;
		}
		else {
			// Earlier dates go to 00:00:00.000 of the reference day, and later ones to
			// 23:59:00.000. With a reference of 10 Mar, 11 Mar 00:20 becomes 10 Mar 23:59.
			if (date.before(todayWDate)) {
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
			else {
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
			result = c.getTime();
		}
		
		return result;
	}

	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Disabled while a selected appointment is dragged or a click opened the dialog.
			if (MAFCalendarDayView.this.isGestureDisabled) {
				return false;
			}
			
			isLongClickDisabled = true;
        	
            // A leftward fling (start x minus end x greater than SWIPE_MIN_DISTANCE, for example
            // 112 px at density 2) faster than 50 px/s shows the next day, and a rightward one
            // shows the previous day. The selection is cleared first so no selected view is
            // carried into the new day.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
            	
            	setSelectedAppointment(null);
            	
            	showNextDay();
            
            	return true;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	
            	setSelectedAppointment(null);
            	
            	showPreviousDay();
            	
                return true;
            }
            return false;
        }
    }
	
    /**
     * Comparator allows sorting MAFAppointmentViews by StartTime
     * 
     * @param <T>
     */
    static private class AppointmentComparator<T> implements Comparator<T> {

		public int compare(T object1, T object2) {
			if (object1 instanceof MAFAppointmentView && object2 instanceof MAFAppointmentView) {
				// Never returns 0 for two views, so the TreeSet keeps views with equal start
				// times; on a tie the newly inserted view goes after the existing one. Non-view
				// arguments compare as equal.
				return ((MAFAppointmentView) object1).getStartTime() - ((MAFAppointmentView) object2).getStartTime() < 0 ? -1 : 1;
			}
			else return 0;
		}
	}

    protected final int scale(float value) {
        float scale = getResources().getDisplayMetrics().density;
        // Values between -1 and 1 become their sign, with 0 giving 1. Other values are multiplied
        // by the density and rounded, so 56 at density 1.5 gives (int)(84 + 0.5) = 84.
        if (Math.abs(value) <= 1f) {
            // do not use a scale factor for small values
            return value < 0.0f ? -1 : 1;
        }
        return (int) ((value * scale) + 0.5f);
    }
}
