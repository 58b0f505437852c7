package com.pelrolio.agentry.standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.TileEditWidget;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TileEditWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;

/**
 * The stand-in core's model controller of a tile edit widget (the first commit has no interop
 * class for it): the first screen of the widget's screenSet, shown inside it as an editable tile.
 * The first value typed into the tile opens a transaction; Finish saves the tile's values, Cancel
 * drops them.
 */
public class TileEditController extends WidgetInterop<WidgetView> implements TileEditWidgetModelController {
    /** Set before the widget's view is built, which already asks for it. */
    private final Definition.Widget _definition = WidgetModel.creating.definition;
    private ScreenController _tile;

    TileEditController(ScreenController screen) {
        super(screen, TileEditWidget.class);
    }

    private Definition.ScreenSet screenSet() {
        return (_definition != null ? _definition : WidgetModel.creating.definition).screenSet;
    }

    /** The tile screen, built once inside the screen set's activity, tells this widget of each change. */
    @Override
    public DetailScreenView createTile() {
        Context activity = ((View) _widget).getContext();
        while (!(activity instanceof ScreenSetView)) {
            activity = ((ContextWrapper) activity).getBaseContext();
        }
        ScreenSetController set = new ScreenSetController(screenSet(), _definition.label, true);
        _tile = new ScreenController(set, (ScreenSetView) activity, screenSet().screens.get(0), 1);
        _tile.container = this;
        return _tile.getUI();
    }

    /** The tile's fields have their labels: the tile takes the screen's width. */
    @Override
    public boolean hasCaption() {
        return false;
    }

    /** The tile always shows the same screen. */
    @Override
    public boolean consumeTileScreenChange() {
        return false;
    }

    @Override
    public boolean isTransactionActive() {
        for (WidgetModel widget : _tile.widgets()) {
            if (widget.changed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hideOKCancelButtons() {
        return false;
    }

    @Override
    public String finishButtonText() {
        return screenSet().finishText;
    }

    @Override
    public String cancelButtonText() {
        return screenSet().cancelText;
    }

    @Override
    public void finishTransaction() {
        end(true);
    }

    @Override
    public void cancelTransaction() {
        end(false);
    }

    /** The tile's values are saved or dropped; the tile shows them and the widget hides its buttons. */
    private void end(boolean save) {
        for (WidgetModel widget : _tile.widgets()) {
            if (save) {
                widget.save();
            }
            widget.typed = null;
        }
        _tile.uiRedraw();
        update();
    }
}
