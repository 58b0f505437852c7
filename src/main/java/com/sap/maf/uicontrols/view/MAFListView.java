package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose fading edges are drawn in a set colour.
 */
public class MAFListView extends ListView {
    private int _fadeColor;

    public MAFListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadeColor(int color) {
        _fadeColor = color;
        setVerticalFadingEdgeEnabled(true);
        invalidate();
    }

    @Override
    public int getSolidColor() {
        return _fadeColor;
    }
}
