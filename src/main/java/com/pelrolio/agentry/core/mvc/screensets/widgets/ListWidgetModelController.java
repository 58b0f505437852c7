package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.pelrolio.agentry.core.FilterOperatorType;
import com.pelrolio.agentry.core.FilterParameters;
import com.pelrolio.agentry.core.PropertySort;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * Model shared by the list widgets: rows and columns of display strings, the selection, row
 * styles, the header pane, filtering and sorting. Rows are display positions, -1 is no row.
 */
public interface ListWidgetModelController extends WidgetModelController {

    int getDisplayRowCount();

    int getDisplayColumnCount();

    String getDisplayStringForRowAndColumn(int row, int column);

    String getDisplayLabelForColumn(int column);

    int getSelectedPosition();

    ProcessInputReturn processInput(int row);

    ProcessInputReturn processInputSpecialValue();

    String getDetailText();

    // Styles
    boolean isRowHighlightStyleAvailable();

    String getRowHighlightStyleJSONString(int row);

    String getRowStyleJSONString();

    String getRowAlternateStyleJSONString();

    String getRowSelectedStyleJSONString();

    String getRowSelectedNoFocusStyleJSONString();

    String getColumnLabelStyleJSONString();

    String getHeaderStyleJSONString();

    // Header pane
    boolean getUseHeaderPane();

    String getHeaderText();

    // Filtering
    boolean isFilterSupported();

    boolean isFiltered();

    /**
     * @return the current filter, or null when the list is not filtered.
     */
    FilterParameters getFilter();

    void setFilter(FilterParameters filter);

    void clearFilter();

    String getFilterEditButtonText();

    String getFilterRemoveButtonText();

    String getFilterDialogMessage();

    String getFilterHeaderText();

    String getFilterOperatorHeaderText();

    String getFilterValueHeaderText();

    String getFilterAndLabelText();

    String getFilterSaveButtonText();

    String getFilterDeleteButtonText();

    String getFilterResetButtonText();

    String getFilterCancelButtonText();

    /**
     * @return the names of the properties a filter can test, by filter index.
     */
    String[] getDisplayStringsForFilters();

    String getDisplayStringForFilterOperator(FilterOperatorType operator);

    /**
     * @return the distinct values of the property with the given filter index.
     */
    String[] getDisplayStringsForUniqueFilterValues(int filterIndex);

    // Sorting
    boolean isSortPropertiesAvailable();

    /**
     * @return every property the list can be sorted by.
     */
    PropertySort[] sortColumnPropertyList();

    /**
     * @return the properties of the current sort, first key first.
     */
    PropertySort[] appliedSort();

    void applySort(PropertySort[] sort);

    String getSortDialogTitleText();

    String getSortDialogOKButtonText();

    String getSortDialogCancelButtonText();

    String getSortDialogIncludeText();

    String getSortDialogAvailableFieldsText();
}
