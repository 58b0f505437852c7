package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;

import com.pelrolio.agentry.core.FilterParameters;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetModelController;

/**
 * Opens the filter popup for a list: empty for a new filter, or showing the list's current filter
 * (with its Delete button) when one is set. Saving sets the filter on the model.
 */
public class ListFilterDialog {
    private final Context _context;
    private final ListWidgetModelController _modelController;

    public ListFilterDialog(Context context, ListWidgetModelController modelController) {
        _context = context;
        _modelController = modelController;
    }

    public void show() {
        FilterParameters current = _modelController.isFiltered() ? _modelController.getFilter() : null;
        ListFilterPopupDialog popup = new ListFilterPopupDialog(_context, _modelController);
        popup.setFilterCondition(new FilterCondition(_modelController, current));
        if (current != null) {
            popup.setUpFilterSelections(current);
        }
        popup.show();
    }
}
