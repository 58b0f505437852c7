/*
 * Holds the behaviour shared by list widgets: row style strings pulled from the model on each
 * update, header text, sort and filter buttons, and row styling. Subclasses pass their buttons to
 * setUpSortButtons-style helpers, which wire clicks to sort and filter dialogs that act on the
 * same model controller. Filter button visibility is recomputed at setup and whenever the model
 * reports a filter state change. Row views styled as highlighted are remembered so they can be
 * restyled when the list loses focus.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.ui.helpers.TwoButtonDialog;
import com.pelrolio.agentry.client.android.ui.screensets.DetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ListFilterDialog;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ListSortDialog;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetView;

import java.util.ArrayList;

/**
 * This is an abstract class that defines the behavior that is common to all list widgets.
 */
public abstract class ListWidget<MC extends ListWidgetModelController> extends Widget<MC> implements ListWidgetView {
	/**
	 * Null until setUpFilterButtons runs; the visibility code checks for that,
	 * setFilterButtonsEnabled does not, so it must only be called after setup.
	 */
	ImageButton _addFilterButton;
	ImageButton _removeFilterButton;

	ImageButton _sortListButton;
	/**
	 * Collects each text view that setRowStyle styled as highlighted, for
	 * setRowStyleOnlistFocusChange to restyle.
	 */
	ArrayList<TextView> _selectedRowTextViews = new ArrayList<TextView>();

	/**
	 * These four style strings are null until the first update() and are refreshed from the model
	 * on every update().
	 */
	String _rowStyle;
	String _alternateRowStyle;
	String _selectedRowStyle;
	String _selectedNoFocusRowStyle;

	/**
	 * Read once in the constructor, so it reflects the model at creation time only.
	 */
	final boolean _highlightRowStyleAvailable;


	public ListWidget(MC modelController) {
		super(modelController);

		_highlightRowStyleAvailable = _modelController.isRowHighlightStyleAvailable();
	}

	/*
	 * Template methods, can be overridden by subclasses to do any processing needed.
	 */

	@Override
	public void update() {
		super.update();

		_rowStyle = _modelController.getRowStyleJSONString();
		_alternateRowStyle = _modelController.getRowAlternateStyleJSONString();
		_selectedRowStyle = _modelController.getRowSelectedStyleJSONString();
		_selectedNoFocusRowStyle = _modelController.getRowSelectedNoFocusStyleJSONString();
	}

	/**
	 * No-op hook; list widgets that show a header override it to display the text.
	 */
	protected void setListHeaderText(String str)
	{
	}
	
	/**
	 * Default list-change callbacks do nothing; subclasses that render rows override the ones they
	 * need.
	 */
	@Override
	public void allItemsChanged() {
	}

	@Override
	public void itemsSortChanged(int sortedColumn, boolean sortAscending) {
	}

	@Override
	public void itemAdded(int rowInDatabase, int rowCount, int displayIndex, boolean refresh) {
	}

	@Override
	public void itemRemoved(int rowInDatabase, int rowCount, int displayIndex, boolean refresh) {
	}

	@Override
	public void itemChanged(int rowInDatabase, int rowCount, int displayIndex) {
	}

	@Override
	public void headerChanged()
	{
		updateListHeader();
	}

	public final void updateListHeader()
	{
		
		// Header text is pushed only when the model uses a header pane; otherwise the header is
		// left untouched.
		if(_modelController.getUseHeaderPane())
		{
			setListHeaderText(_modelController.getHeaderText());
		}
	}

	/* Filter Support */

	protected void updateFilterButtonVisibility() {
		// Returns quietly when the buttons were never set up.
		if (_addFilterButton == null || _removeFilterButton == null) {
			return;
		}

		// At most one filter button is visible: remove when a filter is active, add when none is,
		// and neither when filtering is unsupported.
		if (_modelController.isFilterSupported()) {
			if (_modelController.isFiltered()) {
				_addFilterButton.setVisibility(View.GONE);
				_removeFilterButton.setVisibility(View.VISIBLE);
			} else {
				_addFilterButton.setVisibility(View.VISIBLE);
				_removeFilterButton.setVisibility(View.GONE);
			}
		} else {
			_addFilterButton.setVisibility(View.GONE);
			_removeFilterButton.setVisibility(View.GONE);
		}
	}

