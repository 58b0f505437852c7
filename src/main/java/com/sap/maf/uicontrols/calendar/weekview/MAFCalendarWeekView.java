package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView.ShiftType;
import com.sap.maf.uicontrols.calendar.dayview.MAFMetaAppointmentView;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MAFCalendarWeekView extends FrameLayout implements View.OnTouchListener {

    private static final String LOG_TAG = "Calendar_Week_View";
    final static String WEEK_VIEW_SKIN = "CalendarWeekView";
    private Context ctx;
    private int year;
    private int month;
    private int day;
    private int week;
    private int day_of_week;
    private int hour_24;
    private ViewFlipper pFlipper;
    /**
     * One Calendar is shared by every instance of this class. Methods move it through a week and
     * must reset it to today before returning, because later code reads it as the shown date.
     */
    private static Calendar calendar = Calendar.getInstance();
    private MAFCalendarWeekDayColumnPanel weekPanel_V;
    private MAFCalendarWeekDayColumnPanel weekPanel_iV;
    // week header within a viewflipper
    private MAFCalendarWeekViewHeader header;
    // week day panel header
    private MAFCalendarWeekDayHeaderPanel weekDayHeadersPanel;
    // weekDayColumns of the visible pane
    private MAFCalendarWeekDayColumn[] weekDayColumns_V;
    // weekdayColumns in the invisible pane
    private MAFCalendarWeekDayColumn[] weekDayColumns_iV;
    // two week panels to show the current and the neighbouring week
    private MAFCalendarWeekDayColumnPanel weekPanel_A;
    private MAFCalendarWeekDayColumnPanel weekPanel_B;
    private MAFScrollView weekPanelContainer_A;
    private MAFScrollView weekPanelContainer_B;
    private Date today;
    // init the views by week
    private Map<MAFCalendarWeekDayColumn, List<MAFAppointmentView>> viewMap_V = new HashMap<MAFCalendarWeekDayColumn, List<MAFAppointmentView>>();
    private Map<MAFCalendarWeekDayColumn, List<MAFAppointmentView>> viewMap_iV = new HashMap<MAFCalendarWeekDayColumn, List<MAFAppointmentView>>();
    private IMAFCalendarDataProvider dataProvider;
    private MAFAppointmentView selAppView;
    private boolean appTouched = false;
    // shift fields
    private int sLeft = 0;
    private int sTop = 0;
    private int sBottom = 0;
    /**
     * Milliseconds computed by the last move of a drag.
     */
    private long time_shift;
    private IMAFAppointmentListener aListener;
    // comparator to sort the metaappointments in the corresponding order
    private AppointmentComparator<MAFAppointmentView> aComparator = new AppointmentComparator<MAFAppointmentView>();

    private String flavor = WEEK_VIEW_SKIN;

    public MAFCalendarWeekView(Context context, String flavor) {
        super(context);
        ctx = context;
        today = new Date();
        // A null or empty flavor keeps WEEK_VIEW_SKIN.
        if (flavor != null && flavor.length() > 0) {
            this.flavor = flavor;
        }
    }

    public MAFCalendarWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        today = new Date();
        // attrs must be non-null. A missing or empty flavor attribute keeps the default skin.
        String flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
        if (flavor != null && flavor.length() > 0) {
            this.flavor = flavor;
        }
    }

    private void init() {
        weekPanel_A = new MAFCalendarWeekDayColumnPanel(this, flavor);
        weekPanel_B = new MAFCalendarWeekDayColumnPanel(this, flavor);
        // set the main linear layout with all the control elements
        LinearLayout mainContainer = new LinearLayout(ctx);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        // get and set all date relevant information into the individual fields
        calendar.setTime(today);
        year = calendar.get(Calendar.YEAR);
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        hour_24 = calendar.get(Calendar.HOUR_OF_DAY);

        // set the header panel
        header = new MAFCalendarWeekViewHeader(this, String.valueOf(week), flavor);

        // set the weekdaycolumn header panel
        weekDayHeadersPanel = new MAFCalendarWeekDayHeaderPanel(ctx, calendar, flavor);
        // The day headers start bound to panel A, the panel visible first.
        weekDayHeadersPanel.setWeekDayColumns(weekPanel_A.getWeekDayColumns());

        // init the ViewFlipper
        pFlipper = new ViewFlipper(ctx);
        // we just need two weekdaycolumn panels
        // one (A) representing the current week
        weekPanelContainer_A = new MAFScrollView(ctx);
        LinearLayout.LayoutParams svModel =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        weekPanelContainer_A.setLayoutParams(svModel);
        LinearLayout.LayoutParams wpaModel =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        MAFCalendarWeekDayColumnPanel.getRow_height() * 24);
        weekPanel_A.setLayoutParams(wpaModel);
        weekPanelContainer_A.addView(weekPanel_A);
        // second (B) representing the next closest week
        weekPanelContainer_B = new MAFScrollView(ctx);
        weekPanelContainer_B.setLayoutParams(svModel);
        weekPanel_B.setLayoutParams(wpaModel);
        weekPanelContainer_B.addView(weekPanel_B);
        // add the weekdaycolumn panels to the view flipper
        pFlipper.addView(weekPanelContainer_A);
        pFlipper.addView(weekPanelContainer_B);

        // _V is always the panel on screen and _iV the one the next flip reveals. The navigation
        // methods swap them after each flip.
        weekPanel_V = weekPanel_A;
        weekPanel_iV = weekPanel_B;

        // Initially prepare the current week
        weekDayColumns_V = weekPanel_V.getWeekDayColumns();
        weekDayColumns_iV = weekPanel_iV.getWeekDayColumns();

        // create and prepare the corresponding(by week day) lists that represent all views within the week day column
        List<MAFAppointmentView> dayViewsList;
        for (int i = 0; i < 7; i++) {
            dayViewsList = new ArrayList<MAFAppointmentView>();
            viewMap_V.put(weekDayColumns_V[i], dayViewsList);
            // The same list object goes into both maps for a given weekday index, so the visible
            // and invisible column of one weekday share one list.
            viewMap_iV.put(weekDayColumns_iV[i], dayViewsList);
        }

        mainContainer.addView(header);
        mainContainer.addView(weekDayHeadersPanel);
        mainContainer.addView(pFlipper);

        // scroll the container (A) to current hour
        weekPanelContainer_A.post(new Runnable() {
            public void run() {
                weekPanelContainer_A.scrollBy(
                        0, (hour_24 - 1)
                                * MAFCalendarWeekDayColumnPanel.getRow_height());
            }
        });

        // add main layout to main control
        addView(mainContainer);
    }

    public void setDate(Date date) {
        this.today = date;
        calendar.setTime(today);
        year = calendar.get(Calendar.YEAR);
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
        header.update(month, String.valueOf(week), day_of_week,
                String.valueOf(day));
        weekDayHeadersPanel.update();
        updateData(null);
        invalidate();
    }

    public Date getDate() {
        return today;
    }

    public void setDataProvider(IMAFCalendarDataProvider provider) {
        dataProvider = provider;
        // The first call runs init, which builds every child view. setDate, refresh,
        // setOnEditListener and the week navigation all use those views, so this must be called
        // first.
        if (pFlipper == null) {
            init();
        }
        updateData(null);
    }

    public void refresh() {
        // Reloading with the selected appointment keeps it selected afterwards.
        if (selAppView != null)
            updateData(selAppView.getAppointment());
        else
            updateData(null);
    }

    // slide to the next week
    public void showNextWeek() {
        // set the animation direction
        Animation rIn =
                AnimationUtils.loadAnimation(ctx,
                        ResourceIdResolver.getResourceId(ctx,
                                ResourceIdResolver.ResourceGroupEnum.anim, "push_left_in"));
        rIn.setInterpolator(AnimationUtils.loadInterpolator(ctx,
                android.R.anim.decelerate_interpolator));
        Animation rOut =
                AnimationUtils.loadAnimation(ctx,
                        ResourceIdResolver.getResourceId(ctx,
                                ResourceIdResolver.ResourceGroupEnum.anim, "push_left_out"));
        rOut.setInterpolator(AnimationUtils.loadInterpolator(ctx,
                android.R.anim.decelerate_interpolator));

        // The animations must be set before showNext so the flip uses them.
        pFlipper.setInAnimation(rIn);
        pFlipper.setOutAnimation(rOut);

        // load the neighboring week that is invisible
        loadNeighbouringWeek(true);

        // visualize the next week data view
        pFlipper.showNext();

        // loadNeighbouringWeek has already moved today one week ahead, so getPreviousWeek gives
        // back the date shown before the flip. This call must stay after loadNeighbouringWeek.
        if (listener != null)
            listener
                    .onDayChanged(getPreviousWeek(), today);

        // reset the visibility
        if (weekPanel_V == weekPanel_A) {
            // set the panel_B as now visible
            weekPanel_V = weekPanel_B;
            weekPanel_iV = weekPanel_A;
            // The day headers follow the panel that just became visible.
            weekDayHeadersPanel.setWeekDayColumns(weekPanel_V
                    .getWeekDayColumns());
            // scrollTo is absolute, so the container lands on the current hour on every flip.
            weekPanelContainer_B.post(new Runnable() {
                public void run() {
                    weekPanelContainer_B.scrollTo(0, hour_24
                            * MAFCalendarWeekDayColumnPanel.getRow_height());
                }
            });
        } else {
            // set the panel_A as now visible
            weekPanel_V = weekPanel_A;
            weekPanel_iV = weekPanel_B;
            weekDayHeadersPanel.setWeekDayColumns(weekPanel_A
                    .getWeekDayColumns());
            weekPanelContainer_A.post(new Runnable() {
                public void run() {
                    weekPanelContainer_A.scrollTo(0, hour_24
                            * MAFCalendarWeekDayColumnPanel.getRow_height());
                }
            });
        }
    }

    // slide to the previous week
    public void showPreviousWeek() {
        // set the animation direction
        Animation rIn = AnimationUtils.loadAnimation(ctx,
                ResourceIdResolver.getResourceId(ctx,
                        ResourceIdResolver.ResourceGroupEnum.anim, "push_right_in"));
        rIn.setInterpolator(AnimationUtils.loadInterpolator(ctx,
                android.R.anim.decelerate_interpolator));
        Animation rOut = AnimationUtils.loadAnimation(ctx,
                ResourceIdResolver.getResourceId(ctx,
                        ResourceIdResolver.ResourceGroupEnum.anim, "push_right_out"));
        rOut.setInterpolator(AnimationUtils.loadInterpolator(ctx,
                android.R.anim.decelerate_interpolator));

        pFlipper.setInAnimation(rIn);
        pFlipper.setOutAnimation(rOut);

        // load the neighboring week that is invisible
        loadNeighbouringWeek(false);

        // visualize the previous week data view
        pFlipper.showPrevious();

        // today has already moved one week back, so getNextWeek gives back the date shown before
        // the flip.
        if (listener != null)
            listener
                    .onDayChanged(getNextWeek(), today);

        // reset the visibility
        if (weekPanel_V == weekPanel_A) {
            // set the panel_B as now visible
            weekPanel_V = weekPanel_B;
            weekPanel_iV = weekPanel_A;
            weekDayHeadersPanel.setWeekDayColumns(weekPanel_V
                    .getWeekDayColumns());
            weekPanelContainer_B.post(new Runnable() {
                public void run() {
                    weekPanelContainer_B.scrollTo(0, hour_24
                            * MAFCalendarWeekDayColumnPanel.getRow_height());
                }
            });
        } else {
            // set the panel_A as now visible
            weekPanel_V = weekPanel_A;
            weekPanel_iV = weekPanel_B;
            weekDayHeadersPanel.setWeekDayColumns(weekPanel_A
                    .getWeekDayColumns());
            weekPanelContainer_A.post(new Runnable() {
                public void run() {
                    weekPanelContainer_A.scrollTo(0, hour_24
                            * MAFCalendarWeekDayColumnPanel.getRow_height());
                }
            });
        }
    }

    /**
     * Requires init, since both panels are created there. The listener also receives drag edits
     * from onTouch.
     */
    public void setOnEditListener(IMAFAppointmentListener appointmentListener) {
        weekPanel_A.setOnEditListener(appointmentListener);
        weekPanel_B.setOnEditListener(appointmentListener);
        aListener = appointmentListener;
    }

    // update the week data
    void updateData(IMAFAppointment aEdit) {
        // we need to remove all MAFAppointmentView objects from the week day columns
        removeAllAppointments(weekPanel_V, true);
        // move back to the first day of the week
        int dif = MAFCalendarWeekView.calendar.getFirstDayOfWeek() - MAFCalendarWeekView.calendar.get(Calendar.DAY_OF_WEEK);
        MAFCalendarWeekView.calendar.add(Calendar.DAY_OF_YEAR, dif > 0 ? dif - 7 : dif);
        // we need to add an appointment view to each of the week day columns
        for (int rd = 0; rd < 7; rd++) {
            year = MAFCalendarWeekView.calendar.get(Calendar.YEAR);
            month = MAFCalendarWeekView.calendar.get(Calendar.MONTH);
            day = MAFCalendarWeekView.calendar.get(Calendar.DATE);
            // Day bounds are 00:00:00 to 23:59:59 in the default time zone. Each day is queried
            // separately, and the result goes into column rd.
            GregorianCalendar dayStart = new GregorianCalendar(year, month, day, 0, 0, 0);
            GregorianCalendar dayEnd = new GregorianCalendar(year, month, day, 23, 59, 59);
            for (IMAFAppointment app : dataProvider.getAppointments(dayStart.getTime(), dayEnd.getTime())) {
                MAFAppointmentView temp = addAppointment(app, weekPanel_V, rd, true);
                // After the rebuild, the view of the edited appointment (matched by equals)
                // becomes the selection again.
                if (aEdit != null && app.equals(aEdit)) {
                    temp.setSelected(true);
                    selAppView = temp;
                }
            }
            MAFCalendarWeekView.calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        MAFCalendarWeekView.calendar.setTime(today);
    }

    // remove the week data
    private void removeAllAppointments(MAFCalendarWeekDayColumnPanel panel, boolean isV) {
        // Both the panel's views and the per-column lists are cleared. Otherwise addAppointment
        // would test overlaps against views from the earlier load.
        panel.removeAllAppointments();
        if (isV) {
            Collection<List<MAFAppointmentView>> colViews = viewMap_V
                    .values();
            Iterator<List<MAFAppointmentView>> it = colViews.iterator();
            while (it.hasNext()) {
                List<MAFAppointmentView> as = it.next();
                as.clear();
            }
        } else {
            Collection<List<MAFAppointmentView>> colViews = viewMap_iV
                    .values();
            Iterator<List<MAFAppointmentView>> it = colViews.iterator();
            while (it.hasNext()) {
                List<MAFAppointmentView> as = it.next();
                as.clear();
            }
        }
    }

    // load the data for a neighbouring week
    // true for next week (invisible panel) and false for previous week (invisible panel)
    private void loadNeighbouringWeek(boolean next) {
        if (next) {
            today = getNextWeek();
        } else {
            today = getPreviousWeek();
        }

        calendar.setTime(today);

        year = calendar.get(Calendar.YEAR);
        // The header shows the new week's number as counted by WEEK_OF_YEAR in the default locale.
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
        header.update(month, String.valueOf(week), day_of_week,
                String.valueOf(day));
        weekDayHeadersPanel.update();

        // we need to remove all MAFAppointmentView objects from the week day columns
        removeAllAppointments(weekPanel_iV, false);
        // move back to the first day of the week
        int dif = MAFCalendarWeekView.calendar.getFirstDayOfWeek() - MAFCalendarWeekView.calendar.get(Calendar.DAY_OF_WEEK);
        MAFCalendarWeekView.calendar.add(Calendar.DAY_OF_YEAR, dif > 0 ? dif - 7 : dif);
        // we need to add an appointment view to each of the week day columns
        for (int rd = 0; rd < 7; rd++) {
            year = MAFCalendarWeekView.calendar.get(Calendar.YEAR);
            month = MAFCalendarWeekView.calendar.get(Calendar.MONTH);
            day = MAFCalendarWeekView.calendar.get(Calendar.DATE);
            GregorianCalendar dayStart = new GregorianCalendar(year, month, day, 0, 0, 0);
            GregorianCalendar dayEnd = new GregorianCalendar(year, month, day, 23, 59, 59);
            for (IMAFAppointment app : dataProvider.getAppointments(dayStart.getTime(), dayEnd.getTime())) {
                addAppointment(app, weekPanel_iV, rd, false);
            }
            MAFCalendarWeekView.calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // reset the calendar to the visible day
        MAFCalendarWeekView.calendar.setTime(today);
        // The loop left these fields at the seventh day. They are reset to the new today.
        year = MAFCalendarWeekView.calendar.get(Calendar.YEAR);
        month = MAFCalendarWeekView.calendar.get(Calendar.MONTH);
        day = MAFCalendarWeekView.calendar.get(Calendar.DATE);
    }

    private Date getNextWeek() {
        // 1000*60*60*24*7 = 604,800,000 fits in an int. A factor of 4 weeks, 2,419,200,000, would
        // overflow int before widening to long. The step is an exact 7×24 h, so across a
        // daylight-saving change the time of day moves by one hour.
        long time = today.getTime() + (1000 * 60 * 60 * 24 * 7);
        return new Date(time);
    }

    private Date getPreviousWeek() {
        long time = today.getTime() - (1000 * 60 * 60 * 24 * 7);
        return new Date(time);
    }

    // add a new appointment view to the week day column panel
    // also check for overlaps
    private MAFAppointmentView addAppointment(IMAFAppointment dp, MAFCalendarWeekDayColumnPanel panel, int index, boolean visPanel) {
        MAFAppointmentView av = new MAFAppointmentView(ctx, dp, new GregorianCalendar(year, month, day).getTime());
        av.setOnTouchListener(this);
        List<MAFAppointmentView> appView;
        if (visPanel) {
            appView = viewMap_V.get(weekDayColumns_V[index]);
            av.setOnLongClickListener(weekDayColumns_V[index].getAppLongClickListener());
            av.setOnClickListener(weekDayColumns_V[index].getAppClickListener());
        } else {
            appView = viewMap_iV.get(weekDayColumns_iV[index]);
            av.setOnLongClickListener(weekDayColumns_iV[index].getAppLongClickListener());
            av.setOnClickListener(weekDayColumns_iV[index].getAppClickListener());
        }
        // check overlaps
        float latestEnd = av.getEndTime();
        Set<MAFAppointmentView> aSet = new TreeSet<MAFAppointmentView>(aComparator);
        Iterator<MAFAppointmentView> it = appView.iterator();
        while (it.hasNext()) {
            MAFAppointmentView currAppView = it.next();
            if (overlap(currAppView, av)) {
                if (currAppView instanceof MAFMetaAppointmentView) {
                    // extract single appointment views
                    List<MAFAppointmentView> singleAppointmentViews = ((MAFMetaAppointmentView) currAppView).getAppointmentViews();
                    Iterator<MAFAppointmentView> igt = singleAppointmentViews.iterator();
                    while (igt.hasNext()) {
                        MAFAppointmentView singleApp = igt.next();
                        aSet.add(singleApp);
                        // remove the view from iterator list
                        igt.remove();
                        // remove the views from meta view
                        currAppView.removeView(singleApp);
                    }
                } else {
                    // overlap found -> put the appointment into the Set of overlaps
                    aSet.add(currAppView);
                }
                if (currAppView.getEndTime() > latestEnd) {
                    latestEnd = currAppView.getEndTime();
                }
                // remove the view from parent
                ((ViewGroup) currAppView.getParent()).removeView(currAppView);
                // remove the view from iterator list
                it.remove();
            }
        }
        if (aSet.size() > 0) {
            // add the current appointment
            aSet.add(av);
            // create meta appointment
            List<MAFAppointmentView> aList = new ArrayList<MAFAppointmentView>(aSet);
            // The list is sorted by start time, so the first entry has the earliest start.
            float earlyStart = aList.get(0).getStartTime();
            MAFMetaAppointmentView mAfC = new MAFMetaAppointmentView(this, ctx, earlyStart, latestEnd, aList);
            panel.addAppointment(mAfC, index);
            // add the meta appointment
            appView.add(mAfC);
        } else {
            panel.addAppointment(av, index);
            appView.add(av);
        }
        // Always returns the single view, even when it was wrapped in a meta view. Callers select
        // this view, not the meta view.
        return av;
    }

    /**
     * *************************************************
     * TOUCH HANDLING
     * **************************************************
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i(LOG_TAG, "View = " + v.getClass().getName());
        float py = event.getY();
        float px = event.getX();

        // get the view of the current container
        MAFScrollView cVw = (MAFScrollView) pFlipper.getCurrentView();
        // get the weekDayColumnPanel container offset (ScrollView) when a touch is
        // made to the underlying panel
        int offY = cVw.computeVerticalScrollOffset();
        boolean handledEvent = false;
        // ACTION_MASK strips the pointer index so multi-touch actions still match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                Log.d(LOG_TAG, "ACTION_CANCEL " + px + "," + py);
                break;
            case MotionEvent.ACTION_DOWN:
                // A drag starts only on the view that is already selected. A touch on anything
                // else clears the selection and goes to the default handling.
                if (v == selAppView) {
                    appTouched = true;
                    handledEvent = true;
                    sTop = selAppView.getAppointmentTop();
                    sLeft = selAppView.getAppointmentLeft();
                    sBottom = sTop + selAppView.getHeight();
                    int eRmax = sLeft + selAppView.getWidth();

                    // The height is split into thirds. With height 90, ct is 30: py < 30 shifts
                    // the start, 30..60 moves the whole appointment, and > 60 shifts the end. Top
                    // and bottom only count when px is within the view's width, since eRmax -
                    // sLeft equals getWidth().
                    float ct = (float) selAppView.getHeight() / 3;
                    // the user touched the top of the appointment view
                    if (py < ct && px < (eRmax - sLeft)) {
                        selAppView.setShift_type(ShiftType.START_SHIFT);
                    } else if (py >= ct
                            && py <= ((float) selAppView.getHeight() - ct)) {
                        // the user touched the middle of the appointment view
                        selAppView.setShift_type(ShiftType.APP_SHIFT);
                    } else if (((float) selAppView.getHeight() - ct) < py && px < (eRmax - sLeft)) {
                        // the user touched the bottom of the appointment view
                        selAppView.setShift_type(ShiftType.END_SHIFT);
                    } else {
                        // the user touched outside of the appointment view
                        selAppView.setShift_type(ShiftType.NO_SHIFT);
                        selAppView.setSelected(false);
                        setSelectedAppointment(null);
                        handledEvent = super.onTouchEvent(event);
                    }
                } else {
                    // the user touched something else that is not an appointment
                    if (selAppView != null)
                        setSelectedAppointment(null);
                    handledEvent = super.onTouchEvent(event);
                }
                Log.d(LOG_TAG, "ACTION_DOWN " + px + "," + py);
                break;
            case MotionEvent.ACTION_MOVE:
                // shifting
                // there is just one appointement handled
                if (selAppView != null && appTouched
                        && selAppView.getShift_type() != ShiftType.NO_SHIFT) {
                    // an appointment is touched and we shift it
                    if (py < 0) {
                        handledEvent = true;
                        break;
                    }
                    int index = getColumnIndexFromDate(selAppView.getAppointment().getStartDate());
                    // vertical position of the touch within the week day column panel
                    float shiftY;
                    // shiftY is in panel coordinates. From the appointment view, its top is added.
                    // From the scroll view, the scroll offset is added. A column already reports
                    // panel-relative y.
                    if (v instanceof MAFAppointmentView) {
                        shiftY = sTop + py;
                    } else if (v instanceof MAFScrollView) {
                        shiftY = py + offY;
                    } else if (v instanceof MAFCalendarWeekDayColumn) {
                        shiftY = py;
                    } else {
                        String msg = "Unhandled ACTION_MOVE originating from view: " + v.getClass();
                        Log.w(LOG_TAG, msg);
                        // Exits the switch with handledEvent false and skips the move log.
                        break;
                    }

                    // get the shifting time in ms for the dragged view
                    time_shift = weekPanel_V.getWeekDayColumn(index).shiftAppointment(selAppView, sLeft, sTop, sBottom, shiftY);

                    // refresh the screen
                    this.invalidate();
                    // handled
                    handledEvent = true;
                } else {
                    handledEvent = super.onTouchEvent(event);
                }
                Log.d(LOG_TAG, "ACTION_MOVE " + px + "," + py);
                break;
            case MotionEvent.ACTION_UP:
                // shifting modification done
                // create a copy of the appointment and edit that.
                if (selAppView != null && appTouched) {
                    selAppView.clearFocus();
                    IMAFAppointment aUpdated = selAppView.getAppointment();
                    long sMod = aUpdated.getStartDate().getTime();
                    long eMod = aUpdated.getEndDate().getTime();

                    ShiftType shift_type = selAppView.getShift_type();
                    boolean modification_done = false;
                    Date sDate = new Date(sMod);
                    Date eDate = new Date(eMod);
                    Date viewDate = selAppView.getAppointment().getStartDate();
                    // NO_SHIFT leaves modification_done false, so nothing is reported. time_shift
                    // and appTouched are still reset below.
                    switch (shift_type) {
                        case START_SHIFT:
                            sDate = adjustedDate(new Date(sMod + time_shift), viewDate);
                            modification_done = true;
                            break;
                        case APP_SHIFT:
                            // The end moves first and the start is derived from the original
                            // duration. Example: 10:00–11:00 moved by +30 min gives 10:30–11:30.
                            // Both ends are clamped to the appointment's start day.
                            eDate = adjustedDate(new Date(eMod + time_shift), viewDate);
                            sDate = adjustedDate(new Date(eDate.getTime() - (eMod - sMod)), viewDate);
                            modification_done = true;
                            break;
                        case END_SHIFT:
                            eDate = adjustedDate(new Date(eMod + time_shift), viewDate);
                            modification_done = true;
                            break;
                    }
                    if (modification_done) {
                        DefaultMAFAppointment aCopy = new DefaultMAFAppointment(aUpdated);
                        aCopy.setStartDate(sDate);
                        aCopy.setEndDate(eDate);
                        // aListener, when set, receives the unchanged original and the edited
                        // copy, and updateData(aCopy) then reselects the copy.
                        if (aListener != null) {
                            aListener.onEditAppointment(aUpdated, aCopy);
                        }

                        long x1 = System.currentTimeMillis();
                        updateData(aCopy);
                        long x2 = System.currentTimeMillis();

                        Log.i(LOG_TAG, "update (ms): " + String.valueOf(x2 - x1));
                    }
                    time_shift = 0;
                    appTouched = false;
                    handledEvent = true;
                }
                Log.d(LOG_TAG, "ACTION_UP " + px + "," + py);
                break;
            default:
                handledEvent = super.onTouchEvent(event);
                break;
        }
        return handledEvent;
    }

    // checks whether the appointment views overlap
    private boolean overlap(MAFAppointmentView appView1, MAFAppointmentView appView2) {
        float s1 = appView1.getStartTime();
        float e1 = appView1.getEndTime();
        float s2 = appView2.getStartTime();
        float e2 = appView2.getEndTime();

        // Strict comparisons mean ranges that only touch do not overlap: 9–10 and 10–11 stay
        // separate. Identical ranges count through the last clause. A shared start or a shared end
        // is caught by the clauses above it.
        boolean o = s1 < s2 && s2 < e1
                || (s1 < e2 && e2 < e1)
                || (s2 < s1 && s1 < e2)
                || (s2 < e1 && e1 < e2)
                || (s1 == s2 && e1 == e2);
        return o;
    }

    // sets the selected status of an appointment view
    public void setSelectedAppointment(MAFAppointmentView aView) {
        if (aView != null) {
            aView.setSelected(true);
            aView.invalidate();
            aView.setShift_type(ShiftType.NO_SHIFT);
            if (selAppView != null) {
                selAppView.setSelected(false);
                selAppView.invalidate();
            }
            selAppView = aView;
        } else {
            if (selAppView != null) {
                selAppView.setSelected(false);
                selAppView.invalidate();
                selAppView = null;
            }
        }
    }

    // computes the week day column index of the given date
    private int getColumnIndexFromDate(Date aDate) {
        // save the calendar time
        Date orig = calendar.getTime();
        calendar.setTime(aDate);
        int start = calendar.getFirstDayOfWeek();
        int eventDay = calendar.get(Calendar.DAY_OF_WEEK);

        // reset the former date
        calendar.setTime(orig);
        // Days after the first day of the week fold into 0..6. With Monday (2) first, Sunday (1)
        // gives -1 + 7 = 6 and Friday (6) gives 4.
        int result = eventDay - start;
        return result < 0 ? result + 7 : result;
    }

    // if the visible date changed within a drag&drop this method sets the correct date
    // by using the given Date as reference
    Date adjustedDate(Date aDate, Date reference) {
        Calendar c = Calendar.getInstance();
        c.setTime(aDate);
        int aDay = c.get(Calendar.DAY_OF_YEAR);
        c.setTime(reference);
        int rDay = c.get(Calendar.DAY_OF_YEAR);

        if (aDay == rDay) {
            return aDate;
        }
        if (aDate.before(reference)) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return c.getTime();
    }

    // inner classes
    // extension of the ScrollView
    private class MAFScrollView extends ScrollView {

        public MAFScrollView(Context context) {
            super(context);
            // Routes the scroll view's touches to onTouch, which handles them in its MAFScrollView
            // branch.
            this.setOnTouchListener(MAFCalendarWeekView.this);
        }

        /**
         * Overridden only to make the scroll offset callable from onTouch. The value is unchanged.
         */
        @Override
        public int computeVerticalScrollOffset() {
            return super.computeVerticalScrollOffset();
        }
    }

    // comparator class for the Set
    private static class AppointmentComparator<T> implements Comparator<T> {

        public int compare(T a0, T a1) {
            if (a0 instanceof MAFAppointmentView && a1 instanceof MAFAppointmentView) {
                MAFAppointmentView av0 = (MAFAppointmentView) a0;
                MAFAppointmentView av1 = (MAFAppointmentView) a1;
                // Never returns 0 for two views, so the TreeSet keeps views with equal start times
                // instead of dropping one as a duplicate. Two non-view arguments compare as 0.
                return av0.getStartTime() - av1.getStartTime() < 0 ? -1 : 1;
            }
            return 0;
        }
    }

    // day clicks
    private IMAFCalendarDayViewListener listener;

    public void setListener(IMAFCalendarDayViewListener aListener) {
        listener = aListener;
    }
}
