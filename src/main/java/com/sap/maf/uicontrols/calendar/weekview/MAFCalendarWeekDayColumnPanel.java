/*
 * Lays out one week of the week view as a horizontal row. An hour-label strip comes first, as wide
 * as the day columns' left margin and 24 rows tall, followed by seven day columns built with
 * indices 0 to 6. Appointment views are routed to a column by index, while clearing and the edit
 * listener apply to every column. Both the labels and the columns read their row height from
 * MAFCalendarWeekDayColumn, so they share one vertical scale.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;

/**
 * The 24 hour rows of one week: a column of hour labels and the seven day columns, the first
 * being the locale's first weekday.
 */
class MAFCalendarWeekDayColumnPanel extends LinearLayout {
    /**
     * The array is fixed at seven entries, so the indices passed to addAppointment and
     * getWeekDayColumn must be 0 to 6, or the array access throws.
     */
    private final MAFCalendarWeekDayColumn[] columns = new MAFCalendarWeekDayColumn[7];

    MAFCalendarWeekDayColumnPanel(MAFCalendarWeekView weekView, String flavor) {
        super(weekView.getContext());
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            columns[i] = new MAFCalendarWeekDayColumn(weekView, getContext(), flavor, i);
        }
        // The label strip is added before the columns so it sits to their left. Its height of 24
        // row heights spans the whole day, e.g. 24 × 60 = 1440 px for a 60 px row.
        addView(new HourLabels(getContext()), new LayoutParams(MAFCalendarWeekDayColumn.getLeft_margin(),
                getRow_height() * 24));
        for (MAFCalendarWeekDayColumn column : columns) {
            addView(column);
        }
    }

    /** @return the height of one hour in pixels */
    static int getRow_height() {
        return MAFCalendarWeekDayColumn.getRow_height();
    }

    /**
     * Returns the array itself, not a copy, so writing to it changes the panel's columns.
     */
    MAFCalendarWeekDayColumn[] getWeekDayColumns() {
        return columns;
    }

    MAFCalendarWeekDayColumn getWeekDayColumn(int index) {
        return columns[index];
    }

    void addAppointment(MAFAppointmentView view, int column) {
        columns[column].addAppointment(view);
    }

    /**
     * removeAllViews drops every child of each column, not only the appointment views.
     */
    void removeAllAppointments() {
        for (MAFCalendarWeekDayColumn column : columns) {
            column.removeAllViews();
        }
    }

    void setOnEditListener(IMAFAppointmentListener listener) {
        for (MAFCalendarWeekDayColumn column : columns) {
            column.setOnEditListener(listener);
        }
    }

    /** Draws "00".."23" at the top of each hour row. */
    private static class HourLabels extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HourLabels(Context context) {
            super(context);
            paint.setColor(Color.DKGRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The text size is a fifth of the row height, and each baseline sits one text size
            // below its row's top. For example, with 60 px rows the labels are 12 px and "05" is
            // drawn at x = 4, y = 5 × 60 + 12 = 312.
            int rowHeight = getRow_height();
            paint.setTextSize(rowHeight / 5f);
            for (int i = 0; i < 24; i++) {
                canvas.drawText(String.format("%02d", i), 4, i * rowHeight + paint.getTextSize(), paint);
            }
        }
    }
}
