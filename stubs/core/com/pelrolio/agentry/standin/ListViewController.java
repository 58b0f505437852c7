package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListViewWidget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListViewWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetView;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * The stand-in core's model controller of a list view: sortable, movable and resizable columns,
 * whose order and widths it keeps, a detail pane, and the definition's double-click action.
 */
public class ListViewController extends ListController implements ListViewWidgetModelController {
    ListViewController(ScreenController screen) {
        super(screen, ListViewWidget.class);
    }

    @Override public AgentryImage getDisplayImageForRowAndColumn(int row, int column) { return null; }
    @Override public String getListScreenStyleJSONString() { return null; }
    @Override public boolean sortSupported() { return true; }

    @Override
    public void sortList(int column) {
        model().sortBy(column);
        ((ListWidgetView) _widget).itemsSortChanged(model().sortColumn(), model().ascending());
    }

    @Override public int currentSortColumnPosition() { return model().sortColumn(); }
    @Override public boolean isAscending() { return model().ascending(); }
    @Override public boolean canReorderColumns() { return true; }
    @Override public int[] loadColumnOrder() { return model().columnOrder; }
    @Override public void saveColumnOrder(int[] order) { model().columnOrder = order; }

    @Override public boolean getUseDetailPane() { return true; }
    @Override public int getDetailPaneHeight() { return 3 * 48; }
    @Override public String getListDetailPaneStyleJSONString() { return null; }

    @Override
    public ActionEnableType getDoubleClickActionEnableType(int row) {
        return model().data().doubleClickAction != null ? ActionEnableType.ActionEnable : ActionEnableType.ActionNoOperation;
    }

    @Override
    public ActionResult executeDoubleClickAction() {
        return Actions.run(model().data().doubleClickAction) ? ActionResult.Action_Complete : ActionResult.Action_Error;
    }
}
