package com.pelrolio.agentry.standin;

import static org.junit.Assert.assertEquals;

import com.pelrolio.agentry.core.FilterOperatorType;
import com.pelrolio.agentry.core.FilterParameters;
import com.pelrolio.agentry.core.PropertySort;

import org.junit.Test;

import java.util.Arrays;

/** The list work the list model controllers rest on: sort, filter, search and the selection. */
public class ListModelTest {
    private static ListModel parts() {
        Definition.ListData data = new Definition.ListData();
        data.columns = Arrays.asList("Part", "Qty", "Bin");
        data.rows = Arrays.asList(Arrays.asList("Valve", "12", "A-01"), Arrays.asList("pump", "3", "B-02"),
                Arrays.asList("Hose", "40", "A-03"), Arrays.asList("Gasket", "7", "A-01"));
        return new ListModel(data);
    }

    private static String column(ListModel list, int column) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < list.rowCount(); i++) {
            values.append(list.value(i, column)).append(' ');
        }
        return values.toString().trim();
    }

    @Test
    public void aColumnSortsAscendingThenReversedNumbersAsNumbersTextWithoutCase() {
        ListModel list = parts();
        assertEquals("Valve pump Hose Gasket", column(list, 0));
        list.sortBy(1);
        assertEquals("3 7 12 40", column(list, 1));
        list.sortBy(1);
        assertEquals("40 12 7 3", column(list, 1));
        list.sortBy(0);
        assertEquals("Gasket Hose pump Valve", column(list, 0));
    }

    @Test
    public void appliedSortPropertiesSortByTheSelectedKeysInOrder() {
        ListModel list = parts();
        PropertySort bin = new PropertySort(2, "Bin", "Bin", true, true);
        PropertySort qty = new PropertySort(1, "Qty", "Qty", true, false);
        PropertySort part = new PropertySort(0, "Part", "Part", false, true);
        list.applySort(new PropertySort[] {bin, qty, part});
        assertEquals("Valve Gasket Hose pump", column(list, 0));
        assertEquals(Arrays.asList(bin, qty), Arrays.asList(list.appliedSort()));
        // The dialog offers the applied keys first, then the other columns.
        assertEquals(Arrays.asList(bin, qty, part), Arrays.asList(list.sortProperties()));
        assertEquals(2, list.sortColumn());
        // What the sort dialog is given it may change, even when cancelled: the list keeps its sort.
        list.appliedSort()[0].setAscending(false);
        list.sortProperties()[1].setSelectedState(false);
        list.search("");
        assertEquals("Valve Gasket Hose pump", column(list, 0));
    }

    /** Each operator against Qty's second value, 7 (values 3 7 12 40), under the initial order. */
    @Test
    public void eachFilterOperatorPassesItsRows() {
        String[] expected = {"Gasket", "Valve pump Hose", "pump", "pump Gasket", "Valve Hose", "Valve Hose Gasket"};
        ListModel list = parts();
        for (FilterOperatorType operator : FilterOperatorType.values()) {
            if (operator.ordinal() < expected.length) {
                list.filter(new FilterParameters(1, operator, 1, -1));
                assertEquals(operator.name(), expected[operator.ordinal()], column(list, 0));
            }
        }
        list.filter(new FilterParameters(1, FilterOperatorType.FilterOperatorBetween, 1, 2));
        assertEquals("Valve Gasket", column(list, 0));
        list.filter(new FilterParameters(2, FilterOperatorType.FilterOperatorContains, "a-0"));
        assertEquals("Valve Hose Gasket", column(list, 0));
        list.filter(null);
        assertEquals(4, list.rowCount());
    }

    @Test
    public void searchMatchesTextInAnyColumnWithoutCase() {
        ListModel list = parts();
        assertEquals(2, list.search("S"));
        assertEquals("Hose Gasket", column(list, 0));
        assertEquals(1, list.search("b-0"));
        assertEquals(4, list.search(""));
    }

    @Test
    public void theSelectionStaysWithItsRowAcrossFilteringAndSorting() {
        ListModel list = parts();
        list.select(2);
        list.filter(new FilterParameters(0, FilterOperatorType.FilterOperatorContains, "v"));
        assertEquals("Hidden by the filter", -1, list.selectedPosition());
        assertEquals("Hose", list.selectedValue(0));
        list.filter(null);
        list.sortBy(1);
        assertEquals(3, list.selectedPosition());
        list.select(-1);
        assertEquals(null, list.selectedValue(0));
    }
}
