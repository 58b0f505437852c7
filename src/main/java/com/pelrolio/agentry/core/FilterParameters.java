package com.pelrolio.agentry.core;

/**
 * A list filter: the index of the filtered column, the operator, and either the indexes of the
 * chosen values (the second one only for two-operand operators, else -1) or the search text.
 */
public class FilterParameters {

    private final int _filterIndex;
    private final FilterOperatorType _operatorType;
    private final int _value1Index;
    private final int _value2Index;
    private final String _searchString;

    public FilterParameters(int filterIndex, FilterOperatorType operatorType, int value1Index, int value2Index) {
        _filterIndex = filterIndex;
        _operatorType = operatorType;
        _value1Index = value1Index;
        _value2Index = value2Index;
        _searchString = null;
    }

    public FilterParameters(int filterIndex, FilterOperatorType operatorType, String searchString) {
        _filterIndex = filterIndex;
        _operatorType = operatorType;
        _value1Index = -1;
        _value2Index = -1;
        _searchString = searchString;
    }

    public int getFilterIndex() {
        return _filterIndex;
    }

    public FilterOperatorType getOperatorType() {
        return _operatorType;
    }

    public int getValue1Index() {
        return _value1Index;
    }

    public int getValue2Index() {
        return _value2Index;
    }

    public String getSearchString() {
        return _searchString;
    }
}
