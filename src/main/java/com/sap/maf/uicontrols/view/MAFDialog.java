/*
 * Builds its own window content without the platform title bar: a bold title, a separator, a frame
 * for the caller's content and a bar of three equal-width buttons. The constructor creates all of
 * these and keeps the buttons hidden. The overridden setContentView swaps only the view inside the
 * frame, leaving the title and buttons in place. The three button setters share setButton, which
 * gives a button its text and listener and makes it visible.
 */
package com.sap.maf.uicontrols.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

/**
 * A dialog with a title, a content view and up to three buttons (positive, neutral, negative). A
 * button's listener runs on click; the dialog stays open unless the listener dismisses it.
 */
public class MAFDialog extends Dialog {
    private static final String FLAVOR = "Default";
    private final TextView _title;
    private final FrameLayout _content;
    private final Button _positive;
    private final Button _neutral;
    private final Button _negative;

    public MAFDialog(Context context) {
        super(context);
        // The feature must be requested before any content is added, so this call comes before
        // super.setContentView at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 12 dp to pixels, e.g. 36 px at density 3.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        _title = new TextView(context);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        _title.setTextSize(18);
        _title.setPadding(pad, pad, pad, pad);
        root.addView(_title);
        View separator = new View(context);
        separator.setBackgroundColor(MAFColorPalette.getInstance().getDialog_SeparatorLineColor(FLAVOR));
        // The separator is a fixed 2 px high and is not scaled by density.
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        _content = new FrameLayout(context);
        root.addView(_content);
        LinearLayout buttons = new LinearLayout(context);
        _positive = addButton(buttons);
        _neutral = addButton(buttons);
        _negative = addButton(buttons);
        root.addView(buttons);
        // Calls super because this class's setContentView puts the view into _content, which would
        // mean placing root inside its own child frame.
        super.setContentView(root);
    }

    /**
     * Each button starts GONE with weight 1, and GONE buttons take no room. The buttons that have
     * been set therefore share the bar equally, and a single one fills the whole width.
     */
    private Button addButton(LinearLayout bar) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    /** Replaces the view between the title and the buttons. */
    @Override
    public void setContentView(View view) {
        _content.removeAllViews();
        // A view can have only one parent, so it is detached first; without this, moving in a view
        // from another layout would make addView throw. The view must not be null.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        _content.addView(view);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(_positive, text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        setButton(_neutral, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(_negative, text, listener);
    }

    /**
     * Calling a setter again replaces the text and listener. Nothing hides a button once it has
     * been shown.
     */
    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
