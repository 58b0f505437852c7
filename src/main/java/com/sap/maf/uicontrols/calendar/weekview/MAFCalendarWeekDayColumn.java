/*
 * Lays out one day of the week view as a 24-hour column: it paints hour and half-hour guide lines
 * and a line at the current time, places appointment views by their start and end hours, and turns
 * touch positions into times. All vertical geometry uses the static row_height, the pixels per
 * hour that every column shares and that init scales by screen density. The caller sets the day
 * with setColumnDate and the listener with setOnEditListener. A long press on empty space then
 * creates a one-hour appointment, while the listener objects from the getters route taps to
 * editing and long presses to selection in the parent week view. During a drag, shiftAppointment
 * snaps the view and returns the time change in milliseconds.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Touch events are handed to the parent week view in the constructor, and the column listens for
 * its own long presses to create appointments.
 */
class MAFCalendarWeekDayColumn extends RelativeLayout implements View.OnLongClickListener {

    private static final int LEFT_MARGIN = 48; //in pixels
    private static final int RIGHT_MARGIN = 16;
    private static final int ROW_HEIGHT = 96;  //in pixels
    /**
     * These static values start at the unscaled pixel sizes and are overwritten by each
     * constructed column when the density is not 1, so all columns and the static getters report
     * the same scaled sizes.
     */
    private static int left_margin = LEFT_MARGIN;
    private static int right_margin = RIGHT_MARGIN;
    private static int row_height = ROW_HEIGHT;

    private static float pix_density;
    private MAFColorPalette cp;
    private Date day;
    private Paint pLine;
    private DashPathEffect effect1;
    private DashPathEffect effect2;
    private DashPathEffect effect3;
    /**
     * Key passed to the color palette for every color lookup; init keeps this default when the
     * constructor gets a null or empty string.
     */
    private String fv = "CalendarWeekView";
    private MAFCalendarWeekView parentWeekView;
    private IMAFAppointmentListener aListener;
    private boolean onEditCalled = false;
    private String LOG_TAG = "MAFCalendarWeekDayColumn";
    private int columnIndex;
    private AppointmentClickListener appClickListener;
    private AppointmentLongClickListener appLongClickListener;
    /**
     * Last touch Y in this column, kept because onLongClick receives no coordinates.
     */
    private float eventY;

    public MAFCalendarWeekDayColumn(MAFCalendarWeekView callerView,
                                    Context c, String fv, int columnIndex) {
        super(c);
        pLine = new Paint();
        effect1 = new DashPathEffect(new float[]{(float) 10.0, (float) 0.0}, (float) 0.0);
        effect2 = new DashPathEffect(new float[]{(float) 5.0, (float) 5.0}, (float) 0.0);
        effect3 = new DashPathEffect(new float[]{(float) 10.0, (float) 0.0}, (float) 0.0);
        parentWeekView = callerView;
        this.columnIndex = columnIndex;
        // The parent week view receives this column's touch events, presumably to drive gestures
        // across columns.
        MAFCalendarWeekDayColumn.this.setOnTouchListener(parentWeekView);
        init(fv);
    }

    private void init(String fv) {
        if (fv != null && fv.length() > 0)
            this.fv = fv;
        cp = MAFColorPalette.getInstance();
        pix_density = getContext().getResources().getDisplayMetrics().density;
        // With density 1.5, for example, rows become 144 pixels per hour and the left margin
        // becomes 72.
        if (pix_density != 1.0) {
            row_height = (int) (ROW_HEIGHT * pix_density);
            left_margin = (int) (LEFT_MARGIN * pix_density);
            right_margin = (int) (RIGHT_MARGIN * pix_density);
        }
        int bgColor = cp.getCalendarDayViewPanelBackgroundColor(this.fv);

        // Zero width with weight 1 shares the row's width evenly among the columns; the height is
        // 24 rows as reported by the panel class.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                MAFCalendarWeekDayColumnPanel.getRow_height() * 24,
                1);
        this.setLayoutParams(params);

