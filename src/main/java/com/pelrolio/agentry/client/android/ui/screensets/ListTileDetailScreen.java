/*
 * Provides the tile form of a list row on a detail screen, using the list tile layout unless a
 * subclass passes its own. It replaces button creation with a button view that does nothing, and
 * it skips the base class background image setup. Row height comes from dimension resources chosen
 * by label position. Row changes go to the model controller. A tile type, Normal unless set
 * otherwise, is stored for callers. toString gathers the text of the tile's text display widgets.
 */
package com.pelrolio.agentry.client.android.ui.screensets;

import android.view.View;
import android.widget.LinearLayout;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TextDisplayWidget;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonModelController;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonView;
import com.pelrolio.agentry.core.mvc.screensets.ListTileDetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ListTileDetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;

/** This class represents the Android UI for List tiles */
public class ListTileDetailScreen
    extends DetailScreenBase<ListTileDetailScreenModelController>
    implements ListTileDetailScreenView
{
    /**
     * Only setTileType changes this; nothing in this class acts on its value.
     */
    protected TileType _type = TileType.Normal;

    public enum TileType {
        Normal,
        Search,
        Selected
    }

    public ListTileDetailScreen(ListTileDetailScreenModelController modelController, ScreenSetView screenSetView) {
        this(modelController, screenSetView, R.layout.list_tile_detail_screen);
    }

    public ListTileDetailScreen(ListTileDetailScreenModelController modelController, ScreenSetView screenSetView, int layoutId) {
        super(modelController, screenSetView, layoutId);
    }

    @Override
    public AgentryButtonView createButton(AgentryButtonModelController buttonModelController) {
        // Buttons on a tile get a view whose enable and image updates have no effect.
        return new AgentryButtonView() {

            @Override
            public void setEnabled(boolean enabled) {

            }

            @Override
            public void updateImage() {

            }
        };
    }

    /**
     * Overrides the base version, so no background image helper is created and no background
     * drawable is recycled here.
     */
    @Override
    public void screenElementCreationComplete() {
        // Nothing
    }

    @Override
    public int getMinimumLayoutRowHeight() {
        // The resource dimension is truncated to int; label position picks one of two resources.
        if (isLabelPositionTop()) {
            return (int) getView().getResources().getDimension(R.dimen.tile_minimum_row_height_with_labels_on_top);
        } else {
            return (int) getView().getResources().getDimension(R.dimen.tile_minimum_row_height);
        }
    }

    public TileType getTileType() {
        return _type;
    }

    @Override
    public void retargetToRow(long row) {
        // The row number is passed unchanged to the model controller.
        _modelController.retargetToRow(row);
    }

    public void setTileType(TileType type) {
        _type = type;
    }

    /**
     * Lists the text of the tile's text display widgets, one per line.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Returns an empty string unless the root is a LinearLayout whose first child is a
        // WidgetRelativeLayout; only TextDisplayWidget children add a line, and every line ends in
        // a newline.
        if (getView() instanceof LinearLayout) {
            LinearLayout view = ((LinearLayout)getView());
            if (view.getChildCount() > 0) {
                View child = view.getChildAt(0);
                if (child instanceof WidgetRelativeLayout) {
                    WidgetRelativeLayout layout = ((WidgetRelativeLayout)child);
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        View widgetView = layout.getChildAt(i);
                        if (widgetView instanceof TextDisplayWidget) {
                            TextDisplayWidget display = (TextDisplayWidget)widgetView;
                            builder.append(display.toString() + "\n");
                        }
                    }
                }
            }
        }

        return builder.toString();
    }
}
