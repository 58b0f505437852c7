package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetView;

/** Model of a widget that embeds a screen set as a tile. */
public interface TileScreenSetWidgetModelController extends WidgetModelController {

    /**
     * @return the view of the embedded screen set, or null when there is none.
     */
    TabbedScreenSetView createScreenSetTile();

    /**
     * @return true to show only the current screen, without tabs.
     */
    boolean displaySingleScreen();

    String getTabStyleJSONString();

    String getScreenSetHeaderStyleJSONString();
}