	protected void setUpListSortButtons(ImageButton sortListButton) {
		// Without sort properties the button keeps its layout visibility, gets no listener and
		// _sortListButton stays null.
		if (_modelController.isSortPropertiesAvailable()) {
			_sortListButton = sortListButton;
			
			_sortListButton.setVisibility(View.VISIBLE);
			_sortListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forceAgentryFocus();
					new ListSortDialog(getContext(), _modelController).show();
				}
			});
		}
	}

	protected void setUpFilterButtons(ImageButton addFilterButton, ImageButton removeFilterButton) {
		_addFilterButton = addFilterButton;
		_removeFilterButton = removeFilterButton;

		updateFilterButtonVisibility();

		_addFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forceAgentryFocus();
				(new ListFilterDialog(getContext(), _modelController)).show();
			}
		});

		// Set text for dialog box
		final String editText = _modelController.getFilterEditButtonText();
		// Both labels are read once here, so the dialog keeps the texts the model had at setup
		// time.
		final String removeFilterText = _modelController.getFilterRemoveButtonText();
		_removeFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forceAgentryFocus();

				// Create button dialog with Change Filter and Remove Filter buttons
				TwoButtonDialog.TwoButtonDialogListener listener = new TwoButtonDialog.TwoButtonDialogListener() {
					// Button 1 reopens the filter dialog to change the filter; button 2 clears it,
					// which should lead to filteredStateChanged refreshing the buttons.
					@Override
					public void onButton1Click() {
						// Change Filter
						(new ListFilterDialog(getContext(), _modelController)).show();
					}

					@Override
					public void onButton2Click() {
						// Remove Filter
						_modelController.clearFilter();
					}

					@Override
					public void onCancel() {
					}
				};
				TwoButtonDialog dialog = new TwoButtonDialog(getContext(), editText, removeFilterText, listener, true);

				dialog.show();
			}
		});
	}

	protected void setFilterButtonsEnabled(boolean enabled)
	{
		_addFilterButton.setEnabled(enabled);
		_removeFilterButton.setEnabled(enabled);
		
		// 127 is about half of the full 255, giving disabled buttons a faded look.
		final int alpha = enabled ? 255 : 127;		
		_addFilterButton.setAlpha(alpha);
		_removeFilterButton.setAlpha(alpha);
	}

	@Override
	public void filteredStateChanged(boolean isFiltered, boolean autoRemovedFilter) {
		updateFilterButtonVisibility();
	}

	/* Common List Functions */
	protected void setFocusAndDismissKeyboard()
	{
		// Only a DetailScreen records the focused widget; the keyboard is dismissed for any
		// screen.
		if (_detailScreen instanceof DetailScreen)
			((DetailScreen)_detailScreen).setCurrentFocusWidget(this);
		_detailScreen.dismissKeyboard();
	}

	/**
	 * Styles are layered in order, each able to override the one before: the reset from a fresh
	 * Styles, base row style, alternate row style, the model's row style, then the selected style
	 * for highlighted rows.
	 */
	protected void setRowStyle(TextView textView, boolean isHighlight, boolean isAlternateRow, String rowStyleFromModel) {
		StyleInfo baseStyleInfo = new StyleInfo();
		StyleInfo selectedStyleInfo = new StyleInfo();
		StyleInfo alternateBaseRowStyles = new StyleInfo();
		StyleInfo rowStyleFromModelStyles = new StyleInfo();
		Styles disabledStyles = new Styles();
		disabledStyles.apply(textView);
		
		if (_rowStyle != null)
			baseStyleInfo.apply(textView, _rowStyle);
		// The alternate, model and selected styles are applied only when parse returns false on
		// them; the base row style is applied without that check.
		if (isAlternateRow && _alternateRowStyle != null && !disabledStyles.parse(_alternateRowStyle))
			alternateBaseRowStyles.apply(textView, _alternateRowStyle);
		if (rowStyleFromModel != null && !disabledStyles.parse(rowStyleFromModel))
			rowStyleFromModelStyles.apply(textView, rowStyleFromModel);

		if (isHighlight)
		{
			if (_selectedRowStyle != null && !disabledStyles.parse(_selectedRowStyle)) {
				selectedStyleInfo.apply(textView, _selectedRowStyle);
				// A transparent background lets the selected style's appearance show without the
				// default row background.
				textView.setBackgroundResource(android.R.color.transparent);
			}
			// Highlighted rows are remembered even when no selected style is applied.
			_selectedRowTextViews.add(textView);
		}
	}

	protected void setRowStyleOnlistFocusChange() {
		StyleInfo unFocusedSelectedStyleInfo = new StyleInfo();
		Styles disabledStyles = new Styles();
		// Nothing changes unless a no-focus selected style exists and parse returns false on it.
		if (_selectedNoFocusRowStyle != null && !disabledStyles.parse(_selectedNoFocusRowStyle)) {
			for (TextView rowTextView : _selectedRowTextViews) {
				unFocusedSelectedStyleInfo.apply(rowTextView, _selectedNoFocusRowStyle);
				rowTextView.setBackgroundResource(android.R.color.transparent);
			}

		}
	}
}
