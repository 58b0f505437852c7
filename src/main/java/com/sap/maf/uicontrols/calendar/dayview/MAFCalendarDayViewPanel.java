package com.sap.maf.uicontrols.calendar.dayview;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * The 24 hour rows of the day view, with the hour labels on the left and the appointment views
 * placed at their hours. Its touches go to the day view. A long press on a free hour creates a
 * one-hour appointment there through the edit listener.
 */
public class MAFCalendarDayViewPanel extends RelativeLayout implements View.OnLongClickListener {
    private static final int ROW_HEIGHT = 96;
    private static final int LEFT_MARGIN = 48;
    private static final int RIGHT_MARGIN = 16;
    private static int row_height = ROW_HEIGHT;
    private static int left_margin = LEFT_MARGIN;
    private static int right_margin = RIGHT_MARGIN;

    private final MAFCalendarDayView dayView;
    private final String flavor;
    private final MAFColorPalette cp = MAFColorPalette.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DashPathEffect dashed = new DashPathEffect(new float[]{5f, 5f}, 0f);
    private IMAFAppointmentListener aListener;
    private float eventY;

    public MAFCalendarDayViewPanel(MAFCalendarDayView dayView, String flavor) {
        super(dayView.getContext());
        this.dayView = dayView;
        this.flavor = flavor != null ? flavor : "Default";
        float density = getResources().getDisplayMetrics().density;
        row_height = (int) (ROW_HEIGHT * density);
        left_margin = (int) (LEFT_MARGIN * density);
        right_margin = (int) (RIGHT_MARGIN * density);
        setBackgroundColor(cp.getCalendarDayViewPanelBackgroundColor(this.flavor));
        setWillNotDraw(false);
        setOnTouchListener(dayView);
        setOnLongClickListener(this);
    }

    /** @return the height of one hour in pixels */
    public static int getRow_height() {
        return row_height;
    }

    public void setOnEditListener(IMAFAppointmentListener listener) {
        aListener = listener;
    }

    /** Places the view from its start to its end hour, right of the hour labels. */
    public void addAppointment(MAFAppointmentView view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ((view.getEndTime() - view.getStartTime()) * row_height));
        params.setMargins(left_margin, (int) (view.getStartTime() * row_height), right_margin, 0);
        view.setLayoutParams(params);
        addView(view);
    }

    /**
     * Moves (APP_SHIFT: y is the new middle) or stretches (START_SHIFT / END_SHIFT: y is the new
     * top / bottom edge) the view to y, snapped to quarter hours and kept within the day and the
     * view's minimum length. The view leaves its meta view for the panel.
     *
     * @param left the view's left, top its top and bottom its bottom, all in panel coordinates
     * @return how far the start (START_SHIFT), the end (END_SHIFT) or the middle moved, in ms
     */
    public long shiftAppointment(MAFAppointmentView view, int left, int top, int bottom, float y) {
        int qh = row_height / 4;
        float rest = y % qh;
        y = rest >= qh / 2f ? y + qh - rest : y - rest;
        int w = view.getWidth();
        int h = view.getHeight();
        int minH = view.getAppointmentMinLength() * row_height / 60;
        float maxY = row_height * 24 - row_height / 60f;
        IMAFAppointment app = view.getAppointment();
        long start = millisOfDay(app.getStartDate());
        long end = millisOfDay(app.getEndDate());
        if (end == 0 && app.getEndDate().after(app.getStartDate())) {
            end = 24 * 3600000L;
        }
        long offset = 0;
        switch (view.getShift_type()) {
            case START_SHIFT:
                top = (int) Math.min(Math.max(y, 0), bottom - minH);
                h = bottom - top;
                offset = toMillis(top) - start;
                break;
            case END_SHIFT:
                bottom = (int) Math.max(Math.min(y, maxY), top + minH);
                h = bottom - top;
                offset = toMillis(bottom) - end;
                break;
            case APP_SHIFT:
                y = Math.min(Math.max(y, h / 2f), maxY - h / 2f);
                top = (int) (y - h / 2f);
                offset = toMillis(y) - (start + end) / 2;
                break;
            default:
                return 0;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
            view.setMetaAppointment(null);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(left, top, right_margin, 0);
        view.setLayoutParams(params);
        addView(view);
        invalidate();
        return offset;
    }

    private static long millisOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return (c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60000L;
    }

    private static long toMillis(float y) {
        return (long) (3600000L * (y / row_height));
    }

    /** Keeps the last touch height for the long press, which carries no coordinates. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        eventY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        if (aListener == null || dayView.isLongClickDisabled) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(MAFDateHelper.getDayBoundaryFloor(dayView.getDate()));
        int minutes = (int) (eventY / row_height * 60);
        c.add(Calendar.MINUTE, Math.min(minutes - minutes % 15, 23 * 60));
        Date start = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, 1);
        aListener.onCreateAppointment(start, c.getTime());
        dayView.refresh();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        paint.setStrokeWidth(1);
        paint.setTextSize(row_height / 6f);
        for (int i = 0; i < 24; i++) {
            paint.setColor(cp.getCalendarDayViewPanelLineColor(flavor));
            paint.setPathEffect(null);
            canvas.drawLine(0, i * row_height, w, i * row_height, paint);
            paint.setPathEffect(dashed);
            canvas.drawLine(left_margin, (i + 0.5f) * row_height, w, (i + 0.5f) * row_height, paint);
            paint.setPathEffect(null);
            canvas.drawText(String.format("%02d:00", i), 4, i * row_height + paint.getTextSize(), paint);
        }
        canvas.drawLine(left_margin, 0, left_margin, 24 * row_height, paint);
        if (MAFDateHelper.isDayEqual(dayView.getDate(), new Date())) {
            Calendar c = Calendar.getInstance();
            float y = (c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f) * row_height;
            paint.setColor(cp.getCalendarDayViewCurrentTimeLineColor(flavor));
            paint.setStrokeWidth(3);
            canvas.drawLine(left_margin, y, w, y, paint);
        }
    }
}
