package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.core.mvc.screensets.widgets.LabelDisplayWidgetModelController;

/**
 * Static text: the model's label shown across the whole widget. Only with a hyperlink does Widget
 * give it a separate (clickable) caption label; the label text is then shown there, not here.
 */
public class LabelDisplayWidget extends Widget<LabelDisplayWidgetModelController> {

    private TextView _text;

    public LabelDisplayWidget(LabelDisplayWidgetModelController modelController) {
        super(modelController);
    }

    @Override
    protected View createContentView() {
        _text = new TextView(getContext());
        _text.setGravity(Gravity.CENTER_VERTICAL);
        int left = (int) getResources().getDimension(R.dimen.caption_label_left);
        int pad = (int) getResources().getDimension(R.dimen.caption_label_padding);
        _text.setPadding(left, pad, pad, pad);
        setDisabledForegroundColor(_text, false);
        _text.setText(_modelController.getLabel());
        return _text;
    }

    @Override
    public void setLabel(String text) {
        super.setLabel(text);
        showLabel(text);
    }

    @Override
    public void update() {
        showLabel(_modelController.getLabel());
    }

    private void showLabel(String text) {
        // The widget's caption label, when there is one, already shows the text.
        if (_text != null)
            _text.setText(_labelView == null && text != null ? text : "");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _text.setEnabled(enabled);
    }
}
