package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.TreeAgentryStateManager;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.TreeNodeId;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.TreeWidgetAdapter;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TreeWidgetModelController;

import pl.polidea.treeview.TreeViewList;

/**
 * User Interface for a Tree-Selection table.
 */

public class TreeWidgetPopupDialog extends Dialog implements View.OnClickListener
{

	/**
	 * Called just before the dialog dismisses itself on Done or Cancel. The special value button
	 * notifies neither method.
	 */
	public interface TreeWidgetListener
	{
		public void pressedOk();
		public void pressedCancel();
	}

    // The model view controller to retrieve data
	final TreeWidgetModelController _modelController;
    
    // The tree manager to control the dialogbox interactions
    TreeAgentryStateManager _treeManager;

    // The list view that will hold the rows of the tree.
    private TreeViewList _treeView; 

    // The text view for the header
    private TextView _headerTextView;

    // The adapter used to put values in the list.
	private TreeWidgetAdapter _treeAdapter;
		
	TreeWidgetListener _listener;

	
	// Done button
	Button _doneButton;
	// Cancel button
	Button _cancelButton;
	// Special Value button
	Button _special;
	
	// Space for external search items (searchLine)
    private LinearLayout _searchLine; 
    private ImageButton _searchButton;
    private EditText _searchText;
	
	// detail text
	TextView _detailText;
	boolean _useDetail;   // should we use a detailpane item?


	

	/**
	 * Constructor of the Tree Widget  with its modelcontroller
	 */
	public TreeWidgetPopupDialog(Context context, int theme, TreeWidgetModelController treemodelcontroller)
	{
		super(context, theme); 
		setContentView(R.layout.tree_widget_dialog);
		
		_modelController = treemodelcontroller;

	    // The tree manager controls the interaction with the tree data in the dialogbox 
	    _treeManager = new TreeAgentryStateManager(treemodelcontroller);
		
		// Create the underlying data adapter  
		_treeAdapter = new TreeWidgetAdapter(context, _treeManager, treemodelcontroller, 
				new TreeWidgetAdapter.OnSelectListener(){
		        	@Override
		        	public void onSelect(TreeNodeId selectedId) {
		        		// The adapter is built before the buttons are looked up, so a selection
		        		// during construction finds no Done button yet.
		        		if (_doneButton!=null){
		    				_doneButton.setEnabled(true);
		        		}
		    			updateDetailText(selectedId);
		        	}
		        });

		_treeAdapter.initSelection();
		
		setCancelable(true);

		_treeView = (TreeViewList) findViewById(R.id.mainTreeView);
		
		// Adapt the treeview to the underlying adapter
		_treeView.setAdapter(_treeAdapter);
		_treeView.setDivider(getContext().getResources().getDrawable(R.drawable.solid_listview_divider_drawable));
		_treeView.setDividerHeight(1);
		// get objects in the layout
		_headerTextView = (TextView)findViewById(R.id.header_text);
		_headerTextView.setText(_modelController.getCaption());
		
		
		_doneButton = (Button) findViewById(R.id.Done_button);
		String customText = _modelController.doneButtonText();
		if (customText != null)
		{
			_doneButton.setText(customText);
		}
		_cancelButton = (Button) findViewById(R.id.Cancel_button);
		customText = _modelController.cancelButtonText();
		if (customText != null)
		{	
			_cancelButton.setText(customText);
		}
		_doneButton.setOnClickListener(this);
		_cancelButton.setOnClickListener(this);
		
		_special = (Button) findViewById(R.id.tree_widget_special_button);
		if (_modelController.hasSpecialValue()){
			_special.setVisibility(View.VISIBLE);
			_special.setText(_modelController.getSpecialValueButtonLabel());
			_special.setOnClickListener(this);
		}
		
		_searchLine = (LinearLayout)findViewById(R.id.searchLine);		
		_searchButton = (ImageButton)findViewById(R.id.searchButton);		
		_searchText = (EditText)findViewById(R.id.searchText);		
		
		_detailText = (TextView) findViewById(R.id.tree_detail_text);
		_useDetail = _modelController.getUseDetailPane();
		if (_useDetail){
			_detailText.setVisibility(View.VISIBLE);
			_detailText.setHeight(_modelController.getDetailPaneHeight());
			// Shows the detail for the initial selection at once, before the user picks anything.
			TreeNodeId theId = _treeManager.initSelection();
			updateDetailText(theId);
		}
		else {
			_detailText.setVisibility(View.GONE);
		}
		
		// The search line always starts hidden, and createScanButton adds to it without showing
		// it.
		_searchLine.setVisibility(View.GONE);

		// Done starts disabled when nothing is selected, and onSelect enables it later.
		checkButtons();

	}
	
	/**
	 * Done is enabled only when the model reports a selected position other than -1.
	 */
	void checkButtons() {
		if (_doneButton!=null){
			_doneButton.setEnabled(_modelController.getSelectedPosition()!=-1);		
		}
	}
	/**
	 * Create a scan button, add it to the search line and return it
	 * @return the created scan button
	 */
	public ImageButton createScanButton() {
		// Only adds the button to the search line; the caller attaches the click handler.
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(R.drawable.barcode);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_searchLine.addView(button);
		return button;
	}
	
	
	public void notifyDataSetChanged(){
		_treeManager.notifyDataSetChanged();
	}
	
	/**
	 * Handles the on click of the done, cancel and special value buttons. 
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.Done_button)
		{
			// Apply the selection of the checkboxes to the underlying data
			// set.
			if (_treeAdapter != null)
			{
				// The selection is applied before the listener runs, so pressedOk sees the applied
				// state.
				_treeAdapter.applySelection();
			}
			if (_listener != null) _listener.pressedOk();
			dismiss();
		}
		else if (id == R.id.Cancel_button)
		{
			if (_treeAdapter != null)
			{
				// Cancel asks the adapter to restore the selection before the listener is told.
				_treeAdapter.restoreSelection();
			}
			if (_listener != null) _listener.pressedCancel();
			dismiss();
		}
		else if (id == R.id.tree_widget_special_button)
		{
				// The model handles the special value directly, with no listener callback and no
				// selection applied.
				_modelController.processInputSpecialValue();
				dismiss(); 
		}
	}

	public void setListener(TreeWidgetPopupDialog.TreeWidgetListener listener) {
		_listener = listener;
	}

	public void setSearchString(String s)
	{
		
		// Setting the text does not filter by itself. The model search runs explicitly, and then
		// the tree is refreshed.
		_searchText.setText(s);
		_modelController.search(s);
		notifyDataSetChanged();
	}


	void updateDetailText(TreeNodeId selection) {
		// Does nothing without a detail pane or a selection. The node is reset as a leaf before
		// its leaf is read for the row text.
		if (_useDetail && _treeManager!=null && selection!=null){
			_treeManager.resetAsLeaf(selection);
			_detailText.setText(_modelController.getDetailTextForRow(selection.getLeaf()));
		}
	}
		
	

}
