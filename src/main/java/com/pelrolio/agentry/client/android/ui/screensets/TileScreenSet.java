/*
 * Stands in for a screen set activity when the set lives in a tile. The model controller drives it
 * through TabbedScreenSetView; screen calls go to the widget, and dialogs and button blocking go
 * to the host activity. Both targets are injected after construction. Until the widget is set,
 * screen calls are logged and dropped. Until the activity is set, button blocking is ignored and
 * validation falls back to a toast or a refused warning. The ui methods pass lifecycle events
 * straight to the model controller.
 */
package com.pelrolio.agentry.client.android.ui.screensets;

import android.content.Context;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TileScreenSetWidget;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetView;

/**
 * The view of a screen set shown inside a TileScreenSetWidget rather than in its own activity.
 * Screen calls from the model go to the widget; validation messages and button blocking go to the
 * activity that hosts the widget. Its detail screens inflate with that activity.
 */
public class TileScreenSet implements TabbedScreenSetView {
    private static final String TAG = "TileScreenSet";

    private final Context _context;
    private final TabbedScreenSetModelController _modelController;
    /**
     * Stays null until setScreenSetActivity is called; every use checks for null.
     */
    private BaseScreenSetActivity<? extends ScreenSetModelController> _screenSetActivity;
    /**
     * Must be set before uiInitialized, since the screens the model adds in response would
     * otherwise be dropped.
     */
    private TileScreenSetWidget _widget;

    public TileScreenSet(Context context, TabbedScreenSetModelController modelController) {
        _context = context;
        _modelController = modelController;
    }

    public TabbedScreenSetModelController getModelController() {
        return _modelController;
    }

    public Context getContext() {
        return _context;
    }

    public BaseScreenSetActivity<? extends ScreenSetModelController> getScreenSetActivity() {
        return _screenSetActivity;
    }

    public void setScreenSetActivity(BaseScreenSetActivity<? extends ScreenSetModelController> activity) {
        _screenSetActivity = activity;
    }

    public void setTileScreenSetWidget(TileScreenSetWidget widget) {
        _widget = widget;
    }

    /** Tells the model the UI exists; the model then adds the screens. */
    public void uiInitialized() {
        _modelController.onUIInitialized();
    }

    public void uiVisible() {
        _modelController.onUIVisible();
    }

    public void uiHidden() {
        _modelController.onUIHidden();
    }

    /**
     * Logs the named call and returns false when no widget is set yet. Callers then skip the call,
     * and nothing is kept to replay once the widget arrives.
     */
    private boolean hasWidget(String call) {
        if (_widget == null) {
            AgentryAndroidClient.LOGGER.w(TAG, call + " before the tile screen set widget was set");
            return false;
        }
        return true;
    }

    @Override
    public void addScreen(DetailScreenModelController screen) {
        if (hasWidget("addScreen")) {
            _widget.addScreen(screen);
        }
    }

    @Override
    public void screenCreationComplete() {
        if (hasWidget("screenCreationComplete")) {
            _widget.screenCreationComplete();
        }
    }

    @Override
    public void activateScreen(DetailScreenModelController screen) {
        if (hasWidget("activateScreen")) {
            _widget.activateScreen(screen);
        }
    }

    @Override
    public void updateScreenSetUI() {
        if (hasWidget("updateScreenSetUI")) {
            _widget.updateScreenSetUI();
        }
    }

    @Override
    public void setScreenEnabledStates(long enabledScreensMask) {
        if (hasWidget("setScreenEnabledStates")) {
            _widget.setScreenEnabledStates(enabledScreensMask);
        }
    }

    @Override
    public void setButtonPressesEnabled(boolean enabled) {
        // Without an activity the request has no effect, so the buttons stay as they were.
        if (_screenSetActivity != null) {
            _screenSetActivity.setButtonPressesEnabled(enabled);
        }
    }

    @Override
    public void displayValidationFailure(String errorMsg, String errorTitle, String errorDetail) {
        if (_screenSetActivity != null) {
            _screenSetActivity.displayValidationFailure(errorMsg, errorTitle, errorDetail);
        } else {
            // Only errorMsg reaches the user here; the title and detail are lost without an
            // activity.
            AgentryAndroidClient.getInstance().getToastManager().show(errorMsg);
        }
    }

    @Override
    public boolean displayValidationWarning(String actionMsg, String errorMsg, String errorTitle, String errorDetail) {
        // Without an activity no warning is shown and false is returned; with one, its answer is
        // passed through.
        return _screenSetActivity != null
                && _screenSetActivity.displayValidationWarning(actionMsg, errorMsg, errorTitle, errorDetail);
    }
}
