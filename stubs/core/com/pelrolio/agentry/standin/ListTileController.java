package com.pelrolio.agentry.standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListTileWidget;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ListTileDetailScreenInterop;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListControlSectionPosition;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListTileWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.StandInWidgets;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;

/**
 * The stand-in core's model controller of a list tile: each row is a tile screen showing the
 * row's values, searched and sorted by its {@link ListModel}; a tap runs the definition's
 * single-click action. The definition format has no add or edit actions, inline tiles or sections.
 */
public class ListTileController extends ListController implements ListTileWidgetModelController {
    /** The screen the list is on: its tiles' fields take their values from it. */
    private final ScreenController _owner;

    ListTileController(ScreenController screen) {
        super(screen, ListTileWidget.class);
        _owner = screen;
    }

    /** A tile screen with one field: the values of the row it shows, which the list may change. */
    private final class Tile extends ListTileDetailScreenInterop {
        private final Definition.Widget _field = new Definition.Widget();
        private final WidgetInterop<?> _text;

        Tile(ScreenSetView screenSet, int row) {
            super(screenSet);
            retarget(row);
            WidgetModel.creating = new WidgetModel(_owner, _field, 1);
            try {
                _text = StandInWidgets.textEdit(this);
            } finally {
                WidgetModel.creating = null;
            }
            _text.initialize();
            _text.updateLayout(0, 0, AgentryAndroidClient.getInstance().getResources().getDisplayMetrics().widthPixels,
                    getMinimumLayoutRowHeight());
            _text.update();
            screenElementCreationComplete();
        }

        private void retarget(int row) {
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < getDisplayColumnCount(); i++) {
                values.append(i == 0 ? "" : "  ").append(model().value(row, i));
            }
            _field.value = values.toString();
        }

        @Override
        public void retargetToRow(long row) {
            retarget((int) row);
            _text.update();
        }
    }

    private DetailScreenView tile(int row) {
        Context activity = ((View) _widget).getContext();
        while (!(activity instanceof ScreenSetView)) {
            activity = ((ContextWrapper) activity).getBaseContext();
        }
        return new Tile((ScreenSetView) activity, row).getUI();
    }

    @Override public DetailScreenView createDisplayTile(int row) { return tile(row); }
    @Override public DetailScreenView createSelectedTile(int row) { return tile(row); }
    @Override public DetailScreenView createSearchTile(int row) { return tile(row); }

    /** Not asked for: the definition has no inline tiles (hasInlineEditTile, hasInlineAddTile). */
    @Override public DetailScreenView createEditTile(int row) { return null; }
    @Override public DetailScreenView createAddTile() { return null; }

    /** The tiles keep no state here: nothing to drop. */
    @Override public void dropAllNonTransactionTiles() { }

    @Override public boolean hasSingleClickAction() { return model().data().singleClickAction != null; }
    @Override public boolean hasAddAction() { return false; }
    @Override public boolean hasInlineAddTile() { return false; }
    @Override public boolean hasEditAction() { return false; }
    @Override public boolean hasInlineEditTile() { return false; }

    @Override
    public ActionEnableType getSingleClickActionEnableType(int row) {
        return hasSingleClickAction() ? ActionEnableType.ActionEnable : ActionEnableType.ActionNoOperation;
    }

    @Override
    public ActionResult executeSingleClickAction() {
        return Actions.run(model().data().singleClickAction) ? ActionResult.Action_Complete : ActionResult.Action_Error;
    }

    @Override public ActionResult executeAddAction() { return ActionResult.Action_Error; }
    @Override public ActionResult executeInlineAddTileAsAction() { return ActionResult.Action_Error; }
    @Override public ActionResult executeEditAction() { return ActionResult.Action_Error; }
    @Override public ActionResult executeInlineEditTileAsAction() { return ActionResult.Action_Error; }
    @Override public boolean searchSupported() { return true; }
    @Override public String getSearchFieldHintText() { return "Search"; }
    @Override public int search(String text) { return model().search(text); }

    /** Selects a row of the search's results; the search ends, so the row takes its place in the list again. */
    @Override
    public void selectPropertyFromSearchResults(int row) {
        processInput(row);
        model().search("");
    }

    @Override public boolean listSectionsEnabled() { return false; }
    @Override public boolean listSectionIndexEnabled() { return false; }
    @Override public int displaySectionCount() { return 1; }
    @Override public String displayLabelForSection(int section) { return ""; }
    @Override public int absoluteRowForSectionRow(ListControlSectionPosition position) { return position.getRow(); }
    @Override public int sectionForAbsoluteRow(int row) { return 0; }
}
