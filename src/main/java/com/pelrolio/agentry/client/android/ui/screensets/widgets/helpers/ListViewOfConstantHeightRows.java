package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows all have the height of the first one. Given no exact height (for example
 * inside a scroll view), it takes the height of all its rows instead of the height of one.
 */
public class ListViewOfConstantHeightRows extends ListView {
    private boolean _inOnMeasure;

    public ListViewOfConstantHeightRows(Context context) {
        super(context);
    }

    public ListViewOfConstantHeightRows(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            ListAdapter adapter = getAdapter();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || adapter == null || adapter.getCount() == 0) {
                return;
            }
            View row = adapter.getView(0, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int count = adapter.getCount();
            int height = getListPaddingTop() + getListPaddingBottom()
                    + count * row.getMeasuredHeight() + (count - 1) * getDividerHeight();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        } finally {
            _inOnMeasure = false;
        }
    }
}
