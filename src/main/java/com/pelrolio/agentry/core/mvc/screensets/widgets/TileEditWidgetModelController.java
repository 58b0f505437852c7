package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;

/** Model of a widget that embeds an editable tile screen run as a transaction. */
public interface TileEditWidgetModelController extends WidgetModelController {

    /**
     * @return the view of the tile screen, or null when there is none yet.
     */
    DetailScreenView createTile();

    /**
     * @return true once after the model switched the tile to another screen.
     */
    boolean consumeTileScreenChange();

    boolean isTransactionActive();

    boolean hideOKCancelButtons();

    String finishButtonText();

    void finishTransaction();

    void cancelTransaction();
}
