package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.FilterParameters;
import com.pelrolio.agentry.core.PropertySort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * The stand-in core's state of a list widget, shared by the list model controllers: the
 * definition's rows, shown filtered, searched and sorted (in sections where it has them); rows
 * added and changed; the selected row, kept across filtering; the saved column order and widths.
 * Positions count the shown rows, rows the definition's rows. Values compare as numbers when both
 * are numbers, else as text without case.
 */
final class ListModel {
    private final Definition.ListData _data;
    /** the shown rows, in order */
    private final List<Integer> _shown = new ArrayList<Integer>();
    /** the section titles of the shown rows, in order (the definition's sectionColumn: none, -1) */
    private final List<String> _sections = new ArrayList<String>();
    /** the sort keys, first key first */
    private final List<PropertySort> _sort = new ArrayList<PropertySort>();
    private FilterParameters _filter;
    private String _search = "";
    /** the scanned code a shown row has as one of its values (null: no scan filter) */
    private String _scanFilter;
    /** The search types: the text anywhere in a row, or at the start of its first column. */
    static final String[] SEARCH_TYPES = {"Contains", "Begins With"};
    int searchType;
    private int _selected = -1;
    boolean specialSelected;
    int[] columnOrder;
    final Map<Integer, Integer> columnWidths = new HashMap<Integer, Integer>();

    ListModel(Definition.ListData data) {
        _data = data;
        if (data.sortColumn >= 0) {
            _sort.add(property(data.sortColumn, true, data.ascending));
        }
        refresh();
    }

    Definition.ListData data() {
        return _data;
    }

    int rowCount() {
        return _shown.size();
    }

    String value(int position, int column) {
        return _data.rows.get(_shown.get(position)).get(column);
    }

    /** @return the selected row's position, or -1 when none is selected or it is not shown */
    int selectedPosition() {
        return _shown.indexOf(_selected);
    }

    /** @return the selected row's value, or null when none is selected */
    String selectedValue(int column) {
        return _selected < 0 ? null : _data.rows.get(_selected).get(column);
    }

    /** Selects the row shown at that position (-1: none); @return whether the selection changed */
    boolean select(int position) {
        int row = position < 0 || position >= _shown.size() ? -1 : _shown.get(position);
        boolean changed = row != _selected || specialSelected;
        _selected = row;
        specialSelected = false;
        return changed;
    }

    /** Chooses the special value, or the first row whose first value is that value, if any. */
    void choose(String value) {
        specialSelected = value.equals(_data.specialValue);
        for (int row = 0; row < _data.rows.size() && !specialSelected; row++) {
            if (value.equals(_data.rows.get(row).get(0))) {
                _selected = row;
                return;
            }
        }
    }

    int sortColumn() {
        return _sort.isEmpty() ? -1 : _sort.get(0).getID();
    }

    boolean ascending() {
        return _sort.isEmpty() || _sort.get(0).isAscending();
    }

    /** Sorts by that column only, ascending; by the same column again, reversed. */
    void sortBy(int column) {
        boolean ascending = sortColumn() != column || !ascending();
        _sort.clear();
        _sort.add(property(column, true, ascending));
        refresh();
    }

    /** @return every column as a sort property: the applied keys first, in order, then the rest */
    PropertySort[] sortProperties() {
        List<PropertySort> all = new ArrayList<PropertySort>(Arrays.asList(appliedSort()));
        for (int i = 0; i < _data.columns.size(); i++) {
            if (!all.contains(property(i, false, true))) {
                all.add(property(i, false, true));
            }
        }
        return all.toArray(new PropertySort[0]);
    }

    /** @return copies of the sort keys: the sort dialog changes what it is given, even when cancelled */
    PropertySort[] appliedSort() {
        PropertySort[] sort = new PropertySort[_sort.size()];
        for (int i = 0; i < sort.length; i++) {
            sort[i] = property(_sort.get(i).getID(), true, _sort.get(i).isAscending());
        }
        return sort;
    }

    /** Sorts by the selected properties, in the given order. */
    void applySort(PropertySort[] sort) {
        _sort.clear();
        for (PropertySort property : sort) {
            if (property.isSelected()) {
                _sort.add(property(property.getID(), true, property.isAscending()));
            }
        }
        refresh();
    }

    private PropertySort property(int column, boolean selected, boolean ascending) {
        String name = _data.columns.get(column);
        return new PropertySort(column, name, name, selected, ascending);
    }

