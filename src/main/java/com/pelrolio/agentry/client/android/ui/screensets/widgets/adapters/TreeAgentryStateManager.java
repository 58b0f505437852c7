package com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TreeWidgetModelController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * The tree state behind the tree widget's dialog. It builds the tree from the model's rows (see
 * TreeNodeId), in row order, and keeps which groups are expanded by their path, so expansion
 * survives a rebuild after a search. Selections go to the model as rows.
 */
public class TreeAgentryStateManager implements TreeStateManager<TreeNodeId> {
    private static final String TAG = "TreeAgentryStateManager";

    private final TreeWidgetModelController _modelController;
    private final DataSetObservable _observers = new DataSetObservable();
    private final Set<List<String>> _expanded = new HashSet<List<String>>();
    private List<Node> _roots;

    private static class Node {
        final TreeNodeId _id;
        final List<Node> _children = new ArrayList<Node>();

        Node(TreeNodeId id) {
            _id = id;
        }
    }

    public TreeAgentryStateManager(TreeWidgetModelController modelController) {
        _modelController = modelController;
    }

    private int levelCount() {
        return Math.max(1, _modelController.getLevelCount());
    }

    private String[] pathOf(int row, int depth) {
        String[] path = new String[depth + 1];
        for (int level = 0; level <= depth; level++) {
            String text = _modelController.getDisplayStringForRowAndLevel(row, level);
            path[level] = text == null ? "" : text;
        }
        return path;
    }

    private List<Node> roots() {
        if (_roots == null) {
            _roots = new ArrayList<Node>();
            int levels = levelCount();
            int rows = _modelController.getDisplayRowCount();
            for (int row = 0; row < rows; row++) {
                List<Node> siblings = _roots;
                for (int depth = 0; depth < levels; depth++) {
                    boolean leaf = depth == levels - 1;
                    String[] path = pathOf(row, depth);
                    Node node = null;
                    if (!leaf) {
                        for (Node sibling : siblings) {
                            if (Arrays.equals(sibling._id.getPath(), path)) {
                                node = sibling;
                                break;
                            }
                        }
                    }
                    if (node == null) {
                        node = new Node(new TreeNodeId(path, row, leaf));
                        siblings.add(node);
                    }
                    siblings = node._children;
                }
            }
        }
        return _roots;
    }

    private Node find(List<Node> nodes, TreeNodeId id) {
        for (Node node : nodes) {
            if (node._id.equals(id)) {
                return node;
            }
            if (id.getLevel() > node._id.getLevel()) {
                Node found = find(node._children, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public List<TreeNodeId> getVisibleList() {
        List<TreeNodeId> visible = new ArrayList<TreeNodeId>();
        addVisible(roots(), visible);
        return visible;
    }

    private void addVisible(List<Node> nodes, List<TreeNodeId> visible) {
        for (Node node : nodes) {
            visible.add(node._id);
            if (_expanded.contains(Arrays.asList(node._id.getPath()))) {
                addVisible(node._children, visible);
            }
        }
    }

    @Override
    public TreeNodeInfo<TreeNodeId> getNodeInfo(TreeNodeId id) {
        return new TreeNodeInfo<TreeNodeId>(id, id.getLevel(), !id.isLeaf(),
                _expanded.contains(Arrays.asList(id.getPath())));
    }

    @Override
    public void expandDirectChildren(TreeNodeId id) {
        if (!id.isLeaf() && _expanded.add(Arrays.asList(id.getPath()))) {
            _observers.notifyChanged();
        }
    }

    @Override
    public void collapseChildren(TreeNodeId id) {
        if (_expanded.remove(Arrays.asList(id.getPath()))) {
            _observers.notifyChanged();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        _observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        _observers.unregisterObserver(observer);
    }

    /**
     * @return the leaf of the model's selected row, with its groups expanded so it shows; null
     * when nothing is selected
     */
    public TreeNodeId initSelection() {
        int row = _modelController.getSelectedPosition();
        if (row < 0 || row >= _modelController.getDisplayRowCount()) {
            return null;
        }
        String[] path = pathOf(row, levelCount() - 1);
        for (int depth = 0; depth < path.length - 1; depth++) {
            _expanded.add(Arrays.asList(Arrays.copyOf(path, depth + 1)));
        }
        return new TreeNodeId(path, row, true);
    }

    /**
     * Gives the model the selected row. Only leaves are rows; a group is not sent. A search
     * renumbers the rows, so the leaf is looked up again by its path; one the search hides is
     * not sent.
     */
    public void sendSelection(TreeNodeId id) {
        if (id == null || !id.isLeaf()) {
            AgentryAndroidClient.LOGGER.w(TAG, "Only a leaf can be selected: " + id);
            return;
        }
        Node node = find(roots(), id);
        if (node == null) {
            node = findByPath(roots(), id.getPath());
        }
        if (node == null) {
            AgentryAndroidClient.LOGGER.w(TAG, "Not in the tree: " + id);
            return;
        }
        _modelController.processInput(node._id.getLeaf());
    }

    public String requestDisplayString(TreeNodeId id) {
        String text = _modelController.getDisplayStringForRowAndLevel(id.getLeaf(), id.getLevel());
        return text == null ? "" : text;
    }

    /** Rebuilds the tree from the model (after a search, say) and refreshes the list. */
    public void notifyDataSetChanged() {
        _roots = null;
        _observers.notifyChanged();
    }

    /**
     * Points the node at its current model row: the row of the leaf with the same path, or the
     * first row of the group. The node is unchanged when no such row exists any more.
     */
    public void resetAsLeaf(TreeNodeId id) {
        Node node = find(roots(), id);
        if (node == null && id.isLeaf()) {
            // The row may have moved: take the first leaf with the same path.
            node = findByPath(roots(), id.getPath());
        }
        if (node == null) {
            return;
        }
        while (!node._id.isLeaf() && !node._children.isEmpty()) {
            node = node._children.get(0);
        }
        id.setLeaf(node._id.getLeaf());
    }

    private Node findByPath(List<Node> nodes, String[] path) {
        for (Node node : nodes) {
            String[] nodePath = node._id.getPath();
            if (Arrays.equals(nodePath, Arrays.copyOf(path, nodePath.length))) {
                if (nodePath.length == path.length) {
                    return node;
                }
                return findByPath(node._children, path);
            }
        }
        return null;
    }
}
