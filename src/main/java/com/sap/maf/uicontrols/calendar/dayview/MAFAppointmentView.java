package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * The view of one appointment in a day panel or week column: a box from its start to its end hour
 * in the calendar's colours, with the title. A selected view gets a thick border and can be
 * dragged; {@link ShiftType} tells which part is being dragged.
 * A {@link MAFMetaAppointmentView} holds overlapping appointment views side by side.
 */
public class MAFAppointmentView extends ViewGroup {

    public enum ShiftType {
        NO_SHIFT, START_SHIFT, APP_SHIFT, END_SHIFT
    }

    private static final int DEFAULT_MIN_LENGTH = 30;
    private static final int DEFAULT_COLOR = Color.rgb(0x00, 0x7C, 0xC0);

    private final IMAFAppointment appointment;
    private final float startTime;
    private final float endTime;
    private final int minLength;
    private ShiftType shift_type = ShiftType.NO_SHIFT;
    private MAFMetaAppointmentView metaAppointment;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MAFAppointmentView(Context context, IMAFAppointment appointment, Date day) {
        this(context, appointment, DEFAULT_MIN_LENGTH, day);
    }

    /**
     * @param minAppLength the shortest length shown and the shortest a drag can make it, in minutes
     * @param day the day it is shown on: an appointment over several days shows its hours on that day
     */
    public MAFAppointmentView(Context context, IMAFAppointment appointment, int minAppLength, Date day) {
        super(context);
        this.appointment = appointment;
        this.minLength = minAppLength;
        Date start = appointment.getStartDate();
        Date end = appointment.getEndDate();
        startTime = start.before(MAFDateHelper.getDayBoundaryFloor(day)) ? 0f : hourOfDay(start);
        float e = end.after(MAFDateHelper.getDayBoundaryCeil(day)) ? 24f : hourOfDay(end);
        endTime = Math.min(24f, Math.max(e, startTime + minAppLength / 60f));
        setWillNotDraw(false);
    }

    /** For a meta view, which has no appointment of its own. */
    protected MAFAppointmentView(Context context, float startTime, float endTime) {
        super(context);
        this.appointment = null;
        this.minLength = DEFAULT_MIN_LENGTH;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    private static float hourOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f;
    }

    public IMAFAppointment getAppointment() {
        return appointment;
    }

    /** @return the start as fractional hours of the day, 9.5 for 09:30 */
    public float getStartTime() {
        return startTime;
    }

    /** @return the end as fractional hours of the day, at least the minimum length after the start */
    public float getEndTime() {
        return endTime;
    }

    public int getAppointmentMinLength() {
        return minLength;
    }

    public ShiftType getShift_type() {
        return shift_type;
    }

    public void setShift_type(ShiftType shiftType) {
        shift_type = shiftType;
    }

    public void setMetaAppointment(MAFMetaAppointmentView meta) {
        metaAppointment = meta;
    }

    /** @return the top in the coordinates of the panel or column, also inside a meta view */
    public int getAppointmentTop() {
        return metaAppointment != null ? metaAppointment.getTop() + getTop() : getTop();
    }

    /** @return the left in the coordinates of the panel or column, also inside a meta view */
    public int getAppointmentLeft() {
        return metaAppointment != null ? metaAppointment.getLeft() + getLeft() : getLeft();
    }

    /** Child views (of a meta view) share the width; each spans its own hours of the height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            MAFAppointmentView child = (MAFAppointmentView) getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(w / n, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(toPixels(child.endTime - child.startTime, h), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            MAFAppointmentView child = (MAFAppointmentView) getChildAt(i);
            int left = i * child.getMeasuredWidth();
            int top = toPixels(child.startTime - startTime, b - t);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int toPixels(float hours, int height) {
        return endTime > startTime ? (int) (hours / (endTime - startTime) * height) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (appointment == null) {
            return;
        }
        IMAFCalendar cal = appointment.getCalendar();
        int color = cal != null ? cal.getColor() : DEFAULT_COLOR;
        int border = cal != null ? cal.getBorderColor() : DEFAULT_COLOR;
        float density = getResources().getDisplayMetrics().density;
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x60, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(border);
        canvas.drawRect(0, 0, 4 * density, h, paint);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            canvas.drawRect(0, 0, w, h, paint);
        }
        if (appointment.getTitle() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            canvas.save();
            canvas.clipRect(0, 0, w, h);
            canvas.drawText(appointment.getTitle(), 8 * density, 14 * density, paint);
            canvas.restore();
        }
    }
}
