package com.pelrolio.agentry.standin;

import com.google.gson.JsonObject;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.TransactionUpdateType;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController.WidgetFocusReason;
import com.pelrolio.agentry.core.mvc.screensets.OverlayScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.WizardScreenSetModelController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The stand-in core's model controller of a screen set (the first commit has no interop class for
 * it): tabbed, wizard or overlay as the definition says, or a tile screen set inside a widget. Once
 * its view is initialized it adds the screens as the core does; it keeps the active screen, the
 * current row and the values typed, its tile screen sets' too, which it checks against the
 * definition before Next, Finish and a button's action, saves on Finish and Back, and drops on Cancel.
 */
public class ScreenSetController extends StandInModelController
        implements TabbedScreenSetModelController, WizardScreenSetModelController, OverlayScreenSetModelController {
    private final Definition.ScreenSet _definition;
    private final String _caption;
    private final boolean _tile;
    private final List<ScreenController> _screens = new ArrayList<ScreenController>();
    /** While the view is built again (recreated, as on a rotation), the widgets' models before. */
    private final List<WidgetModel> _earlier = new ArrayList<WidgetModel>();
    private ScreenSetView _tileView;
    private int _current;
    private int _row;

    ScreenSetController(Definition.Module module) {
        this(module.screenSet, module.name, false);
    }

    ScreenSetController(Definition.ScreenSet definition, String caption, boolean tile) {
        _definition = definition;
        _caption = definition.caption != null ? definition.caption : caption;
        _tile = tile;
    }

    void createUI() {
        ModuleMenuController.opened(this);
        ClientUIManagerInterop ui = ClientUIManagerInterop.getInstance();
        if ("wizard".equals(_definition.kind)) {
            ui.createWizardScreenSetUI(this);
        } else if ("overlay".equals(_definition.kind)) {
            ui.createOverlayScreenSetUI(this);
        } else {
            ui.createTabbedScreenSetUI(this);
        }
    }

    /** A tile screen set widget's screen set: its view is made at once, inside the widget. */
    TabbedScreenSetView createTileUI() {
        TabbedScreenSetView view = ClientUIManagerInterop.getInstance().createTileScreenSetUI(this);
        _tileView = view;
        return view;
    }

    boolean isTile() {
        return _tile;
    }

    private ScreenSetView view() {
        return _tile ? _tileView : (ScreenSetView) _view;
    }

    /** Once the view is initialized (again, after it was recreated), the core adds the screens. */
    @Override
    public void onUIInitialized() {
        ScreenSetView view = view();
        List<Definition.Screen> screens = _definition.screens;
        if (screens.isEmpty()) {
            Definition.Screen only = new Definition.Screen();
            only.caption = _caption;
            screens = java.util.Collections.singletonList(only);
        }
        _earlier.addAll(widgets());
        _screens.clear();
        long enabled = 0;
        for (Definition.Screen screen : screens) {
            ScreenController controller = new ScreenController(this, view, screen, _screens.size() + 1);
            enabled |= screen.enabled ? 1L << _screens.size() : 0;
            _screens.add(controller);
            view.addScreen(controller);
        }
        _earlier.clear();
        view.screenCreationComplete();
        view.setScreenEnabledStates(enabled);
        view.activateScreen(_screens.get(_current));
        view.updateScreenSetUI();
    }

    private void show(int index) {
        _current = index;
        view().activateScreen(_screens.get(index));
        view().updateScreenSetUI();
    }

    @Override
    public void onScreenActivated(DetailScreenModelController screen) {
        _current = Math.max(0, _screens.indexOf(screen));
    }

    /** The row the screens show, or null when the definition gives none. */
    Map<String, String> currentRow() {
        return _definition.rows.isEmpty() ? null : _definition.rows.get(_row);
    }

    boolean hasRows() {
        return !_tile && _definition.rows.size() > 1;
    }

    boolean rowEnabled(int step) {
        int row = _row + step;
        return row >= 0 && row < _definition.rows.size();
    }

    /** Record navigation: saves the values typed, then shows the row before or after. @return whether the next step that way is possible */
    boolean moveRow(int step) {
        if (rowEnabled(step) && processOpenTransactions(TransactionUpdateType.SaveTransaction)) {
            _row += step;
            for (ScreenController screen : _screens) {
                screen.uiRedraw();
            }
        }
        return rowEnabled(step);
    }

    /** @return the widget's model before its view was built again, or null */
    WidgetModel earlier(Definition.Widget widget) {
        for (WidgetModel model : _earlier) {
            if (model.definition == widget) {
                return model;
            }
        }
        return null;
    }

    private List<WidgetModel> widgets() {
        List<WidgetModel> widgets = new ArrayList<WidgetModel>();
        for (ScreenController screen : _screens) {
            widgets.addAll(screen.widgets());
            for (ScreenSetController tile : screen.tiles) {
                widgets.addAll(tile.widgets());
            }
        }
        return widgets;
    }

    /**
     * Runs then when the active screen's values are valid. An invalid value is a failure, shown,
     * or a warning, which is asked about from the core's thread (the question blocks on the UI):
     * accepted, the check runs again and then runs.
     * @return whether then ran now
     */
    boolean whenValid(final String action, final Runnable then) {
        final ScreenSetView view = view();
        for (final WidgetModel widget : _screens.get(_current).widgets()) {
            final Definition.Widget definition = widget.definition;
            if (widget.valid() || (definition.warning && widget.value().equals(widget.acceptedWarning))) {
                continue;
            }
            if (!definition.warning) {
                view.displayValidationFailure(definition.message, _caption, definition.label);
                // As the core does, the widget whose value is refused takes the focus: a call from
                // the core, after the activity's own handling of the tap.
                final ScreenController screen = _screens.get(_current);
                StandInCore.onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        screen.getUI().setFocusOnWidget(widget.id, WidgetFocusReason.WidgetFocusAction);
                    }
                });
                return false;
            }
            StandInCore.onCoreThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean goOn = ClientUIManagerInterop.getInstance().runOnUiThreadAndWait(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                return view.displayValidationWarning(action + "?", definition.message,
                                        _definition.warningOkText, _definition.warningCancelText);
                            }
                        });
                        if (goOn) {
                            widget.acceptedWarning = widget.value();
                            StandInCore.onUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whenValid(action, then);
                                }
                            });
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            return false;
        }
        then.run();
        return true;
    }

    @Override
    public String getCaption() {
        return _caption;
    }

    @Override
    public boolean isNavigationDrawerEnabled() {
        return _definition.navigationDrawer;
    }

    /** A saved or cancelled screen set closes its activity, and the one below shows again. */
    @Override
    public void end(ScreenResult result) {
        for (WidgetModel widget : widgets()) {
            widget.typed = null;
        }
        ModuleMenuController.closed(this);
        destroyUI();
    }

    /**
     * Save: the values typed are written to the row or the definition, unless one is invalid, which
     * is shown and keeps the screen set open. Cancel: they are dropped.
     */
    @Override
    public boolean processOpenTransactions(TransactionUpdateType updateType) {
        List<WidgetModel> widgets = widgets();
        for (WidgetModel widget : widgets) {
            if (updateType == TransactionUpdateType.SaveTransaction && widget.changed() && !widget.valid()
                    && !widget.definition.warning) {
                view().displayValidationFailure(widget.definition.message, _caption, widget.definition.label);
                return false;
            }
        }
        for (WidgetModel widget : widgets) {
            if (updateType == TransactionUpdateType.SaveTransaction) {
                widget.save();
            }
            widget.typed = null;
        }
        return true;
    }

    /** The screen set's style, or the application's when it gives none (as the core inherits it). */
    static String style(JsonObject own, JsonObject application) {
        JsonObject style = own != null ? own : application;
        return style == null ? "" : style.toString();
    }

    @Override
    public String getTabStyleJSONString() {
        return style(_definition.tabStyle, StandInCore.definition().tabStyle);
    }

    @Override
    public String getScreenSetHeaderStyleJSONString() {
        return style(_definition.headerStyle, StandInCore.definition().headerStyle);
    }

    private boolean last() {
        return _current == _screens.size() - 1;
    }

    @Override public String getBackButtonCaption() { return _definition.backText; }
    @Override public String getNextButtonCaption() { return _definition.nextText; }
    @Override public String getFinishButtonCaption() { return _definition.finishText; }
    @Override public String getCancelButtonCaption() { return _definition.cancelText; }
    @Override public boolean getBackButtonEnabled() { return _current > 0; }
    @Override public boolean getNextButtonEnabled() { return !last(); }
    @Override public boolean getFinishButtonEnabled() { return last(); }
    @Override public boolean getCancelButtonEnabled() { return true; }

    @Override
    public boolean isCurrentActionCancelable() {
        return _screens.isEmpty() || _screens.get(_current).definition().cancelable;
    }

    @Override
    public void handleBackButtonClick() {
        if (_current > 0) {
            show(_current - 1);
        }
    }

    @Override
    public boolean handleNextButtonClick() {
        return !last() && whenValid(_definition.nextText, new Runnable() {
            @Override
            public void run() {
                show(_current + 1);
            }
        });
    }

    @Override
    public boolean handleFinishButtonClick() {
        return whenValid(_definition.finishText, new Runnable() {
            @Override
            public void run() {
                if (processOpenTransactions(TransactionUpdateType.SaveTransaction)) {
                    end(ScreenResult.UI_OK);
                }
            }
        });
    }

    @Override
    public void handleCancelButtonClick() {
        processOpenTransactions(TransactionUpdateType.CancelTransaction);
        end(ScreenResult.UI_CANCEL);
    }

    @Override
    public int getWidth() {
        return _definition.width;
    }

    @Override
    public int getHeight() {
        return _definition.height;
    }
}
