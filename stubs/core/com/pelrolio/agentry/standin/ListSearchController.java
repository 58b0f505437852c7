package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListSearchWidget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListSearchWidgetModelController;

/**
 * The stand-in core's model controller of a list search: its dialog's search text filters the
 * rows by the chosen search type of the {@link ListModel}; the widget shows the chosen row.
 */
public class ListSearchController extends ListController implements ListSearchWidgetModelController {
    ListSearchController(ScreenController screen) {
        super(screen, ListSearchWidget.class);
    }

    /** As the core does, the view is told that the rows changed. */
    @Override public void applyFilter(String searchText) { model().search(searchText); view().allItemsChanged(); }
    @Override public String evaluateInitialValueRule() { return ""; }
    @Override public String getSearchFieldHintText() { return "Search"; }
    @Override public boolean getSearchDialogSupportsAlternateInput() { return false; }
    @Override public int getNumberOfFilterTypes() { return ListModel.SEARCH_TYPES.length; }
    @Override public String getDisplayNameForFilterType(int filterType) { return ListModel.SEARCH_TYPES[filterType]; }
    @Override public int getFilterType() { return model().searchType; }
    @Override public void setFilterType(int filterType) { model().searchType = filterType; }
    @Override public int getFieldWidthInCharsForColumn(int column) { return 10; }

}
