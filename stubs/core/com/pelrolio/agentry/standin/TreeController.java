package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.TreeWidget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TreeWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in core's model controller of a tree widget (the first commit has no interop class for
 * one): each leaf of the definition's nested nodes is a row whose level strings are the texts on
 * the path to it. It keeps the chosen row, also while a search (the text at any level) limits the
 * rows, and shows a changed choice as the core does. The view is built before this constructor's
 * body runs and already asks for rows, so the rows are made on first use (fields without
 * initializers keep what was set during the super call).
 */
public class TreeController extends WidgetInterop<WidgetView> implements TreeWidgetModelController {
    private static final int DETAIL_PANE_HEIGHT = 100;

    private Definition.Widget _definition;
    private List<String[]> _rows;
    private List<String> _details;
    /** The rows shown, as indices of _rows: all, or those a search found. */
    private List<Integer> _shown;
    /** The chosen row, an index of _rows; -1 none. */
    private int _selected;
    private boolean _special;
    private int _levels;

    TreeController(ScreenController screen) {
        super(screen, TreeWidget.class);
        definition();
    }

    /** Makes the rows from the definition on first use; the definition's value names the chosen leaf. */
    private Definition.Widget definition() {
        if (_definition == null) {
            _definition = WidgetModel.creating.definition;
            _rows = new ArrayList<String[]>();
            _details = new ArrayList<String>();
            _selected = -1;
            addLeaves(_definition.nodes, new ArrayList<String>());
            search("");
        }
        return _definition;
    }

    private void addLeaves(List<Definition.TreeNode> nodes, List<String> path) {
        for (Definition.TreeNode node : nodes) {
            List<String> nodePath = new ArrayList<String>(path);
            nodePath.add(node.text);
            if (node.children.isEmpty()) {
                if (node.text.equals(_definition.value)) {
                    _selected = _rows.size();
                }
                _rows.add(nodePath.toArray(new String[0]));
                _details.add(node.detail == null ? "" : node.detail);
                _levels = Math.max(_levels, nodePath.size());
            } else {
                addLeaves(node.children, nodePath);
            }
        }
    }

    @Override
    public int search(String text) {
        definition();
        String wanted = text == null ? "" : text.toLowerCase(Locale.ROOT);
        _shown = new ArrayList<Integer>();
        for (int row = 0; row < _rows.size(); row++) {
            for (String level : _rows.get(row)) {
                if (level.toLowerCase(Locale.ROOT).contains(wanted)) {
                    _shown.add(row);
                    break;
                }
            }
        }
        return _shown.size();
    }

    @Override public int getDisplayRowCount() { definition(); return _shown.size(); }
    @Override public int getLevelCount() { definition(); return _levels; }

    @Override
    public String getDisplayStringForRowAndLevel(int row, int level) {
        String[] path = _rows.get(_shown.get(row));
        return level < path.length ? path[level] : null;
    }

    @Override public int getSelectedPosition() { definition(); return _shown.indexOf(_selected); }

    @Override
    public ProcessInputReturn processInput(int row) {
        if (row < 0 || row >= _shown.size()) {
            return new ProcessInputReturn(false, false, false);
        }
        return chosen(_shown.get(row), false);
    }

    @Override
    public ProcessInputReturn processInputSpecialValue() {
        return chosen(-1, true);
    }

    /** As the core does, a changed value is shown again. */
    private ProcessInputReturn chosen(int row, boolean special) {
        boolean changed = row != _selected || special != _special;
        _selected = row;
        _special = special;
        if (changed) {
            update();
        }
        return new ProcessInputReturn(true, changed, false);
    }

    /** The chosen leaf's text, or the special value. */
    @Override
    public String getDisplayText() {
        definition();
        if (_special) {
            return _definition.specialValue;
        }
        return _selected < 0 ? "" : _rows.get(_selected)[_rows.get(_selected).length - 1];
    }

    @Override public String getPlaceholderText() { return "(none)"; }
    @Override public boolean isSpecialValue() { return _special; }
    @Override public boolean getUseDetailPane() { return definition().detailPane; }
    @Override public int getDetailPaneHeight() { return DETAIL_PANE_HEIGHT; }
    @Override public String getDetailTextForRow(int row) { return _details.get(_shown.get(row)); }
}
