package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.TreeWidgetPopupDialog;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TreeWidgetModelController;
import com.sap.mobile.platform.core.openui.ResultCallback;

/**
 * A button showing the selected tree node's text; a tap opens the tree selection dialog, which
 * applies the choice itself (Done, Cancel or the special value) and whose search line limits the
 * tree to a typed or scanned text. The button is refreshed when the dialog closes.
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
                // A search ends with the dialog.
                _modelController.search("");
                update();
            }
        });
        // The search line: the search button limits the tree to the nodes with the text.
        final EditText searchText = (EditText) _dialog.findViewById(R.id.searchText);
        _dialog.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.setSearchString(searchText.getText().toString());
            }
        });
        _dialog.findViewById(R.id.searchLine).setVisibility(View.VISIBLE);
        if (_modelController.getAllowsScanButton()) {
            // A scanned code is searched for.
            barcodeScanSetupButton(_dialog.createScanButton(), new ResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    String code = barcodeParseActivityResult(requestCode, resultCode, data);
                    if (code != null && _dialog.isShowing()) {
                        _dialog.setSearchString(code);
                    }
                }
            });
        }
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
