package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller around a list's column header and rows. Touches that start within the top
 * yThreshold pixels (the column header, which resizes and reorders columns by touch) are left to
 * the header; the rows below scroll sideways. The layout listener runs after each layout, when the
 * header's height is known.
 */
public class HScrollView extends HorizontalScrollView {
    private Runnable _onLayoutListener;
    private int _yThreshold;
    private boolean _headerTouch;

    public HScrollView(Context context) {
        super(context);
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutListener(Runnable listener) {
        _onLayoutListener = listener;
    }

    public void setYThreshold(int yThreshold) {
        _yThreshold = yThreshold;
    }

    public int getYThreshold() {
        return _yThreshold;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (_onLayoutListener != null) {
            _onLayoutListener.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The whole gesture belongs to the header when it starts there.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _headerTouch = ev.getY() < _yThreshold;
        }
        return !_headerTouch && super.onInterceptTouchEvent(ev);
    }
}
