package com.pelrolio.agentry.client.android.ui.screensets.helpers;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A pre-draw listener that holds its target weakly, so a ViewTreeObserver that outlives a widget
 * does not keep the widget alive. Once the target is collected, drawing simply goes ahead.
 */
public class WeakOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final WeakReference<ViewTreeObserver.OnPreDrawListener> _target;

    public WeakOnPreDrawListener(ViewTreeObserver.OnPreDrawListener target) {
        _target = new WeakReference<ViewTreeObserver.OnPreDrawListener>(target);
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver.OnPreDrawListener target = _target.get();
        return target == null || target.onPreDraw();
    }
}
