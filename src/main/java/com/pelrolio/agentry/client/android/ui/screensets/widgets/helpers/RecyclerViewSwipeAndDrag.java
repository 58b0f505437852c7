package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.ListSortAdapter;

/**
 * Touch rules for the sort dialog's list: only the chosen sort properties move. They are dragged
 * up or down by their handle (the adapter starts the drag, so long press does not) and swiped
 * sideways to remove them. Each move and swipe is passed to the handler, which changes the data.
 */
public class RecyclerViewSwipeAndDrag extends ItemTouchHelper.Callback {

    /** Receives the moves and swipes, in adapter positions. */
    public interface RecyclerViewEventHandler {
        void setOnViewDragged(int sourcePosition, int targetPosition);

        void setOnViewSwiped(int targetPosition);
    }

    private final RecyclerViewEventHandler _handler;

    public RecyclerViewSwipeAndDrag(RecyclerViewEventHandler handler) {
        _handler = handler;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof ListSortAdapter.SelectedPropertyViewHolder)) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        _handler.setOnViewDragged(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        _handler.setOnViewSwiped(viewHolder.getAdapterPosition());
    }
}
