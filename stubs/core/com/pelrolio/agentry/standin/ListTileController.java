package com.pelrolio.agentry.standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListTileWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TextDisplayWidget;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ListTileDetailScreenInterop;
import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenInterop;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListControlSectionPosition;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListTileWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.StandInWidgets;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in core's model controller of a list tile: each row is a tile screen showing the
 * row's values, searched and sorted by its {@link ListModel}; a tap runs the definition's
 * single-click action. The definition may group the rows into sections (sectionColumn, with the
 * index bar: sectionIndex) and let rows be added and edited in inline tiles (inlineAdd, inlineEdit);
 * it has no add or edit actions.
 */
public class ListTileController extends ListController implements ListTileWidgetModelController {
    /** The screen the list is on: its tiles' fields take their values from it. */
    private final ScreenController _owner;

    ListTileController(ScreenController screen) {
        super(screen, ListTileWidget.class);
        _owner = screen;
    }

    /** A tile screen with one text display: the values of the row it shows, which the list may change. */
    private final class Tile extends ListTileDetailScreenInterop {
        private final Definition.Widget _field = new Definition.Widget();
        private final WidgetInterop<?> _text;

        Tile(ScreenSetView screenSet, int row) {
            super(screenSet);
            retarget(row);
            WidgetModel.creating = new WidgetModel(_owner, _field, 1);
            try {
                _text = new DisplayWidgetController(this, TextDisplayWidget.class);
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

    /**
     * An inline add tile (row -1) or edit tile: a text edit a column, holding the row's values; Save
     * writes them into the list, which follows, Cancel drops them.
     */
    private final class InlineTile extends ListTransactionTileDetailScreenInterop
            implements ShadowListTransactionTileDetailScreenInterop.Transaction {
        private final int _row;
        private final List<WidgetModel> _fields = new ArrayList<WidgetModel>();

        InlineTile(ScreenSetView screenSet, int row) {
            super(screenSet);
            _row = row;
            int width = AgentryAndroidClient.getInstance().getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < getDisplayColumnCount(); i++) {
                Definition.Widget field = new Definition.Widget();
                field.label = getDisplayLabelForColumn(i);
                field.value = row < 0 ? "" : model().value(row, i);
                _fields.add(WidgetModel.creating = new WidgetModel(_owner, field, i + 1));
                WidgetInterop<?> text;
                try {
                    text = StandInWidgets.textEdit(this);
                } finally {
                    WidgetModel.creating = null;
                }
                text.initialize();
                text.updateLayout(0, i * getMinimumLayoutRowHeight(), width, getMinimumLayoutRowHeight());
                text.update();
            }
            screenElementCreationComplete();
        }

        @Override
        public boolean finish() {
            List<String> values = new ArrayList<String>();
            for (WidgetModel field : _fields) {
                values.add(field.value());
            }
            if (_row < 0) {
                int position = model().add(values);
                view().itemAdded(position, getDisplayRowCount(), position, false);
            } else {
                int position = model().change(_row, values);
                view().itemChanged(position, getDisplayRowCount(), position);
            }
            return true;
        }

        /** The typed values go with the tile. */
        @Override
        public void cancel() {
        }
    }

    private ScreenSetView screenSet() {
        Context activity = ((View) _widget).getContext();
        while (!(activity instanceof ScreenSetView)) {
            activity = ((ContextWrapper) activity).getBaseContext();
        }
        return (ScreenSetView) activity;
    }

    private DetailScreenView tile(int row) {
        return new Tile(screenSet(), row).getUI();
    }

    @Override public DetailScreenView createDisplayTile(int row) { return tile(row); }
    @Override public DetailScreenView createSelectedTile(int row) { return tile(row); }
    @Override public DetailScreenView createSearchTile(int row) { return tile(row); }

    @Override public DetailScreenView createEditTile(int row) { return new InlineTile(screenSet(), row).getUI(); }
    @Override public DetailScreenView createAddTile() { return new InlineTile(screenSet(), -1).getUI(); }

    /** The tiles keep no state here: nothing to drop. */
    @Override public void dropAllNonTransactionTiles() { }

    @Override public boolean hasSingleClickAction() { return model().data().singleClickAction != null; }
    @Override public boolean hasAddAction() { return false; }
    @Override public boolean hasInlineAddTile() { return model().data().inlineAdd; }
    @Override public boolean hasEditAction() { return false; }
    @Override public boolean hasInlineEditTile() { return model().data().inlineEdit; }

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

    @Override public boolean listSectionsEnabled() { return model().data().sectionColumn >= 0; }
    @Override public boolean listSectionIndexEnabled() { return model().data().sectionIndex; }
    @Override public int displaySectionCount() { return model().sections().size(); }
    @Override public String displayLabelForSection(int section) { return model().sections().get(section); }

    @Override
    public int absoluteRowForSectionRow(ListControlSectionPosition position) {
        return model().sectionStart(position.getSection()) + position.getRow();
    }

    @Override public int sectionForAbsoluteRow(int row) { return model().sectionOf(row); }
}
