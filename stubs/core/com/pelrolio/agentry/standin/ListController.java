package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.FilterOperatorType;
import com.pelrolio.agentry.core.FilterParameters;
import com.pelrolio.agentry.core.PropertySort;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * The stand-in core's model controller of a list widget (the first commit has no interop class
 * for one): the list work is its {@link ListModel}'s; it tells the view what changed through the
 * ListWidgetView callbacks, as the core does. The view is built before this constructor's body
 * runs and may already ask for rows, so the model is made on first use (while the screen builds
 * this widget: a field without an initializer keeps what was set during the super call).
 */
abstract class ListController extends WidgetInterop<WidgetView> implements ListWidgetModelController {
    /** Column width in pixels when none was saved. */
    private static final int DEFAULT_WIDTH = 160;

    private ListModel _model;
    /** The widget's state: the chosen row's first value is its value, which the screen set saves or drops. */
    private WidgetModel _widgetModel;

    ListController(ScreenController screen, Class<? extends WidgetView> widgetClass) {
        super(screen, widgetClass);
        model();
    }

    ListModel model() {
        if (_model == null) {
            _widgetModel = WidgetModel.creating;
            _model = new ListModel(_widgetModel.definition.list);
            _model.choose(_widgetModel.value());
        }
        return _model;
    }

    ListWidgetView view() {
        return (ListWidgetView) _widget;
    }

    @Override public int getDisplayRowCount() { return model().rowCount(); }
    @Override public int getDisplayColumnCount() { return model().data().columns.size(); }
    @Override public String getDisplayStringForRowAndColumn(int row, int column) { return model().value(row, column); }
    @Override public String getDisplayLabelForColumn(int column) { return model().data().columns.get(column); }
    @Override public int getSelectedPosition() { return model().selectedPosition(); }

    /** As the core does, a changed value is shown again. */
    @Override
    public ProcessInputReturn processInput(int row) {
        return handedIn(model().select(row));
    }

    @Override
    public ProcessInputReturn processInputSpecialValue() {
        boolean changed = model().select(-1) || !model().specialSelected;
        model().specialSelected = true;
        return handedIn(changed);
    }

    private ProcessInputReturn handedIn(boolean changed) {
        if (changed) {
            _widgetModel.typed = getDisplayText();
            update();
        }
        return new ProcessInputReturn(true, changed, false);
    }

    @Override
    public String getDisplayText() {
        String value = model().selectedValue(0);
        return model().specialSelected ? model().data().specialValue : value == null ? "" : value;
    }

    @Override public String getPlaceholderText() { return model().data().noSelection; }
    @Override public boolean hasSpecialValue() { return model().data().specialValue != null; }
    @Override public boolean isSpecialValue() { return model().specialSelected; }
    @Override public String getSpecialValueButtonLabel() { return model().data().specialValue; }
    @Override public String getSpecialValueDisplayString() { return model().data().specialValue; }

    /** The selected row's values, one line a column. */
    @Override
    public String getDetailText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < getDisplayColumnCount() && model().selectedValue(i) != null; i++) {
            text.append(i == 0 ? "" : "\n").append(getDisplayLabelForColumn(i)).append(": ").append(model().selectedValue(i));
        }
        return text.toString();
    }

    /** Columns of a list view or a list search: the width saved, 0 when none was. */
    public int loadColumnWidth(int column) {
        Integer width = model().columnWidths.get(column);
        return width == null ? 0 : width;
    }

    public void saveColumnWidth(int column, int width) {
        model().columnWidths.put(column, width);
    }

    public int getDefaultWidthForColumn(int column) {
        return DEFAULT_WIDTH;
    }

    /** Lists of a list view or a list tile: a code scanned after their scan button filters them. */
    public boolean isListScanFiltered() {
        return model().scanFilter() != null;
    }

    public String getScanFilterString() {
        return isListScanFiltered() ? model().scanFilter() : "";
    }

    public void clearScanFilter() {
        scanned(null);
    }

    /** The core's answer to a scan meant for this list: it shows only the rows with the code (null: all). */
    void scanned(String code) {
        model().scanFilter(code);
        view().allItemsChanged();
    }

    @Override public boolean isRowHighlightStyleAvailable() { return false; }
    @Override public String getRowHighlightStyleJSONString(int row) { return null; }
    @Override public String getRowStyleJSONString() { return null; }
    @Override public String getRowAlternateStyleJSONString() { return null; }
    @Override public String getRowSelectedStyleJSONString() { return null; }
    @Override public String getRowSelectedNoFocusStyleJSONString() { return null; }
    @Override public String getColumnLabelStyleJSONString() { return null; }
    @Override public String getHeaderStyleJSONString() { return null; }
    @Override public boolean getUseHeaderPane() { return false; }
    @Override public String getHeaderText() { return getCaption(); }

    @Override public boolean isFilterSupported() { return model().data().filter; }
    @Override public boolean isFiltered() { return model().filter() != null; }
    @Override public FilterParameters getFilter() { return model().filter(); }

    @Override
    public void setFilter(FilterParameters filter) {
        model().filter(filter);
        view().allItemsChanged();
        view().filteredStateChanged(filter != null, false);
    }

    @Override
    public void clearFilter() {
        setFilter(null);
    }

    @Override public String getFilterEditButtonText() { return "Change Filter"; }
    @Override public String getFilterRemoveButtonText() { return "Remove Filter"; }
    @Override public String getFilterDialogMessage() { return "Show only the rows whose"; }
    @Override public String getFilterHeaderText() { return "Column"; }
    @Override public String getFilterOperatorHeaderText() { return "Operator"; }
    @Override public String getFilterValueHeaderText() { return "Value"; }
    @Override public String getFilterAndLabelText() { return "and"; }
    @Override public String getFilterSaveButtonText() { return "Save"; }
    @Override public String getFilterDeleteButtonText() { return "Delete"; }
    @Override public String getFilterResetButtonText() { return "Reset"; }
    @Override public String getFilterCancelButtonText() { return "Cancel"; }
    @Override public String[] getDisplayStringsForFilters() { return model().data().columns.toArray(new String[0]); }
    @Override public String[] getDisplayStringsForUniqueFilterValues(int filterIndex) { return model().uniqueValues(filterIndex); }

    @Override
    public String getDisplayStringForFilterOperator(FilterOperatorType operator) {
        return operator.name().substring("FilterOperator".length());
    }

    @Override public boolean isSortPropertiesAvailable() { return getDisplayColumnCount() > 0; }
    @Override public PropertySort[] sortColumnPropertyList() { return model().sortProperties(); }
    @Override public PropertySort[] appliedSort() { return model().appliedSort(); }

    @Override
    public void applySort(PropertySort[] sort) {
        model().applySort(sort);
        view().itemsSortChanged(model().sortColumn(), model().ascending());
        view().allItemsChanged();
    }

    @Override public String getSortDialogTitleText() { return "Sort"; }
    @Override public String getSortDialogOKButtonText() { return "OK"; }
    @Override public String getSortDialogCancelButtonText() { return "Cancel"; }
    @Override public String getSortDialogIncludeText() { return "Sort by"; }
    @Override public String getSortDialogAvailableFieldsText() { return "Available"; }
}
