package com.pelrolio.agentry.core.mvc.screensets.widgets;

/**
 * View of a list widget: the model reports changes of its rows so the view can refresh only
 * what changed.
 */
public interface ListWidgetView extends WidgetView {

    void allItemsChanged();

    void itemsSortChanged(int sortedColumn, boolean sortAscending);

    void itemAdded(int row, int rowCount, int displayIndex, boolean refresh);

    void itemRemoved(int row, int rowCount, int displayIndex, boolean refresh);

    void itemChanged(int row, int rowCount, int displayIndex);

    void headerChanged();

    void filteredStateChanged(boolean isFiltered, boolean autoRemovedFilter);
}
