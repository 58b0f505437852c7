package com.pelrolio.agentry.core.mvc.screensets.widgets;

/** Model of a list searched in a popup: the search text filters the rows by a filter type. */
public interface ListSearchWidgetModelController extends ListWidgetModelController, ScanEnabledWidgetModelController {

    /**
     * Filters the rows by the search text with the current filter type.
     */
    void applyFilter(String searchText);

    String evaluateInitialValueRule();

    String getSearchFieldHintText();

    boolean getSearchDialogSupportsAlternateInput();

    int getNumberOfFilterTypes();

    String getDisplayNameForFilterType(int filterType);

    int getFilterType();

    void setFilterType(int filterType);

    int getFieldWidthInCharsForColumn(int column);

    /**
     * @return the saved width in pixels, or 0 when none was saved.
     */
    int loadColumnWidth(int column);

    void saveColumnWidth(int column, int width);

    int getDefaultWidthForColumn(int column);
}
