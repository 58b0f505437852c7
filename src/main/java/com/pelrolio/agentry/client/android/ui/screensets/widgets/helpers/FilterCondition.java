package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import com.pelrolio.agentry.core.FilterParameters;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetModelController;

/**
 * The filter a list's filter dialog edits. Finishing it sets it on the list's model; deleting it
 * drops it and, when asked, removes the list's filter too.
 */
public class FilterCondition {
    private final ListWidgetModelController _modelController;
    private FilterParameters _parameters;

    /** @param parameters the filter being edited, or null for a new one */
    public FilterCondition(ListWidgetModelController modelController, FilterParameters parameters) {
        _modelController = modelController;
        _parameters = parameters;
    }

    /** @return the filter, or null when there is none (new or deleted) */
    public FilterParameters getParameters() {
        return _parameters;
    }

    public void finish(FilterParameters parameters) {
        _parameters = parameters;
        _modelController.setFilter(parameters);
    }

    /** @param removeFromList true to also clear the filter the list applies */
    public void delete(boolean removeFromList) {
        _parameters = null;
        if (removeFromList && _modelController.isFiltered()) {
            _modelController.clearFilter();
        }
    }
}
