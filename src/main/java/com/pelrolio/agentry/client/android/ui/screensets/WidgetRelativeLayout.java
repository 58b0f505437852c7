package com.pelrolio.agentry.client.android.ui.screensets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The container of a detail screen's widgets (id widgetContainer): each widget sits at the
 * margins its updateLayout sets. The container can take focus, so that taking it from a widget
 * being edited makes that widget process its input; a tap on free space does so and hides the
 * keyboard.
 */
public class WidgetRelativeLayout extends RelativeLayout {

    private DetailScreenBase<?> _detailScreen;

    public WidgetRelativeLayout(Context context) {
        this(context, null);
    }

    public WidgetRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setDetailScreen(DetailScreenBase<?> detailScreen) {
        _detailScreen = detailScreen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when no widget took the touch. The touch goes on to the screen's scroll
        // view, whose listener takes the record-navigation swipes.
        if (event.getAction() == MotionEvent.ACTION_DOWN && _detailScreen != null
                && _detailScreen.getCurrentFocusWidget() != null) {
            _detailScreen.dismissKeyboard();
            requestFocus();
        }
        return super.onTouchEvent(event);
    }
}
