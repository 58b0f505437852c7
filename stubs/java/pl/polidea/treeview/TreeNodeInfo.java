/*
 * Stand-in for the tree view of tree-view-list-android (package pl.polidea.treeview), which no
 * registry here serves. Only what the tree widget uses: a state manager that says which nodes
 * are visible, an adapter that indents rows by level and expands or collapses a node when its
 * +/- indicator is tapped, and the list view that shows them.
 */
package pl.polidea.treeview;

/** What a row needs to know about its node. */
public class TreeNodeInfo<T> {
    private final T _id;
    private final int _level;
    private final boolean _withChildren;
    private final boolean _expanded;

    public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
        _id = id;
        _level = level;
        _withChildren = withChildren;
        _expanded = expanded;
    }

    public T getId() {
        return _id;
    }

    public int getLevel() {
        return _level;
    }

    public boolean isWithChildren() {
        return _withChildren;
    }

    public boolean isExpanded() {
        return _expanded;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo[id=" + _id + ", level=" + _level + ", withChildren=" + _withChildren
                + ", expanded=" + _expanded + "]";
    }
}
