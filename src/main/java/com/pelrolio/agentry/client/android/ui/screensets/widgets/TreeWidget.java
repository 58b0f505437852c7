package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.TreeWidgetPopupDialog;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TreeWidgetModelController;

/**
 * A button showing the selected tree node's text; a tap opens the tree selection dialog, which
 * applies the choice itself (Done, Cancel or the special value). The button is refreshed when the
 * dialog closes.
 */
public class TreeWidget extends Widget<TreeWidgetModelController> {

    private Button _button;
    private TreeWidgetPopupDialog _dialog;

    public TreeWidget(TreeWidgetModelController modelController) {
        super(modelController);
    }

    @Override
    protected View createContentView() {
        View ret = inflateContentView(R.layout.pop_up_button_layout);

        _button = (Button) ret.findViewById(R.id.pop_up_button);
        _button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog at a time, and none while disabled.
                if (_enabled && (_dialog == null || !_dialog.isShowing())) {
                    forceAgentryFocus();
                    showDialog();
                }
            }
        });
        return ret;
    }

    private void showDialog() {
        _dialog = new TreeWidgetPopupDialog(getContext(), R.style.PopUpWindowDialog, _modelController);
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                update();
            }
        });
        _dialog.show();
        _dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void performClickActions() {
        if (_enabled) {
            _button.performClick();
        }
    }

    @Override
    public void update() {
        String text = _modelController.getDisplayText();
        _button.setText(text != null && text.length() > 0 ? text : _modelController.getPlaceholderText());
    }

    @Override
    protected TextView[] getContentTextViews() {
        return new TextView[] { _button };
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _button.setEnabled(enabled);
    }
}
