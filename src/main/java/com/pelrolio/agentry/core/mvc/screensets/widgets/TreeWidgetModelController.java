package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * Model of a tree widget. The tree is built from the rows of a list: level 0 groups the rows by
 * their first level string, level 1 by the second, and so on; the rows are the leaves.
 */
public interface TreeWidgetModelController extends ScanEnabledWidgetModelController {

    int getDisplayRowCount();

    int getLevelCount();

    String getDisplayStringForRowAndLevel(int row, int level);

    /**
     * @return the selected row, -1 when there is none.
     */
    int getSelectedPosition();

    ProcessInputReturn processInput(int row);

    ProcessInputReturn processInputSpecialValue();

    /**
     * Limits the rows to those matching the text; "" ends the search.
     * @return the number of matching rows.
     */
    int search(String text);

    boolean getUseDetailPane();

    int getDetailPaneHeight();

    String getDetailTextForRow(int row);
}
