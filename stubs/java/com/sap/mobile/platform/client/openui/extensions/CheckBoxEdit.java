package com.sap.mobile.platform.client.openui.extensions;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobile.platform.client.openui.adapters.BooleanEditAdapter;
import com.sap.mobile.platform.client.openui.models.BooleanEditModel;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.AutosizeBehavior;

/**
 * An example of a customer's extension widget (the product ships none): a boolean edit drawn as a
 * check box, a note shown while it is checked (the widget grows to fit it) and a button for the
 * Agentry action "details". The client loads it by the name that the widget's definition gives
 * (extensionClassName "CheckBoxEdit") from this package.
 */
public class CheckBoxEdit implements BooleanEditAdapter, CompoundButton.OnCheckedChangeListener {
    private static final String ACTION = "details";

    private BooleanEditModel _model;
    private LinearLayout _view;
    private CheckBox _box;
    private TextView _note;
    private Button _action;

    @Override
    public void initialize(BooleanEditModel model, Context context) {
        _model = model;
        _view = new LinearLayout(context);
        _view.setOrientation(LinearLayout.VERTICAL);
        _box = new CheckBox(context);
        _box.setText(model.getAgentryString("check"));
        _note = new TextView(context);
        _note.setText(model.getAgentryString("note"));
        _action = new Button(context);
        _action.setText(model.getAgentryString(ACTION));
        _action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _model.executeAgentryAction(ACTION);
            }
        });
        _view.addView(_box);
        _view.addView(_note);
        _view.addView(_action);
    }

    @Override
    public void valueChanged(boolean value) {
        _box.setOnCheckedChangeListener(null);
        _box.setChecked(value);
        _box.setOnCheckedChangeListener(this);
        _note.setVisibility(value ? View.VISIBLE : View.GONE);
        _action.setVisibility(_model.getAgentryActionEnableState(ACTION) == ActionEnableType.ActionEnable ? View.VISIBLE : View.GONE);
        if (_model.isAutosizeSupported()) {
            // Measured once laid out at its own width, where its lines wrap.
            _view.post(new Runnable() {
                @Override
                public void run() {
                    _model.requestLayoutHeight(getContentHeightForAutosizing(0));
                }
            });
        }
    }

    /** The user's change goes to Agentry; a refused one is undone. */
    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        valueChanged(_model.processInput(checked).isAccepted() ? checked : _model.getValue());
    }

    @Override public boolean isAgentryDisplayingLabel() { return true; }
    @Override public boolean isAgentryDisplayingValidationFailure() { return true; }
    @Override public AutosizeBehavior getAutosizeBehavior() { return AutosizeBehavior.AutosizeBehavior_ToContent; }
    @Override public View getView() { return _view; }
    @Override public void setEnabled(boolean enabled) { _box.setEnabled(enabled); _action.setEnabled(enabled); }
    @Override public void setVisible(boolean visible) { _view.setVisibility(visible ? View.VISIBLE : View.GONE); }
    @Override public void updateLabel(String label) { }
    @Override public void setHyperlinkEnabled(boolean enabled) { }
    @Override public void setValid(boolean valid, String validationText) { }
    @Override public String getExtensionString(String id) { return null; }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override public void onPause() { }
    @Override public void onResume() { }
    @Override public void onActivityEnding() { }

    /** The shown views' height at their width (before the first layout, the screen's): the check box, the note while checked, the action button when enabled. */
    @Override
    public int getContentHeightForAutosizing(int heightSpec) {
        int width = _view.getWidth() > 0 ? _view.getWidth() : _view.getResources().getDisplayMetrics().widthPixels;
        _view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return _view.getMeasuredHeight();
    }
}
