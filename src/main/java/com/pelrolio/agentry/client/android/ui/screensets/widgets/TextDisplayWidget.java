/*
 * Shows the model controller's display text, read-only, in a single-line TextView that ends in an
 * ellipsis when cut off and is padded from dimension resources. createContentView builds the view,
 * update copies the text into it and setEnabled passes the enabled state on to it, so those two
 * must run after createContentView. toString allows for a missing view and returns an empty
 * string.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TextDisplayWidgetModelController;

/**
 * Read-only single-line field showing the model's display text. toString() returns that text
 * (ListTileDetailScreen joins a tile's text displays with it).
 */
public class TextDisplayWidget extends Widget<TextDisplayWidgetModelController> {

    private TextView _textDisplay;

    public TextDisplayWidget(TextDisplayWidgetModelController modelController) {
        super(modelController);
    }

    @Override
    protected View createContentView() {
        _textDisplay = new TextView(getContext());
        _textDisplay.setSingleLine(true);
        _textDisplay.setEllipsize(TextUtils.TruncateAt.END);
        _textDisplay.setGravity(Gravity.CENTER_VERTICAL);

        // getDimension gives pixels as a float and the cast truncates, so 10.8 becomes 10.
        int leftPad = (int) getResources().getDimension(R.dimen.value_padding_left);
        int pad = (int) getResources().getDimension(R.dimen.value_padding_general);
        _textDisplay.setPadding(leftPad, pad, pad, pad);
        setDisabledForegroundColor(_textDisplay, false);
        return _textDisplay;
    }

    @Override
    public void update() {
        String text = _modelController.getDisplayText();
        _textDisplay.setText(text == null ? "" : text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _textDisplay.setEnabled(enabled);
    }

    @Override
    public String toString() {
        return _textDisplay == null ? "" : _textDisplay.getText().toString();
    }
}
