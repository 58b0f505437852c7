package com.sap.mobile.platform.client.openui.extensions;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sap.mobile.platform.client.openui.adapters.BooleanDisplayAdapter;
import com.sap.mobile.platform.client.openui.models.BooleanDisplayModel;
import com.sap.mobile.platform.core.openui.AutosizeBehavior;

/**
 * An example of a customer's extension widget (the product ships none): a boolean display drawn
 * as the words the definition gives for "yes" and "no". The client loads it by the name that the
 * widget's definition gives (extensionClassName "YesNoDisplay") from this package.
 */
public class YesNoDisplay implements BooleanDisplayAdapter {
    private BooleanDisplayModel _model;
    private TextView _text;

    @Override
    public void initialize(BooleanDisplayModel model, Context context) {
        _model = model;
        _text = new TextView(context);
    }

    @Override
    public void valueChanged(boolean value) {
        String word = _model.getAgentryString(value ? "yes" : "no");
        _text.setText(word != null ? word : value ? "Yes" : "No");
    }

    @Override public boolean isAgentryDisplayingLabel() { return true; }
    @Override public boolean isAgentryDisplayingValidationFailure() { return true; }
    @Override public AutosizeBehavior getAutosizeBehavior() { return AutosizeBehavior.AutosizeBehavior_Fixed; }
    @Override public View getView() { return _text; }
    @Override public void setEnabled(boolean enabled) { _text.setEnabled(enabled); }
    @Override public void setVisible(boolean visible) { _text.setVisibility(visible ? View.VISIBLE : View.GONE); }
    @Override public void updateLabel(String label) { }
    @Override public void setHyperlinkEnabled(boolean enabled) { }
    @Override public int getContentHeightForAutosizing(int heightSpec) { return _text.getLineHeight(); }
    @Override public void setValid(boolean valid, String validationText) { }
    @Override public String getExtensionString(String id) { return null; }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override public void onPause() { }
    @Override public void onResume() { }
    @Override public void onActivityEnding() { }
}
