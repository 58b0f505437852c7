/*
 * Shows a full-screen, cancelable dialog in which the user orders the sort properties of a list
 * widget. The list holds the currently applied sorts first, counted by the adapter's last-selected
 * index, followed by every other available property. Swiping a row raises an item-removal event,
 * and the observer moves that row across the selected boundary. OK passes the whole list in its
 * current order to the model controller's applySort and closes; Cancel only closes.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.ListSortAdapter;
import com.pelrolio.agentry.core.PropertySort;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetModelController;

import java.util.ArrayList;

public class ListSortDialog extends Dialog
{
	/**
	 * Supplies the dialog's texts and both property lists, and receives the final order through
	 * applySort.
	 */
	private final ListWidgetModelController _modelController;
    
    // The list view that will hold the rows of the sort list.
    private RecyclerView _listSortRecycleView; 

    // The adapter used to put values in the list.
	private ListSortAdapter _listSortAdapter;

	// Ok button
	private final Button _okButton;

	// Cancel button
	private final Button _cancelButton;

	// Dialog title
	private final TextView _dialogTitle;

	private final LinearLayoutManager _linearLayoutManager;

	/**
	 * Rows in display order: selected sorts first, unselected properties after them.
	 */
	private ArrayList<PropertySort> _sortPropertyItems;
	
	public ListSortDialog(Context context, ListWidgetModelController listWidgetPropertySortHandler)
	{
		super(context, R.style.WindowRelativeDialog);
		setContentView(R.layout.list_sort_dialog);
		
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
		setCancelable(true);
		_modelController = listWidgetPropertySortHandler;

		_sortPropertyItems = new ArrayList<PropertySort>();

		_okButton = (Button) findViewById(R.id.list_sort_dialog_ok_button);
		_cancelButton = (Button) findViewById(R.id.list_sort_dialog_cancel_button);
		_okButton.setText(_modelController.getSortDialogOKButtonText());
		_cancelButton.setText(_modelController.getSortDialogCancelButtonText());

		_dialogTitle = (TextView) findViewById(R.id.list_sort_dialog_title);
		_dialogTitle.setText(_modelController.getSortDialogTitleText());

		_listSortAdapter = new ListSortAdapter(_sortPropertyItems, _modelController.getSortDialogIncludeText(),
				_modelController.getSortDialogAvailableFieldsText());

		// Must run after the adapter exists, since it sets the adapter's selected-item boundary.
		configureSortPropertyItems();

		RecyclerViewSwipeAndDrag swipeAndDragHelper = new RecyclerViewSwipeAndDrag(_listSortAdapter);
		ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);
		_listSortAdapter.setTouchHelper(touchHelper);

		_linearLayoutManager = new LinearLayoutManager(context);
		
		_listSortRecycleView = (RecyclerView) findViewById(R.id.list_sort_recycler_view);
		_listSortRecycleView.setAdapter(_listSortAdapter);
		_listSortRecycleView.setLayoutManager(_linearLayoutManager);

        touchHelper.attachToRecyclerView(_listSortRecycleView);

        // A swipe shows up here as a removed range; the observer reinserts the removed item on the
        // other side of the selected boundary.
        _listSortAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				super.onItemRangeRemoved(positionStart, itemCount);

				// Refresh so that the position and selection changes take effect.
				_listSortAdapter.notifyDataSetChanged();

				PropertySort sort = _listSortAdapter.getLastItemRemoved();

				if (sort != null)
				{
					if (sort.isSelected())
					{
						// Move the item out of the selected part, to the end of the list
						sort.setSelectedState(false);

						_listSortAdapter.decrementIndexOfLastSelectedItem();

						// An item leaving the selected part is reset to ascending before it joins
						// the unselected tail.
						sort.setAscending(true);

						_sortPropertyItems.add(sort);
					}
					else
					{
						// Move the item to the end of the selected part
						sort.setSelectedState(true);

						_listSortAdapter.incrementIndexOfLastSelectedItem();

						// With the boundary at 2, it becomes 3 and the item goes in at position 2,
						// which is the last slot of the selected part.
						_sortPropertyItems.add(_listSortAdapter.getIndexOfLastSelectedItem() - 1, sort);
					}
					_listSortAdapter.notifyDataSetChanged();
				}
			}
		});

		_okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Unselected items are included, so applySort receives every listed property in
				// on-screen order.
				PropertySort[] sortPropertyArray = new PropertySort[_sortPropertyItems.size()];

				sortPropertyArray = _sortPropertyItems.toArray(sortPropertyArray);

				_modelController.applySort(sortPropertyArray);

				dismiss();
			}
		});

		_cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	/**
	 * Fills the list with the applied sorts, then the remaining available properties. The contains
	 * check relies on PropertySort equality, so an available property that is already applied is
	 * not added twice. Either array may be null or empty.
	 */
	private void configureSortPropertyItems()
	{
		PropertySort[] sortPropertyArray = _modelController.sortColumnPropertyList();

		PropertySort[] appliedSort = _modelController.appliedSort();

		int indexOfLastSelectedItem = 0;

		if (appliedSort != null && appliedSort.length > 0)
		{
			for (PropertySort sort : appliedSort)
			{
				_sortPropertyItems.add(sort);
				indexOfLastSelectedItem++;
			}
		}

		// Get the entire list of items
		if (sortPropertyArray != null && sortPropertyArray.length > 0)
		{
			for (PropertySort sort : sortPropertyArray)
			{
				if (!_sortPropertyItems.contains(sort))
				{
					_sortPropertyItems.add(sort);
				}
			}
		}

		// The boundary equals the number of applied sorts; for example, 2 applied sorts out of 5
		// available properties give 2.
		_listSortAdapter.setIndexOfLastSelectedItem(indexOfLastSelectedItem);

		_listSortAdapter.notifyDataSetChanged();

	}
}
