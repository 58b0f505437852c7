/*
 * Backs a reorderable sort list in a RecyclerView with a header row, the selected sort properties,
 * a divider row and then the remaining properties, all drawn from one ArrayList. Adapter positions
 * are the list indexes shifted by one before the divider and by two after it, and every bind,
 * drag, swipe and click converts between the two. _indexOfLastSelectedItem marks where the divider
 * sits. It is changed only through its setter and increment/decrement methods, never by the
 * removal and drag handlers. Removals record the item in _lastItemRemoved for getLastItemRemoved.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.RecyclerViewSwipeAndDrag;
import com.pelrolio.agentry.core.PropertySort;

import java.util.ArrayList;

public class ListSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewSwipeAndDrag.RecyclerViewEventHandler{

	private ArrayList<PropertySort> _listItems;
	private ItemTouchHelper _touchHelper;
	private static final int TYPE_INCLUDE_PROPERTY_HEADER = 0;
	private static final int TYPE_SELECTED_PROPERTY = 1;
	private static final int TYPE_LIST_DIVIDER = 2;
	private static final int TYPE_SORT_PROPERTY = 3;
	/**
	 * Adapter position of the last selected row, which is also the number of rows before the
	 * divider after the header. The initial 0 means no selected rows, so the divider sits at
	 * position 1.
	 */
	private int _indexOfLastSelectedItem;
	private String _headerText;
	private ListItemClickedListener _listItemClickedListener;
	private String _dividerText;
	/**
	 * Null until the first swipe or remove click, then the most recently removed item.
	 */
	private PropertySort _lastItemRemoved;

	public ListSortAdapter(ArrayList<PropertySort> listItems, String headerText, String dividerText){
		_listItems = listItems;
		_indexOfLastSelectedItem = 0;

		_headerText = headerText;
		_dividerText = dividerText;

		// One listener instance is shared by every view holder, and it receives list indexes
		// rather than adapter positions.
		_listItemClickedListener = new ListItemClickedListener() {
			@Override
			public void removeItem(int mTargetPosition) {
				_lastItemRemoved = _listItems.get(mTargetPosition);
				_listItems.remove(mTargetPosition);
				// Converts the list index back to an adapter position: +1 inside the selected
				// range, +2 past the divider. Example: with the index at 2, list index 3 is
				// reported at position 5.
				notifyItemRemoved(mTargetPosition < _indexOfLastSelectedItem ? mTargetPosition + 1 : mTargetPosition + 2);
			}

			@Override
			public void ascendingButtonClicked(int targetPosition) {
				// The ascending button is the one visible while a row sorts ascending, so clicking
				// it flips the item to descending; the descending handler does the reverse.
				_listItems.get(targetPosition).setAscending(false);
			}

			@Override
			public void descendingButtonClicked(int targetPosition) {
				_listItems.get(targetPosition).setAscending(true);
			}
		};
	}

	/**
	 * Must be set before a drag handle is touched, because the drag listener calls startDrag on it
	 * without a null check.
	 */
	public void setTouchHelper(ItemTouchHelper touchHelper){
		_touchHelper = touchHelper;
	}

	@Override
	public int getItemViewType(int position) {
		// Layout: header at 0, selected items up to _indexOfLastSelectedItem, then the divider, then the rest

		if(position == 0){
			return TYPE_INCLUDE_PROPERTY_HEADER;
		}else if( position == _indexOfLastSelectedItem + 1){
			// With the index at 2, positions 1 and 2 are selected rows, 3 is the divider and 4
			// onward are unselected. With the index at 0, the divider is at position 1.
			return TYPE_LIST_DIVIDER;

		}else if(position > 0 && (_indexOfLastSelectedItem > 0) && (position <= _indexOfLastSelectedItem)){
			// A row inside the selected range whose item is not flagged selected falls through and
			// is drawn as an ordinary property row.
			if(_listItems.get(position-1).isSelected()){
				return TYPE_SELECTED_PROPERTY;
			}
		}

		return TYPE_SORT_PROPERTY;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Unknown view types fall through to the plain property layout, the same one used for
		// TYPE_SORT_PROPERTY.
		if (viewType == TYPE_SELECTED_PROPERTY) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sort_item_selected, parent, false);

			return new SelectedPropertyViewHolder(view);

		}else if(viewType == TYPE_LIST_DIVIDER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sort_list_divider, parent, false);

			return new ListDividerViewHolder(view);

		}else if(viewType == TYPE_INCLUDE_PROPERTY_HEADER){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sort_include_header, parent, false);

			return new IncludePropertyHeader(view);
		}

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sort_item, parent, false);

		return new PropertyViewHolder(view);
	}


	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof PropertyViewHolder) {
			final PropertyViewHolder propertyViewHolder = (PropertyViewHolder) holder;

			// The position is read from the holder at bind time rather than taken from the
			// position parameter.
			final int adapterTargetPosition = propertyViewHolder.getAdapterPosition();
			// Unselected rows past the divider come after both the header and the divider, so the
			// list index is the adapter position minus 2; rows inside the selected range are minus 1.
			propertyViewHolder.textViewColumnText.setText(_listItems.get(adapterTargetPosition - (adapterTargetPosition <= _indexOfLastSelectedItem ? 1 : 2)).getDisplayName());
			propertyViewHolder.bind(_listItemClickedListener);

		}else if(holder instanceof ListDividerViewHolder){
			ListDividerViewHolder listDividerViewHolder = (ListDividerViewHolder) holder;
			listDividerViewHolder.textView.setVisibility(View.VISIBLE);
			listDividerViewHolder.textView.setText(_dividerText);

		}else if(holder instanceof SelectedPropertyViewHolder){
			SelectedPropertyViewHolder selectedPropertyViewHolder = (SelectedPropertyViewHolder) holder;

			final int adapterTargetPosition = selectedPropertyViewHolder.getAdapterPosition();
			// Selected rows sit only behind the header, so the list index is the position minus 1.
			selectedPropertyViewHolder.textViewColumnText.setText(_listItems.get(adapterTargetPosition-1).getDisplayName());

			// Only one of the two sort-direction buttons is visible at a time. It reflects the
			// item's current direction and must be reset on every bind because holders are reused.
			if(_listItems.get(adapterTargetPosition-1).isAscending()){
				selectedPropertyViewHolder.imageButtonAscending.setVisibility(View.VISIBLE);
				selectedPropertyViewHolder.imageButtonDescending.setVisibility(View.GONE);
			}else{
				selectedPropertyViewHolder.imageButtonDescending.setVisibility(View.VISIBLE);
				selectedPropertyViewHolder.imageButtonAscending.setVisibility(View.GONE);
			}

			selectedPropertyViewHolder.imageViewDragAndDrop.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// A drag starts on finger-down only when the list holds more than one item.
					// Returning false lets the touch carry on to other handlers.
					if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && _listItems.size() > 1){
						_touchHelper.startDrag(holder);
					}
					return false;
				}
			});

			selectedPropertyViewHolder.bind(_listItemClickedListener);

		}else if(holder instanceof IncludePropertyHeader){
			IncludePropertyHeader includePropertyHeader = (IncludePropertyHeader)holder;
			includePropertyHeader.textView.setText(_headerText);
		}
	}

	@Override
	public int getItemCount() {
		// The two extra rows are the header and the divider.
		return _listItems.size() + 2;
	}


	@Override
	public void setOnViewDragged(int mSourcePosition, int mTargetPosition){

		// Drops are accepted only at positions 1 through _indexOfLastSelectedItem, so an item can
		// only be dragged into the selected range and never onto the header.
		if(mTargetPosition <= _indexOfLastSelectedItem) {
			if(mTargetPosition > 0 ) {

				PropertySort selectedCondition = _listItems.get(mSourcePosition - 1);
				// Moving into the selected range marks the item as selected.
				selectedCondition.setSelectedState(true);

				// Remove and re-add by list index, one below the adapter position, then report the
				// move in adapter positions. Example: dragging from 2 to 1 moves list item 1 to
				// list index 0.
				_listItems.remove(mSourcePosition - 1);
				_listItems.add(mTargetPosition - 1, selectedCondition);

				notifyItemMoved(mSourcePosition, mTargetPosition);
			}
		}
	}

	@Override
	public void setOnViewSwiped(int mTargetPosition) {
		// The adapter position is turned into a list index by subtracting 1 for the header. The
		// divider index is left unchanged here.
		_lastItemRemoved = _listItems.get(mTargetPosition-1);
		_listItems.remove(mTargetPosition-1);
		notifyItemRemoved(mTargetPosition);
	}

	/**
	 * Returns null if nothing has been removed yet.
	 */
	public PropertySort getLastItemRemoved(){
		if(_lastItemRemoved != null){
			return _lastItemRemoved;
		}

		return null;
	}

	public int getIndexOfLastSelectedItem() {
		return _indexOfLastSelectedItem;
	}

	public void setIndexOfLastSelectedItem(int indexOfLastSelectedItem) {
		_indexOfLastSelectedItem = indexOfLastSelectedItem;
	}
	/**
	 * The increment and decrement methods shift the divider by one row without notifying the
	 * RecyclerView of any change.
	 */
	public void decrementIndexOfLastSelectedItem(){
		_indexOfLastSelectedItem--;
	}

	public void incrementIndexOfLastSelectedItem(){
		_indexOfLastSelectedItem++;
	}

	/**
	 * Holder for rows past the divider. Its single button asks the shared listener to remove the
	 * row's item.
	 */
	static class PropertyViewHolder extends RecyclerView.ViewHolder {
		ImageButton imageButton;
		TextView textViewColumnText;

		public PropertyViewHolder(View itemView) {
			super(itemView);

			imageButton = (ImageButton) itemView.findViewById(R.id.list_sort_add_condition_button);
			textViewColumnText = (TextView) itemView.findViewById(R.id.list_sort_column_text);
		}

		public void bind(final ListItemClickedListener listItemClickedListener){

			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					int targetPosition = getAdapterPosition();

					// Only rows after both the header and the divider, at position 2 or later, map
					// to a list index, found by subtracting 2.
					if(targetPosition >= 2){
						listItemClickedListener.removeItem(targetPosition -2);
					}
				}
			});
		}
	}

	/**
	 * Holder for rows in the selected range, with delete, direction toggle and drag-handle
	 * controls. The descending button starts hidden until onBindViewHolder sets the visible pair.
	 */
	public static class SelectedPropertyViewHolder extends RecyclerView.ViewHolder {
		ImageButton imageButtonDelete, imageButtonAscending, imageButtonDescending;
		ImageView imageViewDragAndDrop;
		TextView textViewColumnText;

		public SelectedPropertyViewHolder(View itemView) {
			super(itemView);

			imageButtonDelete = (ImageButton) itemView.findViewById(R.id.list_sort_delete_button);
			textViewColumnText = (TextView) itemView.findViewById(R.id.list_sort_column_text);
			imageButtonAscending = (ImageButton) itemView.findViewById(R.id.list_sort_ascending_button);
			imageButtonDescending = (ImageButton) itemView.findViewById(R.id.list_sort_descending_button);
			imageButtonDescending.setVisibility(View.GONE);
			imageViewDragAndDrop = (ImageView) itemView.findViewById(R.id.list_sort_drag_and_drop_button);
		}

		public void bind(final ListItemClickedListener listItemClickedListener){

			imageButtonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int targetPosition = getAdapterPosition();

					// Selected rows sit after the header only, so the list index is the position
					// minus 1.
					if(targetPosition >= 1){
						listItemClickedListener.removeItem(targetPosition -1);
					}
				}
			});

			imageButtonAscending.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int targetPosition = getAdapterPosition();

						// Swaps which direction button is shown before the listener updates the
						// item, keeping the visible button in step with the item's new direction.
						imageButtonAscending.setVisibility(View.GONE);
						imageButtonDescending.setVisibility(View.VISIBLE);

						listItemClickedListener.ascendingButtonClicked(targetPosition -1);
				}
			});

			imageButtonDescending.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int targetPosition = getAdapterPosition();

					imageButtonDescending.setVisibility(View.GONE);
					imageButtonAscending.setVisibility(View.VISIBLE);

					listItemClickedListener.descendingButtonClicked(targetPosition -1);
				}
			});
		}
	}

	/**
	 * Holder for the divider row. Its text is made visible and filled in from _dividerText when
	 * bound.
	 */
	public static class ListDividerViewHolder extends RecyclerView.ViewHolder {
		View recyclerRowDivider;
		TextView textView;

		public ListDividerViewHolder(View itemView) {
			super(itemView);

			recyclerRowDivider = itemView.findViewById(R.id.list_sort_recycler_divider);
			textView = (TextView) itemView.findViewById(R.id.list_sort_divider_text);
		}
	}

	/**
	 * Holder for the header at position 0, whose text comes from _headerText.
	 */
	public static class IncludePropertyHeader extends RecyclerView.ViewHolder {
		TextView textView;

		public IncludePropertyHeader(View itemView) {
			super(itemView);

			textView = (TextView) itemView.findViewById(R.id.list_sort_include_text);
		}
	}

	/**
	 * Every target position passed to these callbacks is a list index, already offset from the
	 * adapter position by the caller.
	 */
	public interface ListItemClickedListener{
		void removeItem(int targetPosition);

		void ascendingButtonClicked(int targetPosition);

		void descendingButtonClicked(int targetPosition);
	}
}
