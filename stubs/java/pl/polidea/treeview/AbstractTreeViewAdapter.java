/*
 * Stand-in for the tree view of tree-view-list-android (package pl.polidea.treeview), which no
 * registry here serves. Only what the tree widget uses: a state manager that says which nodes
 * are visible, an adapter that indents rows by level and expands or collapses a node when its
 * +/- indicator is tapped, and the list view that shows them.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adapter over a TreeStateManager. Each row is the subclass's view for the node, indented by the
 * node's level, after an indicator that shows + (collapsed) or - (expanded) for nodes with
 * children; tapping the indicator expands or collapses the node.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private static final int INDENT_DP = 16;

    private final Context _context;
    private final TreeStateManager<T> _treeStateManager;

    /** numberOfLevels is accepted for compatibility; rows are indented for any depth. */
    public AbstractTreeViewAdapter(Context context, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        _context = context;
        _treeStateManager = treeStateManager;
        _treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public TreeStateManager<T> getManager() {
        return _treeStateManager;
    }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    @Override
    public int getCount() {
        return _treeStateManager.getVisibleList().size();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    public T getTreeId(int position) {
        return _treeStateManager.getVisibleList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /** Expands a collapsed node with children, or collapses an expanded one. */
    public void handleItemClick(T id) {
        TreeNodeInfo<T> info = _treeStateManager.getNodeInfo(id);
        if (!info.isWithChildren()) {
            return;
        }
        if (info.isExpanded()) {
            _treeStateManager.collapseChildren(id);
        } else {
            _treeStateManager.expandDirectChildren(id);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T id = getTreeId(position);
        TreeNodeInfo<T> info = _treeStateManager.getNodeInfo(id);
        LinearLayout row;
        TextView indicator;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof TextView) {
            row = (LinearLayout) convertView;
            indicator = (TextView) row.getTag();
            updateView(row.getChildAt(1), info);
        } else {
            row = new LinearLayout(_context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            indicator = new TextView(_context);
            indicator.setGravity(Gravity.CENTER);
            indicator.setMinWidth(dp(32));
            row.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            row.addView(getNewChildView(info), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.setTag(indicator);
        }
        row.setPadding(dp(INDENT_DP) * info.getLevel(), 0, 0, 0);
        indicator.setText(info.isWithChildren() ? (info.isExpanded() ? "-" : "+") : "");
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(id);
            }
        });
        return row;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, _context.getResources().getDisplayMetrics());
    }
}