        ColorDrawable backgroundView = new ColorDrawable(bgColor) {

            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                int w = canvas.getWidth();
                //compute the Y coordinate of the current time line
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                //draw current time line only if it is today the selected day
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                // Both dates are compared as yyyyMMdd strings, so the current-time line is drawn
                // only in the column whose day is today; day must already be set through
                // setColumnDate before the first draw.
                if (df.format(day).equalsIgnoreCase(df.format(c.getTime()))) {
                    pLine.setColor(cp.getCalendarDayViewCurrentTimeLineColor(MAFCalendarWeekDayColumn.this.fv));
                    pLine.setStyle(Paint.Style.FILL_AND_STROKE);
                    pLine.setAntiAlias(true);
                    pLine.setStrokeWidth(3);
                    // Hours plus the fraction of an hour, scaled by row height: 14:30 at 96 pixels
                    // per hour gives 14.5 * 96 = 1392.
                    float posY = hour + minute / 60f;
                    posY *= row_height;
                    canvas.drawLine(1, posY, w, posY, pLine);
                }
                //draw day timeline separators
                pLine.setColor(cp.getCalendarDayViewPanelLineColor(MAFCalendarWeekDayColumn.this.fv));
                pLine.setStyle(Paint.Style.FILL_AND_STROKE);
                pLine.setAntiAlias(true);
                pLine.setStrokeWidth(1);
                for (int i = 0; i < 24; i++) {
                    // Solid lines go at the end of hours 1 through 23 and skip the bottom edge,
                    // while a dashed half-hour line is drawn in every one of the 24 rows.
                    if (i != 23) {
                        pLine.setPathEffect(effect1);
                        canvas.drawLine(1, (i + 1) * row_height, w, (i + 1) * row_height, pLine);
                    }
                    pLine.setPathEffect(effect2);
                    canvas.drawLine(1, (i + 0.5f) * row_height, w, (i + 0.5f) * row_height, pLine);
                }
                //draw vertical separator
                pLine.setPathEffect(effect3);
                canvas.drawLine(1, 0, 1, 24 * row_height, pLine);
            }
        };
        this.setWillNotDraw(false);
        this.setBackgroundDrawable(backgroundView);
        this.setOnLongClickListener(this);
        appLongClickListener = new AppointmentLongClickListener();
        appClickListener = new AppointmentClickListener();
    }

    /*adds an appointment view on the day column above*/
    public void addAppointment(MAFAppointmentView v) {

        // Start and end are treated as fractional hours: 9.5 to 11 at 96 pixels per hour gives a
        // top margin of 912 and a height of 144.
        float st = v.getStartTime();
        float et = v.getEndTime();
        float dur = et - st;
        dur *= row_height;
        int h = (int) dur;

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        h);
        params.setMargins(0, (int) (st * row_height), right_margin, 0);
        v.setLayoutParams(params);
        this.addView(v);
    }

    public static int getRow_height() {
        return row_height;
    }

    public static int getLeft_margin() {
        return left_margin;
    }

    public static int getRight_margin() {
        return right_margin;
    }

    /**
     * Repositions a dragged or resized appointment view and returns the milliseconds by which its
     * start (START_SHIFT), end (END_SHIFT) or midpoint (APP_SHIFT) moved, compared with the
     * appointment's stored times. Y is the raw touch coordinate, y the current top, endY the
     * current bottom and x the left margin. The method is synchronized because it removes the view
     * and adds it back.
     */
    public synchronized long shiftAppointment(MAFAppointmentView v, int x, int y, int endY, float Y) {
        //compute the coords as multiple of 1/4 h

        int qh = row_height / 4;
        // This rounds Y to the nearest quarter hour: with qh 24, Y 50 leaves 2 and snaps down to
        // 48, while Y 60 leaves 12 and snaps up to 72.
        float nh = (Y % qh);
        if (nh >= (qh / 2))
            Y = Y + qh - nh;
        else
            Y = Y - nh;

        MAFAppointmentView.ShiftType type = v.getShift_type();
        int w = v.getWidth();
        int h = v.getHeight();   //the height coresponding to the appointment duration
        int minY = 0;
        // The cap is row_height/60 pixels short of 24 hours, which is one minute before midnight.
        float maxY = (row_height * 24) - row_height * 0.5f / 30; //one minute before midnight
        long offsetInMillis = 0;
        // The view is removed from its parent and added back with new layout parameters rather
        // than only updated in place.
        android.view.ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
            v.setMetaAppointment(null);
        }
        RelativeLayout.LayoutParams params = null;
        params = new RelativeLayout.LayoutParams(w, h);
        // The minimum length is given in minutes: 30 minutes at 96 pixels per hour gives 48
        // pixels.
        int min_h = v.getAppointmentMinLength() * row_height / 60;
        IMAFAppointment app = v.getAppointment();
        // Only the hour and minute of each date count, so the offsets are measured from midnight
        // of the appointment's own day.
        long st_mil = (app.getStartDate().getHours() * 60 + app.getStartDate().getMinutes()) * 60 * 1000;
        long et_mil = (app.getEndDate().getHours() * 60 + app.getEndDate().getMinutes()) * 60 * 1000;
        // An end time of 00:00 that falls after the start means midnight at the end of the day, so
        // it counts as 24 hours rather than 0.
        if (et_mil == 0 && app.getEndDate().after(app.getStartDate()))
            et_mil = 24 * 3600000L;
        switch (type) {
            case START_SHIFT:
                if (Y < 0)
                    Y = 0;
                //reduce the height if it is due
                y = (int) Y;
                h = endY - y;
                // If the new top would leave less than the minimum height, the bottom stays at
                // endY and the top is placed min_h above it.
                if (h >= min_h) {
                    params = new RelativeLayout.LayoutParams(w, h);
                    params.setMargins(x, y, right_margin, 0);
                    offsetInMillis = (long) (3600000 * (Y / row_height)) - st_mil;
                } else {
                    params = new RelativeLayout.LayoutParams(w, min_h);
                    y = endY - min_h;
                    params.setMargins(x, y, right_margin, 0);
                    offsetInMillis = (long) (3600000 * (((float) y) / row_height)) - st_mil;
                }
                break;
            case END_SHIFT:
                if (Y > maxY)
                    Y = maxY;
                h = (int) Y - y;
                // Resizing at the bottom keeps the top at y, and the minimum height is applied
                // below it.
                if (h >= min_h) {
                    params = new RelativeLayout.LayoutParams(w, h);
                    params.setMargins(x, y, right_margin, 0);
                    offsetInMillis = (long) (3600000 * (Y / row_height)) - et_mil;
                } else {
                    params = new RelativeLayout.LayoutParams(w, min_h);
                    params.setMargins(x, y, right_margin, 0);
                    offsetInMillis = (long) (3600000 * (((float) y + min_h) / row_height)) - et_mil;
                }
                break;
            case APP_SHIFT:
                //keep the same height, but adjust y
                minY += h / 2;
                maxY -= h / 2f;
                if (Y < minY)
                    Y = minY;
                if (Y > maxY)
                    Y = maxY;
                params = new RelativeLayout.LayoutParams(w, h);
                params.setMargins(x, (int) (Y - h / 2), right_margin, 0);
                offsetInMillis = (long) (3600000 * (Y / row_height)) - (st_mil + et_mil) / 2;
                break;
        }
        v.setLayoutParams(params);
        v.requestFocus();
        MAFCalendarWeekDayColumn.this.addView(v);
        this.invalidate();
        return offsetInMillis;
    }

    /**
     * Returns {hour, minute}, with the minute rounded down to a quarter hour: Y 1000 at 96 pixels
     * per hour gives hour 10, a remainder of 40, then 25 minutes, so the result is {10, 15}.
     */
    public int[] getTouchTime(float Y) {
        int[] startTime = new int[2];
        startTime[0] = (int) (Y / row_height);
        float offset = Y % row_height;
        startTime[1] = (int) ((offset / row_height) * 60f);
        //the selection time will be a multiple of 15 minutes
        startTime[1] = startTime[1] - (startTime[1] % 15);
        return startTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //cache the y coordinate for usage w/ long click
        eventY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {

        // Uses the Y cached by onTouchEvent for the press that triggered this long click.
        int[] startTime = getTouchTime(eventY);
        if (aListener != null) {
            //generate an appointment starting at this point and let the user adjust it's duration
            //start time is the column's day + float Y
            Calendar c = Calendar.getInstance();
            c.setTime(day);
            c.set(Calendar.HOUR_OF_DAY, startTime[0]);
            c.set(Calendar.MINUTE, startTime[1]);
            Date startDate = c.getTime();
            // The default lenient Calendar rolls hour 24 over into the next day, so a press at
            // 23:xx gives an end on the following day before adjustedDate is applied.
            c.set(Calendar.HOUR_OF_DAY, startTime[0] + 1);
            c.set(Calendar.MINUTE, startTime[1]);
            Date endDate = c.getTime();
            endDate = parentWeekView.adjustedDate(endDate, startDate);
            aListener.onCreateAppointment(startDate, endDate);
            // Reloads the week view after the listener has created the appointment.
            parentWeekView.updateData(null);
        }
        Log.i(LOG_TAG, "onCreate() called!");
        Log.i(LOG_TAG, "LONG touchdown selected time (HH:MM)= " + startTime[0] + ":" + startTime[1]);
        // Returning true consumes the long press even when no listener is set.
        return true;
    }

    public void setOnEditListener(IMAFAppointmentListener l) {
        aListener = l;
    }

    public void setColumnDate(Date d) {
        day = d;
    }

    public AppointmentLongClickListener getAppLongClickListener() {
        return appLongClickListener;
    }

    public AppointmentClickListener getAppClickListener() {
        return appClickListener;
    }

    /**************************************************inner classes**********************************************/
    public class AppointmentLongClickListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            MAFAppointmentView appView = (MAFAppointmentView) v;
            if (appView.isSelected()) {
                parentWeekView.setSelectedAppointment(null);
            } else {
                parentWeekView.setSelectedAppointment(appView);
            }
            return true;
        }
    }

    public class AppointmentClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are ignored when no edit listener is set or when the view is not an appointment
            // view.
            if (aListener == null || !(v instanceof MAFAppointmentView))
                return;
            MAFAppointmentView appView = (MAFAppointmentView) v;
            aListener.onEditAppointment(appView.getAppointment());
            Log.i(LOG_TAG, "onEdit() called on column = " + columnIndex);
            onEditCalled = true;
        }
    }
}
