/*
 * Supplies row views to a polidea tree view, one label per tree node, with text asked of the state
 * manager. A click on a label records that node in the inner SelectionManager, highlights the
 * label and tells the optional OnSelectListener. The selection read from the manager by
 * initSelection is kept as a dup() so restoreSelection can send it back, while applySelection
 * sends the current choice. initSelection should run before rows are bound, or no row shows as
 * selected.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TreeWidgetModelController;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;

public class TreeWidgetAdapter extends AbstractTreeViewAdapter<TreeNodeId> {

	/**
	 * Puts back the normal selector background, removing the selected highlight.
	 */
	public static void clear(TextView label) {
		label.setBackgroundResource(R.drawable.list_item_selector);
	}

    public interface OnSelectListener {
        public void onSelect(TreeNodeId id);
    }

	public static void select(TextView label) {
		label.setBackgroundResource(R.drawable.list_item_selected);
	}

	/**
	 * Passed to the base adapter: all rows share one layout.
	 */
	private static final int NUMOFVIEWTYPES = 1;

	final TreeAgentryStateManager _manager;
	final LayoutInflater _layoutInflater;
	OnSelectListener _selectListener;

	private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	static final String TAG = "TreeWidgetAdapter";

    /**
     * Tracks which node is chosen in this view and which label is currently highlighted. Only
     * apply and restoreSelection talk back to the manager.
     */
    class SelectionManager {
        // Keep track of the currently selected label and id, so I don't always have to ask
        // the state manager.  This is just for this UI.

        private TreeNodeId _currentSelection;
        private TextView _lastSelectedLabel;
        private TreeNodeId _originalSelection;

        public void apply() {
            if (_currentSelection != null)
                _manager.sendSelection(_currentSelection);
        }

		/**
		 * Views are reused for other nodes, so a tracked label that no longer shows the selected
		 * node stops being tracked and a later clearLast will not touch it.
		 */
		void clearLabel(TextView label) {
			clear(label);
			if (_lastSelectedLabel == label) {
				_lastSelectedLabel = null;
			}
		}

        /**
         * The current selection is cleared only when a label is tracked. If the selected node's
         * label was recycled, _currentSelection stays set.
         */
        void clearLast() {
            if (_lastSelectedLabel != null) {
				clear(_lastSelectedLabel);
                _lastSelectedLabel = null;
                _currentSelection = null;
            }
        }

		public void initSelection() {
			// The manager's selection at this moment becomes both the current choice and, through
			// dup(), the value that restoreSelection later sends back.
			_currentSelection = _manager.initSelection();
			if (_currentSelection == null) {
				_originalSelection = null;
			} else {
				_originalSelection = _currentSelection.dup();
			}
		}

        public boolean isSelected(TreeNodeId id) {
            return (_currentSelection != null) && _currentSelection.equals(id);
        }

        public void restoreSelection() {
            if (_originalSelection != null) {
                _manager.sendSelection(_originalSelection);
            }
        }

		void selectLabel(TextView label) {
			select(label);
			_lastSelectedLabel = label;
		}

		/**
		 * Clears the previous highlight first so that at most one label looks selected.
		 */
		public void setSelection(TextView label, TreeNodeId id) {
            clearLast();

			_lastSelectedLabel = label;
			_currentSelection = id;

			select(_lastSelectedLabel);
		}
	}

	SelectionManager _selectionManager = new SelectionManager();

	public TreeWidgetAdapter(Context context, TreeAgentryStateManager manager, TreeWidgetModelController widget, OnSelectListener onSelectListener) {
		super(context, manager, NUMOFVIEWTYPES);
		_manager = manager;
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_selectListener = onSelectListener;
	}

	public void applySelection() {
		_selectionManager.apply();
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the node id's long form rather than from the row position.
		return getTreeId(position).toLong();
	}

	@Override
	public View getNewChildView(TreeNodeInfo<TreeNodeId> treeNodeInfo) {
		LOGGER.i(TAG, "getNewChildView(" + treeNodeInfo.getId().toString() + ")");
		View item = _layoutInflater.inflate(R.layout.tree_widget_list_item, null);
		return updateView(item, treeNodeInfo);
	}

	public void initSelection() {
		_selectionManager.initSelection();
	}

	public void restoreSelection() {
		_selectionManager.restoreSelection();
	}

	@Override
	public View updateView(View view, TreeNodeInfo<TreeNodeId> treeNodeInfo) {
		LOGGER.i(TAG, "updateView(" + treeNodeInfo.toString() + ")");
		final TextView label = (TextView)view.findViewById(R.id.label);
		label.setText(_manager.requestDisplayString(treeNodeInfo.getId()));
        final TreeNodeId id = treeNodeInfo.getId();
        // The listener captures this bind's label and id, so a reused view always reports the node
        // it was last bound to.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectionManager.setSelection(label, id);

                if (_selectListener != null) {
                    _selectListener.onSelect(id);
                }
            }
        });

        // Check if we're selected.

        if (_selectionManager.isSelected(id)) {
            _selectionManager.selectLabel(label);

        } else {
			_selectionManager.clearLabel(label);
        }

		return view;
	}

}
