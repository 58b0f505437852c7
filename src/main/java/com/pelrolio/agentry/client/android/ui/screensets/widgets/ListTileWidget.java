/*
 * Shows a model's rows as a scrolling list of tile screens, with a toolbar for add, barcode scan,
 * search, filter and sort. The inner adapter hands each row to a TileHolder, which builds or
 * reuses a normal, selected, inline edit or search tile. Which one depends on shared widget state:
 * the selected position, the edit and add mode flags, and whether a search string is active. Model
 * callbacks such as allItemsChanged and itemAdded reset each visible holder's cached row and
 * notify the adapter, so rows are rebuilt. Inline add and edit tiles open a transaction on the
 * screen activity, and their save and cancel buttons end the mode. Taps select a row and may run
 * the single-click action, while long presses start an edit or offer a choice of actions.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageDrawable;
import com.pelrolio.agentry.client.android.ui.screensets.ListTileDetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.ListTransactionTileDetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ButtonImage;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ListViewAcceleratorTool;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ListViewOfConstantHeightRows;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.TaskManager;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListControlSectionPosition;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListTileWidgetModelController;

import java.util.ArrayList;

public class ListTileWidget extends ListWidget<ListTileWidgetModelController> implements ResultCallback{
	/**
	 * Shared by every instance; each new widget takes the next value as its _id, which appears
	 * only in the debug tag.
	 */
	private static int _idCounter = 0;
	final static AGLogger LOGGER = AgentryAndroidClient.LOGGER;
	private int _id = _idCounter++;
	/**
	 * Field initializers run in textual order, so _id is already assigned when debugGetTag reads
	 * it. The tag is fixed at construction and does not follow later caption changes.
	 */
	final String _tag = debugGetTag();
	final String _tag2 = "ListTileWidget";

	/**
	 * Adapter row index of the selected row, or -1 for none. getItemViewType and
	 * isSelectedPosition compare rows against it. setSelectedRow, update and searchApply change
	 * it.
	 */
	int _selectedPosition = -1;
	/**
	 * Holds the selection saved before a search or an inline add cleared _selectedPosition. It is
	 * restored when the search is closed or the add tile is saved.
	 */
	private int _prevSelectedPosition = -1;
	
	ImageView _addButton;
	ImageButton _barcodeScan;
	ImageButton _clearBarcodeScan;
	LinearLayout _scanLine;
	TextView _scannerFilterText;

	ListTransactionTileDetailScreen _addTile;
	ListViewAcceleratorTool _list;
	private TextView _searchCountField;
	
	LinearLayout _searchLine;
	MyCustomAdapter _adapter;
	
	boolean _visible;
	boolean _inEditmode = false;
	boolean _inAddmode = false;
	/**
	 * These capability flags are read once at construction. Toolbar setup and all click handling
	 * branch on these cached values, not on the model's current answers.
	 */
	final boolean _singleClickActionSet = _modelController.hasSingleClickAction();
	final boolean _hasAddAction = _modelController.hasAddAction();
	final boolean _hasInlineAddTile = _modelController.hasInlineAddTile();
	final boolean _hasEditAction = _modelController.hasEditAction();
	final boolean _hasInlineEditTile = _modelController.hasInlineEditTile();
	final boolean _searchSupported = _modelController.searchSupported();
	/**
	 * The one inline edit tile shared by all holders. TileHolder.createEditTile reuses it instead
	 * of building a second tile, and it is cleared when the edit is saved, cancelled or left by a
	 * tap.
	 */
	ListTransactionTileDetailScreen _editTile = null;
	
	
	TaskManager _taskManager;
	CheckBox _searchButton;
	EditText _searchField;
	int _searchCount;
	String _searchString;
	/**
	 * Set only for the duration of executeSingleClickAction. While it is set, taps, long presses
	 * and nested single-click requests return without doing anything.
	 */
	boolean _singleClickActionExecuting;
	/**
	 * Written by the list's touch listener. scheduleEnsureVisible keeps postponing its scroll
	 * while this is true, so the list never jumps under a finger.
	 */
	boolean _isTouching;
	/**
	 * One-shot request: the first holder that builds the selected row clears it and schedules an
	 * ensure-visible scroll.
	 */
	boolean _ensureSelectedItemVisible;
	boolean _showSectionTitles;
	private StyleInfo _headerStyleInfo;
	private LinearLayout _listHeader;
	private TextView _listHeaderText;
	
	/**
	 * Scan result parsed in onActivityResult. The runnable posted by onResume hands it to the
	 * model and then resets it to null, so each scan is delivered once.
	 */
	String _barcodeScanString;
	
	public ListTileWidget(ListTileWidgetModelController modelController){
		super(modelController);
	}
	
	/**
	 * Walks the view tree depth first and appends the text of every TextView, prefixed by its path
	 * of child indices. For example, a group whose second child is a TextView showing "Hi" yields
	 * "1:Hi" plus a newline. Children that produce no text add nothing. When logging is off it
	 * returns "" at once, so callers in getView pay no tree walk.
	 */
	static String debugGetViewString(String header, View view) {
		if (LOGGER.logs()) {
			StringBuffer result = new StringBuffer();
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup)view;
				for (int i = 0; i < group.getChildCount(); i++) {
					View child = group.getChildAt(i);
					String str = debugGetViewString(header + Integer.toString(i) + ":", child);
					if (str.length() > 0) {
						result.append(str);
						result.append("\n");
					}
				}
			} else if (view instanceof TextView) {
				TextView text = (TextView)view;
				result.append(header);
				result.append(text.getText().toString());
			}
			return result.toString();
		} else {
			return "";
		}
	}
	
	static String debugGetViewString(View view) {
		return debugGetViewString("", view);
	}

	
	/**
	 * True when either a configured add action or an inline add tile exists. createToolbar creates
	 * the add button only in that case.
	 */
	protected boolean addSupported(){
		return (_hasAddAction || _hasInlineAddTile);
	}
	
	@Override
	public void allItemsChanged() {
		LOGGER.i(_tag, "ListTileWidget.allItemsChanged()");
		// Once the screen set activity reports it is ending, no views are touched. The same guard
		// opens itemAdded, itemChanged, itemRemoved and update.
		if (getScreenSetActivity().isActivityEnding()) {
			return;
		}
		
		// A scan filter takes over from search: the search button is disabled and the scan line
		// shows the filter text. In both branches the search line is hidden, so an open search box
		// closes on every full refresh.
		if (_modelController.isListScanFiltered()) {
			if(_searchButton!=null)_searchButton.setEnabled(false);
			_searchLine.setVisibility(View.GONE);
			_scanLine.setVisibility(View.VISIBLE);
			_scannerFilterText.setText(_modelController.getScanFilterString());
		}
		else {	
			if(_searchButton!=null)_searchButton.setEnabled(true);
			_scanLine.setVisibility(View.GONE);
			_searchLine.setVisibility(View.GONE);
		}
		
		super.allItemsChanged();
		
		// Resetting every visible holder's cached row to -1 makes the next setToPosition take its
		// row-changed path, so each visible tile is rebuilt from the new data instead of
		// retargeted.
		clearPositions();
		// The filter and sort buttons are looked up again when createToolbar did not obtain them.
		// Otherwise only the filter button visibility is refreshed.
		if (_addFilterButton==null || _removeFilterButton==null)
		{
			setUpFilterButtons((ImageButton) getContentView().findViewById(R.id.list_tile_add_filter_button), (ImageButton) getContentView().findViewById(R.id.list_tile_remove_filter_button));
		}
		if (_sortListButton==null)
		{
			setUpListSortButtons((ImageButton) getContentView().findViewById(R.id.list_tile_sort_button));
		}
		else
		{
			updateFilterButtonVisibility();
		}
		_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void itemsSortChanged(int column, boolean ascending)
	{
		// A sort change only needs the rows redrawn. The adapter's notifyDataSetChanged also drops
		// the cached section titles, whose order may have changed.
		_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Setting the same adapter again makes the list discard its row views, so the former edit row
	 * is rebuilt as a selected tile. The list is then scrolled back to the selection and the add
	 * button is re-enabled.
	 */
	public void cancelInlineEditTile() {
		_inEditmode = false;
		_editTile = null;
		_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		_list.setAdapter(_adapter);
		_list.setSelection(_selectedPosition);
		if (_addButton != null) {
			_addButton.setEnabled(true);
		}
	}
	
	/**
	 * Section titles appear only when the model enables sections and no search is active, because
	 * search results are a flat list. The fast-scroll index additionally needs the model's index
	 * flag.
	 */
	void checkIfSectionsAvailable() { 
		_showSectionTitles = _modelController.listSectionsEnabled() && !searchActive();
		_list.setFastScrollIndexBarEnabled(_showSectionTitles && _modelController.listSectionIndexEnabled());
	}

	/**
	 * Only current children of the list are visited, and the holder is read from each child's tag.
	 * getView puts the holder on the section-title wrapper as well, so both layouts are reached.
	 */
	void clearPositions() {
		for (int i = 0; i < _list.getChildCount(); i++) {
			Object entry = _list.getChildAt(i).getTag();
			if (entry instanceof TileHolder) {
				TileHolder tileHolder = (TileHolder)entry;
				tileHolder._position = -1;
			}
		}
	}

	/**
	 * Create the add button, add handler and add to group.
	 * @param group
	 */
	private void createAddButton(LinearLayout group) {
		// The add icon gets a two-state image. On click, a configured inline add tile opens as a
		// list footer in add mode; otherwise the add action runs through executeAddTileAction.
		Context context = getContext();
		Resources resources = context.getResources();
			
		_addButton = new ImageView(context);
		Drawable addIcon = resources.getDrawable(R.drawable.ic_input_add);
		ButtonImage buttonImage = new ButtonImage(getContext());
		_addButton.setImageDrawable(buttonImage.getTwoStateImages(addIcon));					
		
		// With no group the button is still created, but it is neither attached nor given a click
		// listener.
		if (group != null) {
			group.addView(_addButton, createButtonParams(resources));
		
			_addButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					forceAgentryFocus();
					// Entering add mode saves the current selection in _prevSelectedPosition and
					// clears it, so no row is drawn as selected while the add tile is open. The
					// tile's transaction is registered with the screen activity before its buttons
					// are wired.
					if (_hasInlineAddTile) {
						_inAddmode = true;
						_prevSelectedPosition = _selectedPosition;
						_selectedPosition = -1;
						_addTile = (ListTransactionTileDetailScreen) _modelController.createAddTile();
						_addTile.setContainingWidget(ListTileWidget.this);
						final ListTransactionTileDetailScreenModelController transactionTileMC = (ListTransactionTileDetailScreenModelController)_addTile.getModelController();
						_detailScreen.getScreenSetActivity().tileInTransaction(transactionTileMC, ListTileWidget.this);
						_addTile.getInLineButtonContainer().setVisibility(View.VISIBLE);
						_addTile.getInlineSaveButton().setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								// finishInlineTransaction reports whether the save succeeded. On
								// failure, refreshAddTile keeps the tile open and scrolls back to
								// it.
								if(_addTile!=null)_addTile.forceAgentryFocus(null);
								boolean success = transactionTileMC.finishInlineTransaction();
								refreshAddTile(success);
							}
						});
						
						_addTile.getInlineCancelButton().setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								if(_addTile!=null)_addTile.forceAgentryFocus(null);
								// Cancelling always counts as success, so the add tile is removed
								// and add mode ends.
								transactionTileMC.cancelInlineTransaction();
								refreshAddTile(true);
							}
						});
						enableDisableView(_addTile.getView(), _enabled);
						// The adapter is set again after addFooterView so the list shows the new
						// footer together with the rows.
						_list.addFooterView(_addTile.getView());
						_list.setAdapter(_adapter);
						overlayDrawable(_addTile, R.drawable.list_item_selected);
						// Rows occupy indices 0 to count-1, so the display row count is the
						// footer's index. For example, with 5 rows, setSelection(5) scrolls to the
						// add tile.
						_list.setSelection(_modelController.getDisplayRowCount());
						_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						// Disabling the button prevents a second add tile while one is open;
						// refreshAddTile re-enables it only after a successful save or a cancel.
						_addButton.setEnabled(false);
						// Propagate postactivation to children tiles added in transaction
						_addTile.getModelController().tileDetailScreenPostActivate(false);
					} else {
						executeAddTileAction();
					}
				}
			});
		}
	}

	/**
	 * Create the barcode button and add it to group.
	 * @param group
	 */
	void createBarcodeButton(LinearLayout group)
	{
		
		// The button's behaviour is wired by barcodeScanSetupButton with this widget as target.
		// The scan result returns through onActivityResult.
		_barcodeScan = new ImageButton(getContext());
		_barcodeScan.setBackgroundResource(R.drawable.barcode);

		group.addView(_barcodeScan, createButtonParams(getResources()));
		
		
		barcodeScanSetupButton(_barcodeScan, this);
		
	}
	
	/**
	 * Every toolbar button shares these margins: vertical gap above and below, horizontal gap on
	 * the right only, and no left margin.
	 */
	LinearLayout.LayoutParams createButtonParams(Resources resources) {
		int hGap = (int)resources.getDimension(R.dimen.tileview_toolbar_horizontal_button_gap);
		int vGap = (int)resources.getDimension(R.dimen.tileview_toolbar_image_vgap);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = vGap;
		buttonParams.bottomMargin = vGap;
		buttonParams.rightMargin = hGap;
			
		return buttonParams;
	}
	
	@Override
	public View createContentView()
	{	
		// The order matters here. _list and _listHeader must be found before createToolbar
		// attaches buttons to the header, and the adapter's constructor reads _list, so it is
		// created afterwards.
		_taskManager = ((AgentryAndroidClient)getContext().getApplicationContext()).getTaskManager();
		final View view = inflateContentView(R.layout.list_tile_widget);
		_list = (ListViewAcceleratorTool) view.findViewById(R.id.listview);
		Drawable d = this.getContext().getResources().getDrawable(R.drawable.solid_listview_divider_drawable);
		_list.setDivider(d);
		_searchLine = (LinearLayout)view.findViewById(R.id.searchLine);
		_scanLine = (LinearLayout) view.findViewById(R.id.scanLine);

		_searchField = (EditText)view.findViewById(R.id.searchField);
		_searchCountField = (TextView)view.findViewById(R.id.searchCount);
		
		_scannerFilterText = (TextView)view.findViewById(R.id.scanFilter);
		_clearBarcodeScan = (ImageButton)view.findViewById(R.id.clearScanFilter);
		_clearBarcodeScan.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
	
		_listHeader = (LinearLayout) view.findViewById(R.id.listTileHeader);
		// Only with a header pane is _listHeaderText assigned; otherwise it stays null and
		// setListHeaderText does nothing.
		if (_modelController.getUseHeaderPane() == true) {
			_listHeaderText = (TextView)view.findViewById(R.id.listTileHeaderText);
			_listHeaderText.setVisibility(View.VISIBLE);
			updateListHeader();
		}
		createToolbar(view);

		_adapter = new MyCustomAdapter();
		_list.setAdapter(_adapter);
		_list.setLongClickable(true);
		
		Drawable d2 = this.getResources().getDrawable(R.drawable.solid_listview_divider_drawable);
		_list.setDivider(d2); 
		_list.setDividerHeight(1);
		// Returning false leaves long presses unconsumed at list level. The actual long-press
		// handling is the MyOnLongClickListener that setupTile puts on each tile view.
		_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
			
		}); 
		 
		// Records whether a finger is down or moving. Every other action, including up and cancel,
		// clears the flag. Returning false lets the list still scroll and click normally.
		_list.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_MOVE:
	                    _isTouching = true;
	                    break;
	                default:
	                    _isTouching = false;
	                    break;
	            }
	            return false;
	        }
	    });
		
		_clearBarcodeScan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Clearing the scan filter here only resets the model and the scan line. The list
				// itself is refreshed when the model reports the change through allItemsChanged.
				forceAgentryFocus();
				_modelController.clearScanFilter();
				
				_scannerFilterText.setText("");
				_scanLine.setVisibility(View.GONE);

			}
			
		});
		
		// Computes section visibility before the first layout, because getView and the section
		// indexer read _showSectionTitles.
		checkIfSectionsAvailable();

		_detailScreen.getScreenSetActivity().registerWidgetListener(this);

		return view;
	}
	
	private void createSearchButton(LinearLayout group) {
		// The search button is a CheckBox used as a toggle for the search line. Closing the line
		// clears the search, restores the previous selection when one was saved, and hides the
		// keyboard.
		_searchButton = new CheckBox(getContext());
		Resources resources = getContext().getResources();
		Drawable image = resources.getDrawable(android.R.drawable.ic_menu_search);
		ButtonImage buttonImage = new ButtonImage(getContext());
		_searchButton.setButtonDrawable(buttonImage.getTwoStateImages(image));

		group.addView(_searchButton, createButtonParams(resources));
				
		_searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				forceAgentryFocus();
				if (_searchLine.getVisibility() == View.VISIBLE) {
					searchClear();
					if(_prevSelectedPosition>=0){
						_selectedPosition = _prevSelectedPosition;
						_list.setSelection(_selectedPosition);						
					}
					
					_searchLine.setVisibility(View.GONE);
					_detailScreen.dismissKeyboard();
				} 
				else {
					_searchLine.setVisibility(View.VISIBLE);
				}
			}
		});
		if (_searchSupported) {
			LOGGER.i(_tag, "Created search filter field");
			// Every edit of the search text runs searchApply, which ignores text equal to the
			// current search after trimming.
			_searchField.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					searchApply();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}
		else {
			LOGGER.i(_tag, "Hide search filter field");
			_searchLine.setVisibility(View.GONE);
		}
	}
	
	public void createToolbar(View view) {
		// The header is shown only when add, a header pane or search is present. A barcode button
		// alone does not set this flag.
		boolean contentFound = false; // If any content added to toolbar before filters and sort
		if (addSupported()) {
			createAddButton(_listHeader);
			contentFound = true;
		}
		
		// The scan button needs both model permission and a scanner available on the device.
		if(_modelController.getAllowsScanButton() && AgentryAndroidClient.getInstance().isBarcodeScannerAvailable()) {
			createBarcodeButton(_listHeader);
		}
		
		if (_modelController.getUseHeaderPane())
			contentFound = true;
		
		if (_searchSupported) {
			createSearchButton(_listHeader);
			contentFound = true;
		}
		
		// Apply filter buttons
		setUpFilterButtons((ImageButton) view.findViewById(R.id.list_tile_add_filter_button), (ImageButton) view.findViewById(R.id.list_tile_remove_filter_button));
		
		// Do sort button
		setUpListSortButtons((ImageButton) view.findViewById(R.id.list_tile_sort_button));
		
		if(contentFound)
		{
			_listHeader.setVisibility(View.VISIBLE); // expose
		}
		
		// Applies the current enabled and blocking-transaction state to the freshly created
		// toolbar buttons.
		updateToolBarEnable();
	}

	String debugGetTag(){
		// Uses the first non-empty of caption, header text, detail text and display text. For
		// example, caption "Orders" and _id 3 give "ListTileWidget.Orders[3]". With logging off
		// the plain class name is used.
		if (LOGGER.logs()) {
			final String idString;
			if (_modelController.getCaption() != null && _modelController.getCaption().length() > 0) {
				idString = "." + _modelController.getCaption();
			}
			else if (_modelController.getHeaderText() != null && _modelController.getHeaderText().length() > 0) {
				idString = "." + _modelController.getHeaderText();
			}
			else if (_modelController.getDetailText() != null && _modelController.getDetailText().length() > 0) {
				idString = "." + _modelController.getDetailText();
			}
			else if (_modelController.getDisplayText() != null && _modelController.getDisplayText().length() > 0) {
				idString = "." + _modelController.getDisplayText();
			}
			else {
				idString = "";
			}
			return "ListTileWidget" + idString + "[" + _id + "]";
		} else {
			return "ListTileWidget";
		}
	}
	/**
	 * Whether an edit action or an inline edit tile is defined.
	 * @return
	 */
	protected boolean editSupported(){
		return (_hasEditAction || _hasInlineEditTile);
	}
	
	/**
	 * Only the view and its direct children are changed; grandchildren keep their own state.
	 */
	void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setEnabled(enabled);
			}
		}
	}
	
	/**
	 * A configured add action takes precedence over an inline add tile run as an action.
	 * Action_Error is returned when neither exists.
	 */
	protected ActionResult executeAddTileAction(){
		if(_hasAddAction){
			return _modelController.executeAddAction();
		}
		else if(_hasInlineAddTile){
			return _modelController.executeInlineAddTileAsAction();
		}
		return ActionResult.Action_Error;
	}
	
	/**
	 * Same precedence as executeAddTileAction: the edit action first, then the inline edit tile
	 * run as an action, and otherwise Action_Error.
	 */
	protected ActionResult executeEditTileAction(){
		if(_hasEditAction){
			return _modelController.executeEditAction();
		}
		else if(_hasInlineEditTile){
			return _modelController.executeInlineEditTileAsAction();
		}
		return ActionResult.Action_Error;
	}
	
	protected ActionResult executeSingleClickAction(int position){
		ActionResult actionResult = ActionResult.Action_Error;
		
		// Runs only when no single-click action is already running, one is configured, the row is
		// real (not -1) and the model reports it enabled for that row. Otherwise Action_Error is
		// returned.
		if (!_singleClickActionExecuting && _singleClickActionSet && (position!=-1) ) {
			ActionEnableType enableType = _modelController.getSingleClickActionEnableType(position);
			
			if(enableType == ActionEnableType.ActionEnable){
				// The flag is set around the model call, so taps and long presses that arrive
				// meanwhile return early instead of starting a second action.
				_singleClickActionExecuting = true;
				actionResult = _modelController.executeSingleClickAction();
				_singleClickActionExecuting = false;
				if (LOGGER.logs()) {
					switch(actionResult){
						case Action_BackUp:
							/*
							 * If this happens it is probably an internal Agentry error
							 * 	and the client is in a bad state. This case should
							 * 	never happen.
							 */
							LOGGER.i(_tag, "Single click action actionResult == Action_Backup...this shouldn't be happening");
							break;
						case Action_Error:	
							LOGGER.i(_tag, "Single click action actionResult == Action_Error");
							break;
						case Action_Cancel:
							LOGGER.i(_tag, "Single click action actionResult == Action_Cancel");
							break;
						case Action_Pending:
						case Action_Complete:
							LOGGER.i(_tag, "Single click action actionResult == SUCCESS!");
							break;
					}
				}
			}
			else{
				LOGGER.i(_tag, "Single click action in not enabled...can not execute");
				
				// When the action is disabled for the row, the model is given -1, the same value
				// used elsewhere for no selection.
				_modelController.processInput(-1);
			}
		}		
		else {
			LOGGER.i(_tag, "No Single click action defined");
		}
		
		return actionResult;
	}
	
	public ListTileWidgetModelController getListTileWidgetModelController() {
		return _modelController;
	}

	String getSearchHint()
	{
		// An empty or null model hint falls back to the app's default search hint string.
		String hint = _modelController.getSearchFieldHintText();
		if (hint == null || hint.length() == 0)
		{
			hint = getContext().getString(R.string.search_hint);
		}
		return hint;
	}
	
	public boolean inAddMode(){
		return _inAddmode;
	}
	
	public boolean inEditMode(){
		return this._inEditmode;
	}
	
	boolean isSelectedPosition(int position){
		return position == _selectedPosition;
	}
	
	/**
	 * Each incremental callback lets the superclass update first. It then resets every visible
	 * holder and notifies the whole adapter, so all visible rows are rebuilt, not only the changed
	 * range.
	 */
	@Override
	public void itemAdded(final int section, final int location, final int size, final boolean move) {
		LOGGER.i(_tag, "ListTileWidget.itemAdded(" + section +")");
		
		if (getScreenSetActivity().isActivityEnding()) {
			return;
		}
		
		super.itemAdded(section, location, size, move);

		clearPositions();
		_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void itemChanged(final int section, final int location, final int size) {
		LOGGER.i(_tag, "ListTileWidget.itemChanged(" + section +")");
		
		if (getScreenSetActivity().isActivityEnding()) {
			return;
		}
		
		super.itemChanged(section, location, size);

		clearPositions();
		_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void itemRemoved(final int section, final int location, final int size, final boolean move) {
		LOGGER.i(_tag, "ListTileWidget.itemRemoved(" + section +")");
		
		if (getScreenSetActivity().isActivityEnding()) {
			return;
		}
		
		super.itemRemoved(section, location, size, move);
		clearPositions();
		_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the parsed string is stored here. It is delivered to the model in onResume's posted
		// runnable, after the activity is back in front.
		_barcodeScanString = barcodeParseActivityResult(requestCode, resultCode, data);

		
	}
	
	@Override
	public void onPause() {
		_list.onPause();
	}

	@Override
	public void onResume() {
		
		// Posted so that it runs after the current resume work. The scan is delivered first:
		// scanButtonClicked, then the scanner data with an empty first argument. Then the model's
		// non-transaction tiles are dropped and the adapter is set again, so every row is rebuilt
		// with fresh tiles.
		post(new Runnable(){

			@Override
			public void run() {
				if(_barcodeScanString != null)
				{
					_modelController.scanButtonClicked();
					ClientUIManagerInterop.getInstance().receiveAlternateInputScannerData("",_barcodeScanString);
					_barcodeScanString = null;
				}
	
				_list.onResume();
				_modelController.dropAllNonTransactionTiles();
				_list.setAdapter(_adapter);
				if(_selectedPosition >= 0){
					_list.setSelection(_selectedPosition);
				}
			}
			
		});
		
	}
	
	/** 
	 * Overlay a drawable onto a view to set background
	 * @param view
	 * @param backgroundResourceDrawableId
	 */
	public void overlayDrawable(final ListTileDetailScreen view, int backgroundResourceDrawableId){
		// The base layer is the tile's existing background, or the given resource when it has
		// none. A valid screen background image is layered on top, because LayerDrawable draws
		// index 0 first. An invalid or absent image leaves just the base layer.
		if (view == null) {
			LOGGER.e(_tag, "Background:List Tile Detail Screen is null");
			return;
		}
		
		Drawable backgroundResourceDrawable = view.getView().getBackground();
		if (backgroundResourceDrawable == null) { // Default android highlight
			backgroundResourceDrawable = getContext().getResources().getDrawable(backgroundResourceDrawableId);
		}
		AgentryImage backgroundImageModel = view.getScreenBackgroundImage();
		if (backgroundImageModel == null) { // simple case
			view.getView().setBackgroundDrawable(backgroundResourceDrawable);
		} else {
			if(!backgroundImageModel.isValid()) {
				view.getView().setBackgroundDrawable(backgroundResourceDrawable);
			} else {
				AgentryImageDrawable backgroundImage = new AgentryImageDrawable(backgroundImageModel);
	            Drawable[] drawables = new Drawable[2];
	            drawables[0] = backgroundResourceDrawable;
	            drawables[1] = backgroundImage;
	            LayerDrawable layerDrawable = new LayerDrawable(drawables);
	            view.getView().setBackgroundDrawable(layerDrawable);
			}
		}
	}
	
	public void refreshAddTile(boolean success){
		// On success, add mode ends, the saved selection comes back, the footer is removed and the
		// list scrolls to the model's selected row. On failure the tile stays and the list scrolls
		// to the footer at the display row count. The keyboard is dismissed in both cases.
		LOGGER.i(_tag, "refreshAddTile(" + success +")");
		
		if(success){
			_inAddmode = false;
			if(_prevSelectedPosition>=0){
				_selectedPosition = _prevSelectedPosition;
			}
			_addTile.getInLineButtonContainer().setVisibility(View.GONE);
			_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			_list.removeFooterView(_addTile.getView());
			_list.setAdapter(_adapter);
			_adapter.notifyDataSetChanged();
			_list.setSelection(_modelController.getSelectedPosition());
			_addButton.setEnabled(true);
		}
		else{
			_list.setSelection(_modelController.getDisplayRowCount());
		}
		_detailScreen.dismissKeyboard();
	}

	boolean searchActive() {
		// A scan filter overrides search, so while scan-filtered the adapter shows display rows
		// even if a search string is still set.
		return _searchString != null && _modelController.isListScanFiltered() == false;
	}
	
	void searchApply() {
		// The selection is saved first so that clearing or replacing the search can restore it
		// later.
		if (_selectedPosition >= 0) {
			_prevSelectedPosition = _selectedPosition;
		}
		// Text is trimmed before comparing. For example, "ab " typed after a search for "ab"
		// matches and runs no new search, while an empty field clears an existing search.
		String s = _searchField.getText().toString().trim();
		if (s.length() == 0) {
			if (_searchString != null) {
				searchClear();
				if(_prevSelectedPosition >= 0){
					_selectedPosition = _prevSelectedPosition;
					_list.setSelection(_selectedPosition);						
				}
			}
		}
		else if (_searchString == null || !_searchString.equals(s)) {
			_searchString = s;
			// A new search deselects every row and disables the filter buttons. The count field
			// then shows the model's result count.
			_searchCount = _modelController.search(_searchString);
			updateCountField();
			setFilterButtonsEnabled(false);
			_selectedPosition = -1;
			LOGGER.i(_tag, "Search applied \"" + _searchString + "\", yieled "+ _searchCount +" results.");
		}
		// The model always receives the current selection, which is -1 right after a new search.
		_modelController.processInput(_selectedPosition);
		_adapter.notifyDataSetChanged();
	}
	
	void searchClear() {
		// _searchString is nulled before setText(""), so the afterTextChanged call this triggers
		// finds no search to clear and does not re-enter searchClear.
		LOGGER.i(_tag, "Search cleared");
		_searchString = null;
		_searchCount = 0;
		_modelController.search("");
		_searchField.setText("");
		// After clearing, the adapter count, and so the displayed count, is the full display row
		// count again.
		updateCountField();
		setFilterButtonsEnabled(true);
		_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Rows built later pick up _enabled in their create methods, so only the rows already on
		// screen are updated here.
		super.setEnabled(enabled);
		if(_list!=null){
			_list.setEnabled(enabled);
			for (int i = 0; i < _list.getChildCount(); i++) {
				enableDisableView(_list.getChildAt(i), enabled);
			}
		}
		if (_barcodeScan != null) {
			_barcodeScan.setClickable(enabled);
		}
		updateToolBarEnable();
	}
	
	@Override
	public void setListHeaderText(final String headerText) {
		// Nothing happens without a header pane, because _listHeaderText is then null. The header
		// text gets the StyleInfo styling, and the header line gets the background colour parsed
		// from the same style string.
		if (_listHeaderText!=null) {
			_listHeaderText.setText(headerText);
			_listHeaderText.setTextColor(getContext().getResources().getColor(R.color.agentry_text_color));
			if (_headerStyleInfo == null) {
				_headerStyleInfo = new StyleInfo();
			}
			_headerStyleInfo.apply(_listHeaderText, _modelController.getHeaderStyleJSONString());
			Styles styles = new Styles();
			styles.parse(_modelController.getHeaderStyleJSONString());
			_listHeader.setBackgroundColor(styles.getBackgroundColorAsInt());
		}
	}

	@Override
	public void update() {
		LOGGER.i(_tag, "update()");
		
		if (getScreenSetActivity().isActivityEnding()) {
			return;
		}
		
		// After the superclass update, the selection is re-read from the model.
		// notifyDataSetChanged then recomputes section visibility, taking the search state into
		// account.
		super.update();
		
		_showSectionTitles = _modelController.listSectionsEnabled();		
		_selectedPosition = _modelController.getSelectedPosition();
		_adapter.notifyDataSetChanged();

		if (_searchSupported) {
			// The hint and the count are refreshed only when search is supported, because the
			// search field is used only then.
			_searchField.setHint( getSearchHint());
			updateCountField();
		}
	}

	@Override
	public void updateBlockingLogItemChange() {
		updateToolBarEnable();	
	}
	
	void updateCountField() { 
		// Shows the adapter's count: search results while a search is active, and all display rows
		// otherwise.
		_searchCountField.setText(Integer.toString(_adapter.getCount()));
	}
	
	public void updateToolBarEnable() {
		// Skipped until createContentView has found the header. Everything on the toolbar is
		// disabled while the widget is disabled or a blocking transaction is active.
		if (_listHeader!=null) {
			boolean enabled = _enabled && !(ClientAppManagerInterop.getInstance().blockingTransactionActive());
			enableDisableView(_listHeader, enabled);		
			_searchField.setEnabled(enabled);
			if (_searchButton!=null) {
				_searchButton.setEnabled(enabled);
			}
			if (_barcodeScan!=null) {
				_barcodeScan.setEnabled(enabled);
			}	
			setFilterButtonsEnabled(enabled);
		}
	}

	/**
	 * Row view holder kept as the row view's tag. It remembers the row index it last showed and
	 * the tile built for it, so setToPosition can retarget that tile when the row and tile type
	 * are unchanged and rebuild it otherwise.
	 */
	class TileHolder {
		public TileHolder() {
		}

		ListTileDetailScreen _tile;
		ListTransactionTileDetailScreen _transactionTile;
		int _position;

		
		void createEditTile(final int position) {
			// Reusing the shared _editTile guarantees a single edit tile and a single transaction.
			// If the model returns no tile, the error is logged and the holder keeps no
			// transaction tile.
			if (_editTile != null) {
				_transactionTile = _editTile;
			} else {
				_transactionTile = (ListTransactionTileDetailScreen) _modelController.createEditTile(position);
				if (_transactionTile == null) {
					LOGGER.e(_tag, "Could not create an edit tile at " + position);
					return;
				}
				_transactionTile.setContainingWidget(ListTileWidget.this);
				LOGGER.i(_tag, "Creating edit tile");
				final ListTransactionTileDetailScreenModelController transactionTileMC = (ListTransactionTileDetailScreenModelController)_transactionTile.getModelController();
				// The transaction is registered with the screen activity before the save and
				// cancel buttons are wired, as in the inline add path.
				_detailScreen.getScreenSetActivity().tileInTransaction(transactionTileMC, ListTileWidget.this);
				_transactionTile.getInLineButtonContainer().setVisibility(View.VISIBLE);
				_transactionTile.getInlineSaveButton().setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						if(_transactionTile!=null)_transactionTile.forceAgentryFocus(null);
						boolean success = transactionTileMC.finishInlineTransaction();
						refreshEditTile(success);
					}
				});
				_transactionTile.getInlineCancelButton().setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						if(_transactionTile!=null)_transactionTile.forceAgentryFocus(null);
						transactionTileMC.cancelInlineTransaction();
						// Cancel is treated as a successful end, so the edit tile is released.
						refreshEditTile(true);
					}
				});
				enableDisableView(_transactionTile.getView(), _enabled);
				overlayDrawable(_transactionTile, R.drawable.list_item_selected);
				_transactionTile.getModelController().tileDetailScreenPostActivate(false);				
				_editTile = _transactionTile;
			}
		}
		
		void createNormalTile(final int position) {
			// Normal and selected tiles are long-clickable; search tiles are not, so long presses
			// do nothing on search results.
			_tile = (ListTileDetailScreen)_modelController.createDisplayTile(position);
			_tile.setTileType(ListTileDetailScreen.TileType.Normal);
			enableDisableView(_tile.getView(), _enabled);
			setupTile(_tile, position, true);
			LOGGER.i(_tag, "Creating normal tile for " + position +" (" + _position + ")");
		}
		
		void createSearchTile(final int position) {
			_tile = (ListTileDetailScreen)_modelController.createSearchTile(position);
			_tile.setTileType(ListTileDetailScreen.TileType.Search);
			enableDisableView(_tile.getView(), _enabled);
			setupTile(_tile, position, false);
			LOGGER.i(_tag, "Creating search tile for " + position +" (" + _position + ")");
		}
		
		void createSelectedTile(final int position) {
			_tile = (ListTileDetailScreen)_modelController.createSelectedTile(position);
			_tile.setTileType(ListTileDetailScreen.TileType.Selected);
			enableDisableView(_tile.getView(), _enabled);
			setupTile(_tile, position, true);
			LOGGER.i(_tag, "Creating selected tile for " + position +" (" + _position + ")");
		}
		
		/**
		 * Scrolls by the amount the view sticks out of the list's viewport. For example, with
		 * scrollY 0 and height 400, a bottom of 450 scrolls by 50, while a top of -20 scrolls by
		 * -20.
		 */
		void ensureVisible(final View view) {
			int listY = _list.getScrollY();
			if (view.getTop()<listY) {
				int dy = view.getTop()-listY;
				_list.scrollBy(0, dy);
			}
			else {
				if (view.getBottom()-listY>_list.getHeight()) {
					int dy = view.getBottom()-_list.getHeight()-listY;
					_list.scrollBy(0, dy);
				}
			}
		}
		
		View getView(){
			// While editing, a holder that owns the edit tile shows it; every other holder shows
			// its display tile.
			if(_inEditmode && _transactionTile!=null){
				//editing this row
				return _transactionTile.getView();
			}
			else{
				return _tile.getView();
			}		
		}
		
		boolean isVisible() {
			// Compares the cached row with the list's first and last visible positions.
			return _position <= _list.getLastVisiblePosition()  &&  _position >= _list.getFirstVisiblePosition();
		}
		
		public void refreshEditTile(boolean success) {
			// A failed save keeps the edit tile and edit mode; only success releases both the
			// holder's tile and the shared _editTile.
			if(success){
				LOGGER.i(_tag, "refreshEditTile()");
				_transactionTile.getInLineButtonContainer().setVisibility(View.GONE);
				_inEditmode = false;
				_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				_adapter.notifyDataSetChanged();				
				_transactionTile = null;
				_editTile = null;
			}
		}
		
		void retargetToRow(ViewGroup view, int position) {
			// Returns without change while the list is inside its measure pass.
			if (view instanceof ListViewOfConstantHeightRows)  {
				if (((ListViewOfConstantHeightRows)view).isInOnMeasure()) {
					LOGGER.i(_tag, "retargetToRow(" + position + ") : ABORT #1");
					return;
				}
			}
			else if (view instanceof ListViewAcceleratorTool) {
				if (((ListViewAcceleratorTool)view).isInOnMeasure()) {
					LOGGER.i(_tag, "retargetToRow(" + position + ") : ABORT #2");
					return;
				}
			}
			LOGGER.i(_tag, "retargetToRow(" + position + ")");
			if (_addButton != null) {
				// The add button stays disabled while an inline edit or add is open.
				_addButton.setEnabled(!_inEditmode && !_inAddmode);
			}
			// Retargeting points the existing tile at the new row instead of building another
			// tile.
			if (_inEditmode && _transactionTile != null) {
				_transactionTile.retargetToRow(position);
			} else {
				_tile.retargetToRow(position);
			}
		}
		
		void scheduleEnsureVisible() {
			// Cancelling first keeps at most one pending check. After 500 ms it waits again if a
			// finger is down. Otherwise it scrolls only when the selection is in the last two rows
			// and this holder's row is on screen.
			_taskManager.cancel();
			_taskManager.schedule(new Runnable() {
				public void run() {
					if (_isTouching) {
						scheduleEnsureVisible();	// Check again later
					}
					else {
						if (_adapter.isSelectionNearEnd()) {
							if (isVisible()) {
								ensureVisible(getView());
							}
						}
					}
				}
			}, 500);
		}

		public View setToPosition(final int position, final ViewGroup view) {
			// There are three paths: same row as before, new row, or no tile yet. In each, search
			// wins over selection, a selected row gets the edit tile in edit mode and a selected
			// tile otherwise, and other rows get normal tiles. A tile is reused through
			// retargetToRow only when its type already fits.
			if (_tile != null || _transactionTile != null) {
				if (position == _position) {
					if (searchActive()) {
						createSearchTile(position);
					} else {
						if (isSelectedPosition(position)) {
							if (_inEditmode) {
								if(_transactionTile==null){
									createEditTile(position);
								} else {
									// Is in edit mode, and still in edit mode
								}
							}
							else {
								if (_tile != null && _tile.getTileType() == ListTileDetailScreen.TileType.Selected) {  // was selected
									// Continue to be selected, ensure it is enabled
									retargetToRow(view, position);
								} else {
									createSelectedTile(position); // No longer edit/selected, need to rebuild
								}
							}
							
								
						} else {
							// Not selected
							if (_tile.getTileType() != ListTileDetailScreen.TileType.Normal) {
								createNormalTile(position); // No longer edit/selected, need to rebuild
							}
							else {
								retargetToRow(view, position);
							}
						}
					
					}
					
				} else {
					// View has changed row, need to rebuild
					_position = position;
					if (searchActive()) {
						createSearchTile(position);
					} else {
						if (isSelectedPosition(position)) {
							if(_inEditmode)
								createEditTile(position);
							else
								createSelectedTile(position);
						} else {
							// Not search/edit/selected
							if (_tile.getTileType() != ListTileDetailScreen.TileType.Normal) {
								createNormalTile(position); // No longer edit/selected, need to rebuild
							}
							else {
								retargetToRow(view, position);
							}
						}
					}
				}
			} else {
				// No tile at all, need to rebuild
				_position = position;
				if (searchActive()) {
					createSearchTile(position);
				} else {
					if (isSelectedPosition(position)) {
						if(_inEditmode){
							// In the no-tile path a selected row in add mode gets a normal tile,
							// so no row looks selected while adding.
							createEditTile(position);
						}else if(_inAddmode){
							createNormalTile(position);
						}
						else {
							createSelectedTile(position);
						}
					} else {
						createNormalTile(position);
					}
				}				
			}

			// The first build of the selected row consumes the one-shot flag set by
			// setSelectedRow.
			if (_ensureSelectedItemVisible && isSelectedPosition(position)) {
				_ensureSelectedItemVisible = false;
				scheduleEnsureVisible();
			}
			// Styling targets _tile, so an edit tile keeps the background given in createEditTile.
			setTileStyleAndImage(_tile, position);
			return getView();	
		}
		


		private void setTileStyleAndImage(ListTileDetailScreen tile, int rowNumber) {
			//Set background style, if any
			if (tile == null) {
				return;
			}
			Styles tileStyle = new Styles();
			String rowStyleJSON = null;
			
			//Check for row highlight and set during style if any
			boolean isAlternate = (rowNumber % 2 == 1);
			if (_highlightRowStyleAvailable) 
			{		
				rowStyleJSON = _modelController.getRowHighlightStyleJSONString(rowNumber);
			}
			
			// The background is cleared first so that an overlay left on a reused tile does not
			// stay under the new style.
			tile.getView().setBackgroundDrawable(null); // Overwriting any tileclick-based background.
			if (tile.getTileType() == ListTileDetailScreen.TileType.Selected) {
				if (_selectedRowStyle==null || tileStyle.parse(_selectedRowStyle)) {
				} else {
					tileStyle.apply(tile.getView());
				}
			} else {
				if (rowStyleJSON!= null && !tileStyle.parse(rowStyleJSON)) {
					//apply row highlight style
					tileStyle.apply(tile.getView());
				} else {
					if (isAlternate && _alternateRowStyle != null && !tileStyle.parse(_alternateRowStyle)) {
						tileStyle.apply(tile.getView());
					
					} else if (_rowStyle != null && !tileStyle.parse(_rowStyle)) {
						tileStyle.apply(tile.getView());
					}
				}
			}
			if(tile.getTileType() == ListTileDetailScreen.TileType.Selected){
				overlayDrawable(_tile, R.drawable.list_item_selected);
			}
			else{
				overlayDrawable(_tile, R.drawable.list_item_selector);
			}
		}
		
		protected void setupTile(ListTileDetailScreen tile, int rowNumber, boolean isLongClickable){
			// The view id is set to the row number because both click listeners read the row back
			// through getId.
			View view = tile.getView();
			view.setId(rowNumber);

			if (isLongClickable) {
				view.setLongClickable(true);
				view.setOnLongClickListener(new MyOnLongClickListener());
			}
			else {
				view.setLongClickable(false);
			}
			view.setOnClickListener(new MyOnClickListener());
			// Asks the tile's model controller to redraw after the listeners are attached.
			tile.getModelController().uiRedraw();
		}
		
		@Override
		public String toString() {
			return _tile.toString();
		}
	}
	
	class MyOnClickListener implements View.OnClickListener{
		
		public void onClick(final View view) {
			// The row comes from the view id set by setupTile and getView.
			int position = view.getId();
			
			forceAgentryFocus();
			// Any tap closes the search line unless a scan filter is active. With text in the
			// field the line is first made INVISIBLE and only removed after 600 ms, so the rows do
			// not shift at once.
			if (_searchSupported && (!_modelController.isListScanFiltered()) ) {
				_searchButton.setChecked(false);
				_detailScreen.dismissKeyboard();
				_searchLine.setVisibility(View.GONE);
				if (_searchField.getText().toString().length() != 0) {
					_searchLine.setVisibility(View.INVISIBLE);
					_searchLine.postDelayed(new Runnable() {
						public void run() {
							_searchLine.setVisibility(View.GONE);
						}
					}, 600);
				}
			}
			if (_singleClickActionExecuting) {
				return;
			}
			// A tap during inline edit leaves edit mode only when a selected tile can be built for
			// the tapped row; the edit's transaction is then cancelled, as Back does. Otherwise
			// editing continues on the current row.
			if (_hasInlineEditTile && _inEditmode) {
				if (_modelController.createSelectedTile(position) != null) {
					if (_editTile != null) {
						((ListTransactionTileDetailScreenModelController)_editTile.getModelController()).cancelInlineTransaction();
					}
					_inEditmode = false;
					_editTile = null;
					_adapter.setSelectedRow(position, true);
				}
				else {
					_inEditmode = true;
					_list.setSelection(_selectedPosition);
				}
				return;
			}
			else if (_hasInlineAddTile && _inAddmode) {
				if(_addTile != null){
					boolean success = ((ListTransactionTileDetailScreenModelController)_addTile.getModelController()).finishInlineTransaction();
					refreshAddTile(success);
				}
			}
			else {				
				_adapter.setSelectedRow(position, true);
			}
			if(!ClientAppManagerInterop.getInstance().blockingTransactionActive() && _singleClickActionSet){
				// If there is a blocking transaction, do not execute the single click
				// 	action until the transaction is done.
				executeSingleClickAction(position);
			}
		}
	}
	
	class MyOnLongClickListener implements View.OnLongClickListener{
		/**
		 * Without edit support a long press just runs the single-click action when one exists.
		 * With an inline edit tile it opens edit on the row. Otherwise a dialog offers the edit
		 * action and, when configured, the single-click action.
		 */
		public boolean onLongClick(View view) {
			// Don't allow more than one single click at a time
			// 	and don't allow single clicks in blocking transactions
			if(_singleClickActionExecuting || ClientAppManagerInterop.getInstance().blockingTransactionActive()){
				return false;
			}
			
			final int position = view.getId();
			
			forceAgentryFocus();
			
			if(!editSupported()){
				// No edit action defined
				// Check to see if single click action is defined
				if(_singleClickActionSet){
					executeSingleClickAction(position);
				}
				return true;
			}
			if(_hasInlineEditTile){
				//execute inline edit
				_inEditmode = true;
				_adapter.setSelectedRow(position, true);
				_list.setSelection(_selectedPosition);
				_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				return true;
			}
				
			_adapter.setSelectedRow(position, true);
			final String single_click = "Single Click";
			final String edit = "Edit Action";
			// The dialog has two items when a single-click action is configured and one otherwise.
			// The chosen item is recognised by its label text.
			final String[] items = new String[_singleClickActionSet ? 2: 1];
			items[0] = edit;
			if(_singleClickActionSet){
				items[1] = single_click;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Select an Action");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(items[item].compareToIgnoreCase(single_click) == 0){
						executeSingleClickAction(position);
					}
					else if(items[item].compareToIgnoreCase(edit) == 0){
						executeEditTileAction();

					}
			    }
			});
			AlertDialog alert = builder.create();
			
			alert.show();
			return true;
		}
		
	}
	
	/**
	 * Rows are identified by their position: the item and item id are the row index itself.
	 * Declaring four view types makes the list hand back a recycled view only for a row of the
	 * same type, so a reused holder usually already has a fitting tile.
	 */
	class MyCustomAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Type values must lie between 0 and TYPE_MAX_COUNT minus 1, as BaseAdapter requires for
		 * getItemViewType.
		 */
		private static final int TYPE_EDIT_TILE = 2;
		private static final int TYPE_DISPLAY_TILE = 0;
		private static final int TYPE_SELECT_TILE = 1;
		private static final int TYPE_SEARCH_TILE = 3;
		private static final int TYPE_MAX_COUNT = 4;
		/**
		 * Section titles are built lazily by initSections; null means they must be rebuilt, and
		 * notifyDataSetChanged resets them on every change.
		 */
		private ArrayList<String> _sections;
		
		@Override
		public int getCount() {
			if(searchActive())
				return _searchCount;
			return _modelController.getDisplayRowCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if(searchActive()){
				return TYPE_SEARCH_TILE;
			}
			else if(position == _selectedPosition)
			{
				if(_inEditmode){
					return TYPE_EDIT_TILE;
				}
				return TYPE_SELECT_TILE;
				
			}
			else{
				return TYPE_DISPLAY_TILE;
			}
		}   

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
						
			// With no section titles, the indexer maps every section to row 0.
			if (!initSections()) {
				return 0;
			}
		 
			// The first row of a section is the absolute row of that section's row 0.
			int firstRow = _modelController.absoluteRowForSectionRow(new ListControlSectionPosition(sectionIndex, 0));

			return firstRow;
		}

		@Override
		public int getSectionForPosition(int position) {
			
			if (!initSections()) {
				return 0;
			}
		
			int sectionIndex = _modelController.sectionForAbsoluteRow(position);
			
			return sectionIndex;
		}
		
		@Override
		public Object[] getSections() {
			// Returns null when section titles are off, so the fast-scroll index has no labels.
			if (!initSections()) {
				return null;
			}
			
			return _sections.toArray();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	 

			TileHolder tileHolder = null;
			// Every returned view gets its holder as tag, so a recycled view is expected to carry
			// one.
			if (convertView == null) {
				tileHolder = new TileHolder();
			}
			else {
				tileHolder = (TileHolder)convertView.getTag();
			}
			View returnView = tileHolder.setToPosition(position, parent);


			// With section titles, the tile view gets the tag and id before it is wrapped, and the
			// wrapper gets them again below. clearPositions and the click listeners then find the
			// same holder and row on either view.
			if(_showSectionTitles) {
				returnView.setTag(tileHolder);
				
				returnView.setId(position);

				returnView = sectionTitleInsert(convertView, returnView, position);
			}


			returnView.setTag(tileHolder);
			
			returnView.setId(position);

			LOGGER.i(_tag, "getView(" + position + ") [SEL=" + isSelectedPosition(position) + "]=\n-------------\n" + ListTileWidget.debugGetViewString(returnView) + "\n-------------");
			return returnView;
		}
		
		private boolean initSections() {
			// Returns false without building anything when section titles are off, so callers fall
			// back to defaults.
			if (_sections != null) {
				return true;
			}
			if (!_showSectionTitles) {
				return false;
			}
			int numSections = _modelController.displaySectionCount();
			_sections = new ArrayList<String>();			
			for (int i = 0; i < numSections; i++) {
				String sectionTitle = _modelController.displayLabelForSection(i);
				_sections.add(sectionTitle);
			}
			LOGGER.i(_tag, "Added " + _sections.size() + " SECTIONS");
			return true;
		}
		
		public boolean isSelectionNearEnd(){
			// For example, with a list count of 10, selected rows 8 and 9 count as near the end.
			return _selectedPosition >= _list.getCount() - 2;
		}

		@Override
		public void notifyDataSetChanged() {
			// A full change drops the cached section titles and re-checks section visibility
			// before the list redraws; notifyLimitedChange skips both steps.
			LOGGER.i(_tag, "MyCustomAdapter.notifyDataSetChanged()");
			_sections = null;
			checkIfSectionsAvailable();	// Check if hierarchy changed
			super.notifyDataSetChanged();
		}

		public void notifyLimitedChange() {
			LOGGER.i(_tag, "MyCustomAdapter.notifyLimitedChange()");
			super.notifyDataSetChanged();
		}

		View sectionTitleInsert(View convertView, View returnView, int position) {
			// A recycled RelativeLayout is reused together with its title TextView, which is taken
			// out before all children are removed; otherwise a new wrapper is made and the title
			// inflated. Only the first row of a section shows the title above the tile. For
			// example, with sections starting at rows 0 and 4, row 4 gets a title and row 5 does
			// not.
			RelativeLayout rl = null;
			TextView tv = null;
			if (convertView == null || !(convertView instanceof RelativeLayout)) { 
				rl = new RelativeLayout(getContext());
			}
			else {
				rl = (RelativeLayout)convertView;
				tv = (TextView)rl.findViewById(R.id.title);
				rl.removeAllViews();
			}
			if (tv == null) {
				 tv = (TextView)inflateContentView(R.layout.list_tile_section_title);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			        ViewGroup.LayoutParams.FILL_PARENT,
			        ViewGroup.LayoutParams.FILL_PARENT);
			
			int section = getSectionForPosition(position);
			int sectionStartRow = getPositionForSection(section);
			if (position == sectionStartRow) {
				// Add section title
				initSections();
				tv.setText(_sections.get(section));
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tv.setLayoutParams(params);
				rl.addView(tv);
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				        ViewGroup.LayoutParams.FILL_PARENT,
				        ViewGroup.LayoutParams.FILL_PARENT);
				params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params2.addRule(RelativeLayout.BELOW, R.id.title);
				returnView.setLayoutParams(params2);
				rl.addView(returnView);
				
			}
			else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				returnView.setLayoutParams(params);
				rl.addView(returnView);
			}
			return rl;
		}
			

		protected void setSelectedRow(int position, boolean searchAllowed){
			// During a search the tapped result is selected in the model, which supplies the real
			// row, and the search is cleared. After 300 ms the list scrolls to that row. Otherwise
			// the list and the model are synced to the row, and the list is redrawn only on a
			// change when searchAllowed is true.
			int prevPos = _selectedPosition;
			
			if (searchActive()) {
				_modelController.selectPropertyFromSearchResults(position);
				_selectedPosition = _modelController.getSelectedPosition();
				
				searchClear();
				_list.postDelayed(new Runnable(){

					@Override
					public void run() {
						_ensureSelectedItemVisible = true;
						_list.setSelection(_selectedPosition);
						
					}
					
				}, 300);

			}
			else {
				boolean changed = false;
				int selectedPos = _list.getSelectedItemPosition();
				if (selectedPos != position) {
					// A row of -1 clears the list's selected state instead of scrolling.
					if(position!=-1){
						_list.setSelection(position);
					}
					else{
						_list.setSelected(false);
					}
					changed = true;
				}
				
				// For example, a tap on row 4 with row 2 selected sends 4 to the model, so the
				// redraw turns row 2 into a normal tile and row 4 into a selected one.
				if (_selectedPosition != position) {
					_modelController.processInput(position);
					_selectedPosition = position;
					changed = true;
				}
				if (changed && searchAllowed) {
					
					_ensureSelectedItemVisible = true;
					notifyDataSetChanged();
				}				
			}
			LOGGER.i(_tag, "setSelectedRow(was " + prevPos + ", new=" + position + ", now=" + _modelController.getSelectedPosition() + ")");
		}
		
		public MyCustomAdapter() {
			// This reads _list, so the adapter must be created after createContentView assigns it.
			if(_modelController.getDisplayRowCount() > 0){
				_list.setSelected(false);
			}
		}
	}
}
