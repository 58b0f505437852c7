package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * Applies style JSON to text views and can put them back as they were. The first time a custom
 * style reaches a view its own look (colours, size, typeface, paint flags, background) is kept;
 * a default style, or applyDefaultStyle, restores that look.
 */
public class StyleInfo {
    private final WeakHashMap<TextView, Look> _originalLooks = new WeakHashMap<TextView, Look>();

    private static class Look {
        final ColorStateList _textColors;
        final float _textSize;
        final Typeface _typeface;
        final int _paintFlags;
        final Drawable _background;

        Look(TextView view) {
            _textColors = view.getTextColors();
            _textSize = view.getTextSize();
            _typeface = view.getTypeface();
            _paintFlags = view.getPaintFlags();
            Drawable background = view.getBackground();
            Drawable.ConstantState state = background == null ? null : background.getConstantState();
            _background = state == null ? background : state.newDrawable(view.getResources()).mutate();
        }

        void restore(TextView view) {
            view.setTextColor(_textColors);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
            view.setTypeface(_typeface);
            view.setPaintFlags(_paintFlags);
            view.setBackground(_background);
        }
    }

    /** Styles the view with json, or restores its own look when json holds no custom style. */
    public void apply(TextView view, String json) {
        if (view == null) {
            return;
        }
        Styles styles = new Styles();
        if (styles.parse(json)) {
            applyDefaultStyle(view);
        } else {
            if (!_originalLooks.containsKey(view)) {
                _originalLooks.put(view, new Look(view));
            }
            styles.apply(view);
        }
    }

    /** Styles each view with json; a null array does nothing. */
    public void apply(TextView[] views, String json) {
        if (views == null) {
            return;
        }
        for (TextView view : views) {
            apply(view, json);
        }
    }

    /**
     * Restores the look the view had before this StyleInfo first styled it; a view it never styled
     * gets plain text (no bold, italic or underline).
     */
    public void applyDefaultStyle(TextView view) {
        Look look = _originalLooks.remove(view);
        if (look != null) {
            look.restore(view);
        } else {
            new Styles().apply(view);
        }
    }
}
