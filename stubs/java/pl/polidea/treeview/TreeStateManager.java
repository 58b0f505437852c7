/*
 * Stand-in for the tree view of tree-view-list-android (package pl.polidea.treeview), which no
 * registry here serves. Only what the tree widget uses: a state manager that says which nodes
 * are visible, an adapter that indents rows by level and expands or collapses a node when its
 * +/- indicator is tapped, and the list view that shows them.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/** Holds a tree's structure and which of its nodes are expanded. */
public interface TreeStateManager<T> {
    /** @return the nodes shown, in display order: roots and the children of expanded nodes */
    List<T> getVisibleList();

    TreeNodeInfo<T> getNodeInfo(T id);

    void expandDirectChildren(T id);

    void collapseChildren(T id);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
