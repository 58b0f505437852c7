package com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrolio.agentry.core.mvc.screensets.widgets.TreeWidgetModelController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeAgentryStateManagerTest {
    /** Rows: (Europe, Berlin), (Europe, Paris), (Asia, Tokyo); row 2 selected. */
    private String[][] _rows = { { "Europe", "Berlin" }, { "Europe", "Paris" }, { "Asia", "Tokyo" } };
    private final List<Integer> _processed = new ArrayList<Integer>();
    private int _selected = 2;

    private TreeWidgetModelController model() {
        return (TreeWidgetModelController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { TreeWidgetModelController.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDisplayRowCount": return _rows.length;
                        case "getLevelCount": return 2;
                        case "getDisplayStringForRowAndLevel": return _rows[(Integer) args[0]][(Integer) args[1]];
                        case "getSelectedPosition": return _selected;
                        case "processInput": _processed.add((Integer) args[0]); return null;
                        default: return null;
                    }
                });
    }

    @Test
    public void groupsRowsAndShowsChildrenOfExpandedGroupsOnly() {
        TreeAgentryStateManager manager = new TreeAgentryStateManager(model());
        List<TreeNodeId> visible = manager.getVisibleList();
        assertEquals(2, visible.size());
        assertEquals("Europe", manager.requestDisplayString(visible.get(0)));

        manager.expandDirectChildren(visible.get(0));
        visible = manager.getVisibleList();
        assertEquals(4, visible.size());
        assertEquals("Paris", manager.requestDisplayString(visible.get(2)));
        manager.sendSelection(visible.get(2));
        manager.sendSelection(visible.get(0));
        assertEquals(1, _processed.size());
        assertEquals(1, (int) _processed.get(0));
    }

    @Test
    public void initSelectionExpandsTheSelectedRowsGroup() {
        TreeAgentryStateManager manager = new TreeAgentryStateManager(model());
        TreeNodeId selected = manager.initSelection();
        assertEquals(2, selected.getLeaf());
        assertEquals(3, manager.getVisibleList().size());
        assertEquals(selected, manager.getVisibleList().get(2));

        _selected = -1;
        assertNull(new TreeAgentryStateManager(model()).initSelection());
    }

    @Test
    public void aLeafChosenBeforeASearchIsSentAsItsNewRowAndNotAtAllWhenHidden() {
        TreeAgentryStateManager manager = new TreeAgentryStateManager(model());
        manager.expandDirectChildren(manager.getVisibleList().get(0));
        TreeNodeId paris = manager.getVisibleList().get(2);
        _rows = new String[][] { { "Europe", "Paris" } };
        manager.notifyDataSetChanged();
        manager.sendSelection(paris);
        _rows = new String[][] { { "Asia", "Tokyo" } };
        manager.notifyDataSetChanged();
        manager.sendSelection(paris);
        assertEquals(1, _processed.size());
        assertEquals(0, (int) _processed.get(0));
    }
}