    /** Adds a row, one value a column; @return its position, -1 when it is not shown */
    int add(List<String> values) {
        _data.rows.add(values);
        refresh();
        return _shown.indexOf(_data.rows.size() - 1);
    }

    /** Sets the values of the row shown at that position; @return its position now */
    int change(int position, List<String> values) {
        int row = _shown.get(position);
        _data.rows.set(row, values);
        refresh();
        return _shown.indexOf(row);
    }

    List<String> sections() {
        return _sections;
    }

    /** @return the section of the row shown at that position */
    int sectionOf(int position) {
        return position < 0 || position >= _shown.size() ? 0 : _sections.indexOf(value(position, _data.sectionColumn));
    }

    /** @return the position of the section's first row */
    int sectionStart(int section) {
        int position = 0;
        while (position < _shown.size() - 1 && sectionOf(position) < section) {
            position++;
        }
        return position;
    }

    /** @return the distinct values of a column, in order: a filter's values are indexes into them */
    String[] uniqueValues(int column) {
        TreeSet<String> values = new TreeSet<String>(ORDER);
        for (List<String> row : _data.rows) {
            values.add(row.get(column));
        }
        return values.toArray(new String[0]);
    }

    FilterParameters filter() {
        return _filter;
    }

    /** Shows only the rows that pass the filter (null: all rows). */
    void filter(FilterParameters filter) {
        _filter = filter;
        refresh();
    }

    /** Shows only the rows with the text as the search type has it (empty: all rows); @return their count */
    int search(String text) {
        _search = text == null ? "" : text.toLowerCase(Locale.ROOT);
        refresh();
        return _shown.size();
    }

    String scanFilter() {
        return _scanFilter;
    }

    /** Shows only the rows that have the scanned code as one of their values (null: all rows). */
    void scanFilter(String code) {
        _scanFilter = code;
        refresh();
    }

    private boolean passes(List<String> row) {
        if (_scanFilter != null && !row.contains(_scanFilter)) {
            return false;
        }
        boolean found = _search.isEmpty() || (searchType == 1 && row.get(0).toLowerCase(Locale.ROOT).startsWith(_search));
        for (int i = 0; !found && searchType == 0 && i < row.size(); i++) {
            found = row.get(i).toLowerCase(Locale.ROOT).contains(_search);
        }
        if (!found || _filter == null) {
            return found;
        }
        String value = row.get(_filter.getFilterIndex());
        String[] values = uniqueValues(_filter.getFilterIndex());
        int compared = _filter.getValue1Index() < 0 ? 0 : ORDER.compare(value, values[_filter.getValue1Index()]);
        switch (_filter.getOperatorType()) {
            case FilterOperatorEqual: return compared == 0;
            case FilterOperatorNotEqual: return compared != 0;
            case FilterOperatorLessThan: return compared < 0;
            case FilterOperatorLessThanOrEqual: return compared <= 0;
            case FilterOperatorGreaterThan: return compared > 0;
            case FilterOperatorGreaterThanOrEqual: return compared >= 0;
            case FilterOperatorBetween: return compared >= 0 && ORDER.compare(value, values[_filter.getValue2Index()]) <= 0;
            case FilterOperatorContains:
                return value.toLowerCase(Locale.ROOT).contains(_filter.getSearchString().toLowerCase(Locale.ROOT));
            default: return true;
        }
    }

    private void refresh() {
        _shown.clear();
        for (int i = 0; i < _data.rows.size(); i++) {
            if (passes(_data.rows.get(i))) {
                _shown.add(i);
            }
        }
        Collections.sort(_shown, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Sections first, in their column's order: each section's rows follow one another.
                int column = _data.sectionColumn;
                int section = column < 0 ? 0 : ORDER.compare(_data.rows.get(a).get(column), _data.rows.get(b).get(column));
                if (section != 0) {
                    return section;
                }
                for (PropertySort key : _sort) {
                    int compared = ORDER.compare(_data.rows.get(a).get(key.getID()), _data.rows.get(b).get(key.getID()));
                    if (compared != 0) {
                        return key.isAscending() ? compared : -compared;
                    }
                }
                return 0;
            }
        });
        _sections.clear();
        for (int position = 0; _data.sectionColumn >= 0 && position < _shown.size(); position++) {
            if (!_sections.contains(value(position, _data.sectionColumn))) {
                _sections.add(value(position, _data.sectionColumn));
            }
        }
    }

    static final Comparator<String> ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            try {
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            } catch (NumberFormatException e) {
                return a.compareToIgnoreCase(b);
            }
        }
    };
}
