package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip at the bottom of a phone day tile with one equal part per calendar colour of the day's
 * appointments; empty without colours.
 */
public class MAFCalendarBar extends View {
    private final List<Integer> colors = new ArrayList<Integer>();
    private final Paint paint = new Paint();

    public MAFCalendarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param colors the colours to show, null to clear */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = colors.size();
        float w = getWidth() / (float) Math.max(n, 1);
        for (int i = 0; i < n; i++) {
            paint.setColor(colors.get(i));
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
        }
    }
}
