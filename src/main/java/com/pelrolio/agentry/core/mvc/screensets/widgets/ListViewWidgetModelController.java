package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * Model of a multi-column list with sortable, movable and resizable columns and an optional
 * detail pane. Columns are addressed by their initial position.
 */
public interface ListViewWidgetModelController extends ListWidgetModelController, ScanEnabledWidgetModelController {

    AgentryImage getDisplayImageForRowAndColumn(int row, int column);

    String getListScreenStyleJSONString();

    // Sorting
    boolean sortSupported();

    void sortList(int column);

    int currentSortColumnPosition();

    boolean isAscending();

    // Columns
    boolean canReorderColumns();

    /**
     * @return the saved column order (initial positions in display order), or null.
     */
    int[] loadColumnOrder();

    void saveColumnOrder(int[] order);

    /**
     * @return the saved width in pixels, or 0 when none was saved.
     */
    int loadColumnWidth(int column);

    void saveColumnWidth(int column, int width);

    int getDefaultWidthForColumn(int column);

    // Detail pane
    boolean getUseDetailPane();

    int getDetailPaneHeight();

    String getListDetailPaneStyleJSONString();

    // Scan filter
    boolean isListScanFiltered();

    String getScanFilterString();

    void clearScanFilter();

    // Double click (long press) action
    ActionEnableType getDoubleClickActionEnableType(int row);

    ActionResult executeDoubleClickAction();
}
