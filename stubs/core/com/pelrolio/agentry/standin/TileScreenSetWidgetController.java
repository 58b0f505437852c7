package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.TileScreenSetWidget;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TileScreenSetWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;

/**
 * The stand-in core's model controller of a tile screen set widget (the first commit has no
 * interop class for it): the widget's screenSet, shown inside it with its tabs, or only its
 * current screen.
 */
public class TileScreenSetWidgetController extends WidgetInterop<WidgetView> implements TileScreenSetWidgetModelController {
    /** Set before the widget's view is built, which already asks for it. */
    private final Definition.Widget _definition = WidgetModel.creating.definition;
    private final ScreenController _screen;

    TileScreenSetWidgetController(ScreenController screen) {
        super(screen, TileScreenSetWidget.class);
        _screen = screen;
    }

    private Definition.ScreenSet screenSet() {
        return (_definition != null ? _definition : WidgetModel.creating.definition).screenSet;
    }

    @Override
    public TabbedScreenSetView createScreenSetTile() {
        ScreenSetController tile = new ScreenSetController(screenSet(), _definition.label, true);
        _screen.tiles.add(tile);
        return tile.createTileUI();
    }

    @Override
    public boolean displaySingleScreen() {
        return screenSet().singleScreen;
    }

    @Override
    public String getTabStyleJSONString() {
        return ScreenSetController.style(screenSet().tabStyle, StandInCore.definition().tabStyle);
    }

    @Override
    public String getScreenSetHeaderStyleJSONString() {
        return ScreenSetController.style(screenSet().headerStyle, StandInCore.definition().headerStyle);
    }
}
