/*
 * Stand-in for the tree view of tree-view-list-android (package pl.polidea.treeview), which no
 * registry here serves. Only what the tree widget uses: a state manager that says which nodes
 * are visible, an adapter that indents rows by level and expands or collapses a node when its
 * +/- indicator is tapped, and the list view that shows them.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list that shows a tree through an AbstractTreeViewAdapter. */
public class TreeViewList extends ListView {
    public TreeViewList(Context context) {
        super(context);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
