/*
 * Builds a full-width dialog with no title that edits a copy of a multi-line field's text and
 * hands the result back to the widget. The constructor puts the editor above a row of buttons:
 * Cancel, then the special-value button when the model controller has one, then Done. Done runs
 * commit, which writes the editor's text into the anchor field and clears both special-value flags
 * before the widget processes input. The field is not touched before Done, so Cancel or the back
 * key only dismiss.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.EditTextHelpers;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.MultiLineTextEditWidget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetModelController;

/**
 * Full-width editor for a multi-line text field. It starts with the field's text and the widget's
 * limits (length, line breaks, word wrap). Done copies the text into the field and has the widget
 * process it; the special-value button, when the model has one, processes the special value;
 * Cancel leaves the field as it was.
 */
public class MultilinePopUp extends Dialog {
    /**
     * Receives the flag changes and the processInput call from Done and from the special-value
     * button.
     */
    private final MultiLineTextEditWidget _widget;
    private final EditText _field;
    private final EditText _editor;

    public MultilinePopUp(Context context, final MultiLineTextEditWidget widget, View anchor,
                          final TextEditWidgetModelController modelController, Styles fieldStyle,
                          CharSequence doneText, CharSequence cancelText) {
        super(context, R.style.PopUpWindowDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _widget = widget;
        // Null when the anchor is not an EditText; the editor then starts empty and Done writes
        // nothing back, but the widget still processes input.
        _field = anchor instanceof EditText ? (EditText) anchor : null;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        _editor = new EditText(context);
        _editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Without word wrap, long lines scroll sideways instead of breaking.
        _editor.setHorizontallyScrolling(!widget.isWordWrap());
        _editor.setMinLines(5);
        WidgetHelpers.applyOurTheme(context, _editor);
        int maxLength = widget.getMaxLength();
        // Zero means no limit; the helper takes no null.
        EditTextHelpers.setLengthAndNewlineFilter(_editor, maxLength, widget.isCarriageReturn());
        if (_field != null) {
            _editor.setText(_field.getText());
            // Puts the cursor after the copied text, for example at position 12 for a 12-character
            // text.
            _editor.setSelection(_editor.getText().length());
        }
        if (fieldStyle != null && !fieldStyle.isDefaultStyle()) {
            fieldStyle.apply(_editor);
        }
        // Zero height with weight 1 lets the editor take whatever height the button row leaves.
        root.addView(_editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancel = addButton(buttons, cancelText, android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (modelController.hasSpecialValue()) {
            // With no label from the controller, the button falls back to the platform's untitled
            // string.
            Button special = addButton(buttons, modelController.getSpecialValueButtonLabel(), android.R.string.untitled);
            special.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set before processInput, and the editor's text is never
                    // copied into the field on this path.
                    _widget.setSpecialValueSet(true);
                    _widget.setSpecialValueSelected(true);
                    _widget.processInput();
                    dismiss();
                }
            });
        }
        Button done = addButton(buttons, doneText, R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
                dismiss();
            }
        });
        setContentView(root);
        // Without this the dialog window would not span the screen's width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
    }

    private Button addButton(LinearLayout parent, CharSequence text, int defaultText) {
        Button button = new Button(getContext());
        // An empty label counts as none, so the default resource is used and no button shows
        // blank.
        if (text != null && text.length() > 0) {
            button.setText(text);
        } else {
            button.setText(defaultText);
        }
        // Zero width with weight 1 gives each button an equal share of the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /** Puts the edited text into the field and has the widget process it. */
    void commit() {
        if (_field != null) {
            _field.setText(_editor.getText());
        }
        // Clears flags that an earlier special-value choice may have left set before the typed
        // text is processed.
        _widget.setSpecialValueSet(false);
        _widget.setSpecialValueSelected(false);
        _widget.processInput();
    }
}
