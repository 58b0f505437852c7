package com.pelrolio.agentry.client.android.ui.screensets.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroller around a detail screen's widget container (layout id widgetScrollView).
 * Widgets are placed absolutely inside the container, so a screen taller than the window scrolls
 * here.
 */
public class ScrollDetailView extends ScrollView {

    public ScrollDetailView(Context context) {
        super(context);
    }

    public ScrollDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
