/*
 * Turns a list tile into one that edits a transaction in place. It uses its own layout and, once
 * the base constructor has inflated it, looks up the inline button container and the save and
 * cancel buttons for callers to reach through getters. The minimum row height comes from its own
 * resources.
 */
package com.pelrolio.agentry.client.android.ui.screensets;

import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;

public class ListTransactionTileDetailScreen extends ListTileDetailScreen implements ListTransactionTileDetailScreenView {
    private LinearLayout _inLineButtonContainer;
    private Button _save;
    private Button _cancel;

    public ListTransactionTileDetailScreen(ListTransactionTileDetailScreenModelController modelController, ScreenSetView screenSetView) {
        super(modelController, screenSetView, R.layout.list_transaction_tile_detail_screen);
        // The base constructor must already have inflated the layout; if the layout lacks any of
        // these IDs, findViewById returns null for it.
        _inLineButtonContainer = (LinearLayout)this.getView().findViewById(R.id.inline_button_container);
        _save = (Button)this.getView().findViewById(R.id.inline_save);
        _cancel = (Button)this.getView().findViewById(R.id.inline_cancel);
    }

    public LinearLayout getInLineButtonContainer() {
        return _inLineButtonContainer;
    }

    public Button getInlineSaveButton() {
        return _save;
    }

    public Button getInlineCancelButton() {
        return _cancel;
    }

    @Override
    public int getMinimumLayoutRowHeight() {
        if (isLabelPositionTop()) {
            return (int) getView().getResources().getDimension(R.dimen.transaction_tile_minimum_row_height_with_labels_on_top);
        } else {
            // Without labels on top, the general minimum row height resource is used, not the tile
            // one.
            return (int) getView().getResources().getDimension(R.dimen.minimum_row_height);
        }
    }
}
