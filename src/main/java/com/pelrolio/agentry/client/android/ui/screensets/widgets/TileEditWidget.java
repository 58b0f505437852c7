/*
 * Shows an editable tile screen inside a screen set, with a finish/cancel navigation bar over it.
 * createContentView inflates the layout and loads the tile. update then loads a new tile whenever
 * the model controller reports a screen change, and shows the bar only while a transaction is
 * active and the buttons are not hidden. Both buttons force focus before asking the model
 * controller to finish or cancel the transaction.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.DetailScreen;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TileEditWidgetModelController;

/**
 * This widget wraps an editable tile screen, with finish and cancel buttons, for display in a screen set layout.
 */
public class TileEditWidget extends Widget<TileEditWidgetModelController> {
    private RelativeLayout _layout;
    private LinearLayout _navLayout;
    private Button _finishButton, _cancelButton;
    DetailScreen _editTile;
    /**
     * Keeps a requested screen change alive when createTile returned null, so a later loadTile
     * retries it after consumeTileScreenChange has already cleared the request.
     */
    private boolean _tileScreenChangePending;

    public TileEditWidget(TileEditWidgetModelController modelController) {
        super(modelController);
    }

    @Override
    public View createContentView() {
        _layout = (RelativeLayout) inflateContentView(R.layout.tile_edit_widget);

        loadTile();
        if (_modelController.hideOKCancelButtons()) {
            _detailScreen.getScreenSetActivity().setCancelOnBackButtonPress();
        }

        _navLayout = (LinearLayout) _layout.findViewById(R.id.navbar);
        // Starts hidden; update decides whether the bar is shown.
        _navLayout.setVisibility(View.GONE);

        _finishButton = (Button) _layout.findViewById(R.id.finish);
        _finishButton.setText(_modelController.finishButtonText());
        _finishButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceAgentryFocus();
                if (_editTile != null) {
                    // The focused field's pending input is processed before finishing, so the last
                    // edit is part of the transaction.
                    _editTile.processInputWithCurrentFocus();
                }
                _modelController.finishTransaction();
            }
        });
        _cancelButton = (Button) _layout.findViewById(R.id.cancel);
        _cancelButton.setText(_modelController.cancelButtonText());
        _cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceAgentryFocus();
                _modelController.cancelTransaction();
            }
        });
        return _layout;
    }

    private void loadTile() {
        // consumeTileScreenChange sits on the left of || so it runs on every call and its request
        // is cleared even when a change is already pending.
        boolean screenChangeRequested = _modelController.consumeTileScreenChange() || _tileScreenChangePending;
        if (_editTile == null || screenChangeRequested) {
            DetailScreen newTile = (DetailScreen) _modelController.createTile();
            // Example: a change is requested but createTile returns null, so the flag becomes true
            // and the old tile stays shown until a later call creates one.
            _tileScreenChangePending = newTile == null && screenChangeRequested;
            if (newTile != null) {
                _editTile = newTile;
                _editTile.setContainingWidget(this);
                FrameLayout container = (FrameLayout) _layout.findViewById(R.id.container);
                // The container holds only the current tile's view.
                container.removeAllViews();
                container.addView(_editTile.getView());
                // The argument is true only for the first load, when no screen change was
                // requested.
                _editTile.getModelController().tileDetailScreenPostActivate(!screenChangeRequested);
            }
        }
    }

    @Override
    public void update() {

        loadTile();

        if (_modelController.isTransactionActive() && !_modelController.hideOKCancelButtons()) {
            _navLayout.setVisibility(View.VISIBLE);
            _navLayout.bringToFront();
        } else {
            _navLayout.setVisibility(View.GONE);
        }
    }

}
