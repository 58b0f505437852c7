package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;

/**
 * Focus, keyboard and look helpers shared by the widgets and screen sets.
 */
public final class WidgetHelpers {

    private WidgetHelpers() {
    }

    /**
     * Takes focus away from whatever is focused in target's window (target is a View or a
     * ViewParent; the focus may lie in another widget than target), so the focused field reports
     * its focus loss and its widget processes the input. Focus is parked on the field's nearest
     * focusable container (up to target, when the field lies inside it), so it does not jump to
     * another field; without one the field simply clears its focus.
     */
    public static void sendOutFocus(Object target) {
        if (!(target instanceof View)) {
            return;
        }
        View top = (View) target;
        View focused = top.getRootView().findFocus();
        if (focused == null) {
            return;
        }
        ViewParent parent = focused.getParent();
        while (focused != top && parent instanceof View) {
            View holder = (View) parent;
            if (holder.isFocusable()) {
                holder.setFocusableInTouchMode(true);
                if (holder.requestFocus()) {
                    return;
                }
            }
            if (holder == top) {
                break;
            }
            parent = holder.getParent();
        }
        focused.clearFocus();
    }

    /** Hides the soft keyboard shown for view's window; a null view uses the activity's focus. */
    public static void dismissKeyboard(Context context, View view) {
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** @return the focused view in view's window, or null */
    public static View getCurrentFocus(View view) {
        return view == null ? null : view.getRootView().findFocus();
    }

    /** Gives an edit field the application's edit look. */
    public static void applyOurTheme(Context context, EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setBackgroundResource(R.drawable.edit_text_holo_light);
        editText.setTextColor(context.getResources().getColor(R.color.agentry_text_color));
        editText.setHintTextColor(context.getResources().getColor(R.color.medium_agentry_grey));
    }

    /** Makes the input method start over for view, e.g. after its input type changed. */
    public static void resetInputManagerForView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.restartInput(view);
        }
    }

    /** Focuses the field and opens the soft keyboard for it once it is attached. */
    public static void showKeyboard(final Context context, final EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /** Height calculations for widgets that grow with their text. */
    public static final class AutosizeUtils {

        private AutosizeUtils() {
        }

        /**
         * @return the height the view's text needs at the given width, padding included. Without
         * carriage returns, line breaks count as spaces; without word wrap, only line breaks start
         * new lines.
         */
        public static int heightForMultiLineText(TextView view, int width, boolean carriageReturn, boolean wordWrap) {
            String text = view.getText() == null ? "" : view.getText().toString();
            if (!carriageReturn) {
                text = text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
            }
            int padding = view.getPaddingTop() + view.getPaddingBottom();
            if (!wordWrap) {
                int lines = 1;
                for (int i = 0; i < text.length(); i++) {
                    if (text.charAt(i) == '\n') {
                        lines++;
                    }
                }
                return lines * view.getLineHeight() + padding;
            }
            StaticLayout layout = new StaticLayout(text, view.getPaint(), Math.max(1, width),
                    Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), false);
            return layout.getHeight() + padding;
        }
    }
}
