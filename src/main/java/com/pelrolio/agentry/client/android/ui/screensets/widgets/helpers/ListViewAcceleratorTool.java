package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list view that can show a FastScrollerIndexBar: a strip of section letters along its side that
 * jumps to a section when touched. The bar draws over the rows, takes the touches that start on it
 * and follows the list's scrolling.
 */
public class ListViewAcceleratorTool extends ListView {
    private FastScrollerIndexBar _indexBar;
    private OnScrollListener _scrollListener;
    private boolean _inOnMeasure;

    public ListViewAcceleratorTool(Context context) {
        super(context);
        init();
    }

    public ListViewAcceleratorTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewAcceleratorTool(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (_scrollListener != null) {
                    _scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (_indexBar != null) {
                    _indexBar.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (_scrollListener != null) {
                    _scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list keeps its own listener for the index bar and passes every call on.
        _scrollListener = listener;
    }

    /** Shows or removes the section index bar. */
    public void setFastScrollIndexBarEnabled(boolean enabled) {
        if (enabled && _indexBar == null) {
            _indexBar = new FastScrollerIndexBar(getContext(), this);
            if (getWidth() > 0) {
                _indexBar.onSizeChanged(getWidth(), getHeight(), 0, 0);
            }
        } else if (!enabled && _indexBar != null) {
            _indexBar.onPause();
            _indexBar.stop();
            _indexBar = null;
        }
        invalidate();
    }

    public boolean isFastScrollIndexBarEnabled() {
        return _indexBar != null;
    }

    /** @return true while the list is measuring itself; rows must not be rebound then */
    public boolean isInOnMeasure() {
        return _inOnMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        _inOnMeasure = true;
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            _inOnMeasure = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (_indexBar != null) {
            _indexBar.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_indexBar != null) {
            _indexBar.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (_indexBar != null && _indexBar.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (_indexBar != null && _indexBar.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void onPause() {
        if (_indexBar != null) {
            _indexBar.onPause();
        }
    }

    public void onResume() {
        if (_indexBar != null) {
            _indexBar.onResume();
        }
    }
}
