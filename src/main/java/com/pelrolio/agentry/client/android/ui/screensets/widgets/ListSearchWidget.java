package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.HScrollView;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListSearchWidgetModelController;

import java.util.ArrayList;

/**
 * List Search Widget which allows the user to select an option from a list of
 * menu options. Presented when widget is at rest with the selected item. Touch
 * the widget with the selected item to display an input screen. Allows the user
 * to select a row from a list containing rows and columns. Columns can be
 * resized by pinching or double tapping the column header.
 */
public class ListSearchWidget extends ListWidget<ListSearchWidgetModelController>
      implements GestureDetector.OnGestureListener, ResultCallback
{
   /**
    * Logger
    */
   static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
   /**
    * Fallback width in pixels, used when a column has no stored, default or character-based width.
    */
   static final int DEFAULT_COLUMN_WIDTH = 160;

   /**
    * Holder for the text views of a row, used by the adapter.
    */
   public class ViewHolder
   {
      /**
       * One text view per display column, indexed by column.
       */
      private TextView[] _text;

      /**
       * Returns the text view of a column.
       * 
       * @param index the column index
       * @return the text view
       */
      public TextView getListTextView(int index)
      {
         return _text[index];
      }

      /**
       * Set the list textview
       * 
       * @param list
       */
      public void setListTextView(TextView[] list)
      {
         // The array is copied, so later changes to the caller's array do not reach the holder. A
         // null array is kept as null.
         _text = list == null ? null : list.clone();
      }

      /**
       * set the text view.
       * 
       * @param textView
       * @param index
       */
      public void setListTextViewPosition(TextView textView, int index)
      {
         _text[index] = textView;
      }
   }

   /**
    * Adapter used for the popup dialogue box of the List Search widget.
    *
    */
   private class ListSearchWidgetAdapter extends BaseAdapter
   {
      /**
       * One measured cell width per row and column, used by the double-tap auto-fit. It is sized
       * to the row count when the adapter is built, and generalView grows it when filtering later
       * yields more rows.
       */
      int[][] _theListData = new int[getCount()][_modelController.getDisplayColumnCount()];

      /**
       * General view, which does the text drawing of the view. Determines the correct size of the cell.
       * @param position - the row to draw the text for.
       * @param view - the view to draw one
       * @param holder - the view holder.
       */
      private void generalView(int position, View view, ViewHolder holder)
      {
         boolean selected = position == ListSearchWidget.this._currentSelectedRow;
         // Odd positions are the alternate rows. Position 1 gives (1 + 1) % 2 == 0, while position
         // 0 does not.
         boolean alternate = (position + 1) % 2 == 0;

         // Stays null when no highlight style is available, so setRowStyle gets no per-row style.
         String style = null;
         if (ListSearchWidget.this._highlightRowStyleAvailable)
         {
            style = ListSearchWidget.this._modelController.getRowHighlightStyleJSONString(position);
         }

         for (int i = 0; i < ListSearchWidget.this._modelController.getDisplayColumnCount(); i++)
         {
            String txt = ListSearchWidget.this._modelController.getDisplayStringForRowAndColumn(position, i);
            int len = 0;

            if (txt != null && !txt.isEmpty())
            {
               len = (int)holder.getListTextView(i).getPaint().measureText(txt);
               len += (int)getResources().getDimension(R.dimen.list_view_padding_item_right);
               len += (int)getResources().getDimension(R.dimen.list_view_padding_item_left);
            }

            // A cell is never reported narrower than its column header text. Empty or null text
            // therefore measures as the header width.
            len = Math.max(len, _headerTextLen[i]);

            // Keeps the widths already measured for existing rows when the row count has grown
            // since the array was last sized.
            if (_theListData == null || _theListData.length < getCount())
            {
               int[][] temp = new int[getCount()][_modelController.getDisplayColumnCount()];
               System.arraycopy(_theListData, 0, temp, 0, _theListData.length);
               _theListData = new int[getCount()][_modelController.getDisplayColumnCount()];
               System.arraycopy(temp, 0, _theListData, 0, _theListData.length);
            }

            _theListData[position][i] = len;

            TextView tv;
            tv = holder.getListTextView(i);
            tv.setText(txt);

            // The last column has no fixed width. If its header is wider than its width, the cell
            // matches its parent so the row lines up with the header.
            if (i == (_modelController.getDisplayColumnCount() - 1))
            {
               int width = getColumnWidth(i);

               ViewGroup.LayoutParams params = null;
               // Headers are looked up by id, which equals the column index. A missing header
               // counts as zero width.
               View header = _columnHeaderLayout.findViewById(Integer.valueOf(i));

               int headerWidth = header != null ? header.getWidth() : 0;

               //if the header is wider than the rest of the row contents, reset the 
               //width to match parent so the rows will match the header width.
               if (headerWidth > width)
               {
                  params = tv.getLayoutParams();
                  params.width = ViewGroup.LayoutParams.MATCH_PARENT;
               }
               else
               {
                  tv.setWidth(width);
               }
            }
            else
            {
               tv.setWidth(getColumnWidth(i));
            }

            setRowStyle(tv, selected, alternate, style);
         }
      }

      /**
       * Constructor.
       */
      public ListSearchWidgetAdapter()
      {
         super();
      }

      /**
       * Get the number of rows for the widget.
       */
      @Override
      public int getCount()
      {
         return _modelController.getDisplayRowCount();
      }

      /**
       * Get the object for the provided position in the list.
       * @param position - the position of the row in the list.
       */
      @Override
      public Object getItem(int position)
      {
         return position;
      }

      /**
       * Get the id of the object at the row location position.
       * @param position - the position of the row in the list
       */
      @Override
      public long getItemId(int position)
      {
         return position;
      }

      /**
       * Returns the row view, creating its column text views when no view can be reused.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         ViewHolder holder;

         // Column text views are built only for a new row. Recycled rows reuse them through the
         // tag.
         if (convertView == null)
         {
            holder = new ViewHolder();
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            final int columnCount = _modelController.getDisplayColumnCount();
            holder.setListTextView(new TextView[columnCount]);

            for (int i = 0; i < _modelController.getDisplayColumnCount(); i++)
            {
               TextView textView = new TextView(getContext());
               textView.setGravity(Gravity.CENTER_VERTICAL);
               final int leftPadding = (int)getResources().getDimension(R.dimen.list_view_padding_item_left);
               final int rightPadding = (int)getResources().getDimension(R.dimen.list_view_padding_item_right);
               final int topPadding = (int)getResources().getDimension(R.dimen.list_view_padding_top_bottom);
               textView.setPadding(leftPadding, topPadding, rightPadding, topPadding);
               textView.setSingleLine();
               textView.setWidth(getColumnWidth(i));
               textView.setEllipsize(TextUtils.TruncateAt.END);
               linearLayout.addView(textView);

               holder.setListTextViewPosition(textView, i);
            }

            linearLayout.setTag(holder);
            convertView = linearLayout;
         }

         else
         {
            holder = (ViewHolder)convertView.getTag();
         }

         // The row background follows the widget's selected position. Cell text styling is done in
         // generalView.
         if (position == getSelectedPosition())
         {
            convertView.setBackgroundResource(R.drawable.list_item_selected);
         }

         else
         {
            convertView.setBackgroundResource(R.drawable.list_item_default);
         }

         generalView(position, convertView, holder);

         return convertView;
      }

      /**
       * Set the selected row highlighted.
       * 
       * @param row - the row to be selected
       * @param clearSelection - whether to refresh the list afterwards
       */
      protected void setSelectedRow(int row, boolean clearSelection)
      {
         _currentSelectedRow = row;

         // Cached text views of the previously selected row no longer apply once the selection
         // moves.
         _selectedRowTextViews.clear();
         if (getListView().getSelectedItemPosition() != row)
         {
            // -1 means no row is selected, so the list is deselected rather than scrolled.
            if (row != -1)
               //select the item and ensure it is visible
               getListView().setSelection(row);
            else
               //deselect all items in the listview
               getListView().setSelected(false);
         }

         if (getSelectedPosition() != row)
         {
            setSelectedPosition(row);
         }

         // Despite its name, this flag only decides whether the rows are redrawn.
         if (clearSelection)
         {
            notifyDataSetChanged();
         }
      }

      /**
       * Only rows between the first and last visible positions are scanned, since rows are
       * measured only when drawn. Rows never drawn still hold 0. An empty visible range returns
       * -1.
       */
      int getLongestDataSize(int column)
      {
         int maxLength = -1;
         for (int i = getListView().getFirstVisiblePosition(); i <= getListView().getLastVisiblePosition(); i++)
         {
            if (maxLength < _theListData[i][column])
            {
               maxLength = _theListData[i][column];
            }
         }

         return maxLength;
      }
   }

   /**
    * The Class ListSearchWatcher.
    */
   public class ListSearchWatcher implements TextWatcher
   {
      /*
       * (non-Javadoc)
       * 
       * @see
       * android.text.TextWatcher#afterTextChanged(android.text.Editable)
       */
      @Override
      public void afterTextChanged(Editable s)
      {
      }

      /*
       * (non-Javadoc)
       * 
       * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
       * int, int, int)
       */
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      /*
       * (non-Javadoc)
       * 
       * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
       * int, int)
       */
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
         // The search text is kept on the widget so it can be restored into the field later. The
         // filter reads the field's current text.
         ListSearchWidget.this.setSearchText(s.toString());

         _modelController.applyFilter(getSearchField().getText().toString());

         getAdapter().notifyDataSetChanged();
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent
    * )
    */
   @Override
   public boolean onDown(MotionEvent e)
   {
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent
    * , android.view.MotionEvent, float, float)
    */
   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
   {
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.view.GestureDetector.OnGestureListener#onLongPress(android.view
    * .MotionEvent)
    */
   @Override
   public void onLongPress(MotionEvent e)
   {
      // No operation.

   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent
    * , android.view.MotionEvent, float, float)
    */
   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
   {
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent
    * )
    */
   @Override
   public void onShowPress(MotionEvent e)
   {
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view
    * .MotionEvent)
    */
   @Override
   public boolean onSingleTapUp(MotionEvent e)
   {
      return false;
   }

   /**
    * A button to trigger the pop-up.
    */
   private Button _selectedText;

   /**
    * The window that will be displayed.
    */
   DialogHolder _dialog;

   /**
    * The list view.
    */
   ListView _list;

   /**
    * Layout containing the column headers.
    */
   LinearLayout _columnHeaderLayout;

   /**
    * The search button.
    */
   private Button _searchButton;

   /**
    * A field that will be used to filter the list shown in the pop-up.
    */
   private EditText _searchField;

   /**
    * The filter type.
    */
   private int _filterType;

   /**
    * The search text.
    */
   private String _searchText;

   /**
    * The column widths.
    * Set initially by calculation and updated with data from persistent storage.
    * Updated by resize as well.
    */
   int[] _columnWidth;
   /**
    * The length of the header text.
    */
   int[] _headerTextLen;

   /**
    * Position in the list for the selected item.
    */
   private int _selectedPosition;

   /**
    * Layout for the pop-up.
    */
   private LinearLayout _linear;

   /**
    * Adapter for the view.
    */
   private ListSearchWidgetAdapter _adapter;

   /**
    * Column header currently being touched.
    */
   TextView _touching;

   /**
    * Index of the column being resized, or -1.
    */
   int _columnResizing = -1;

   /**
    * Currently selected row.
    */
   int _currentSelectedRow = -1;

   GestureDetector _gestureDetector;

   /**
    * Detects pinch gestures used to resize columns.
    */
   ScaleGestureDetector _scaleGestureDetector;

   /**
    * Horizontal Scroll.
    */
   HScrollView _scrollH;
   /**
    * Style for the column lables.
    */
   StyleInfo _columnLabelStyleInfo;

   /**
    * Barcode scan button.
    */
   private ImageButton _barcodeScan;

   /**
    * Default constructor.
    * 
    * @param listSearchWidgetModelController
    *           - the model controller.
    */
   public ListSearchWidget(ListSearchWidgetModelController listSearchWidgetModelController)
   {
      super(listSearchWidgetModelController);
   }

   @Override
   protected View createContentView()
   {
      View ret = inflateContentView(R.layout.pop_up_button_layout);

      _selectedText = (Button)ret.findViewById(R.id.pop_up_button);
      _selectedText.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            DialogHolder dialog = _dialog;

            // Opens only when enabled and no dialog is already showing, so repeated clicks cannot
            // stack dialogs.
            if (_enabled && (dialog == null || dialog.isShowing() == false))
            {
               forceAgentryFocus();

               // show() builds the dialog and the adapter, so filtering and selecting the row must
               // come after it. Before the first show the adapter is null.
               getListSearchDialog().show();

               _modelController.applyFilter(getSearchText());

               getAdapter().setSelectedRow(_modelController.getSelectedPosition(), true);
            }
         }
      });

      this.getScreenSetActivity().registerWidgetListener(this);

      _headerTextLen = new int[_modelController.getDisplayColumnCount()];

      return ret;
   }

   @Override
   public void performClickActions()
   {
      if (_enabled)
      {
         _selectedText.performClick();
      }
   }

   /**
    * Getter for the adapter associated for the view.
    * 
    * @return the adapter.
    */
   public ListSearchWidgetAdapter getAdapter()
   {
      return _adapter;
   }

   /**
    * Get the column width for a particular column
    * @param column the column index
    * @return the column width
    */
   public int getColumnWidth(int column)
   {
      return _columnWidth[column];
   }

   /**
    * Retrieve the type of filter
    * 
    * @return the filter type
    */
   public int getFilterType()
   {
      return _filterType;
   }

   /**
    * Returns the list view within the pop-up.
    * 
    * @return the list view
    */
   public ListView getListView()
   {
      return _list;
   }

   /**
    * The layout for the popup.
    * 
    * @return the linear layout.
    */
   public LinearLayout getPopUpLayout()
   {
      return _linear;
   }

   /**
    * Gets the search button.
    * 
    * @return the search button
    */
   public Button getSearchButton()
   {
      return _searchButton;
   }

   /**
    * Get the search field for the widget.
    * @return the search field
    */
   public EditText getSearchField()
   {
      return _searchField;
   }

   /**
    * Gets the search text of the widget.
    * 
    * @return the search text
    */
   public String getSearchText()
   {
      return _searchText;
   }

   /**
    * Get the selected position of the user.
    * 
    * @return The position of the selected item.
    */
   public int getSelectedPosition()
   {
      return _selectedPosition;
   }

   /**
    * Get the selected text of the button.
    * 
    * @return the text.
    */
   public Button getSelectedText()
   {
      return _selectedText;
   }

   @Override
   public void itemAdded(int index, int oldSelectedRow, int oldSelectedColumn, boolean updateTreeView)
   {
      super.itemAdded(index, oldSelectedRow, oldSelectedColumn, updateTreeView);

      // The adapter exists only after the dialog has been opened once. Before that, model changes
      // only update the base widget.
      if (getAdapter() != null)
      {
         if (_list.getSelectedItemPosition() != _modelController.getSelectedPosition())
            getAdapter().setSelectedRow(_modelController.getSelectedPosition(), true);

         getAdapter().notifyDataSetChanged();
      }
   }

   @Override
   public void itemChanged(int index, int oldSelectedRow, int oldSelectedColumn)
   {
      super.itemChanged(index, oldSelectedRow, oldSelectedColumn);
   }

   @Override
   public void itemRemoved(int index, int oldSelectedRow, int oldSelectedColumn, boolean updateTreeView)
   {
      super.itemRemoved(index, oldSelectedRow, oldSelectedColumn, updateTreeView);

      if (getAdapter() != null)
      {
         if (_list.getSelectedItemPosition() != _modelController.getSelectedPosition())
            getAdapter().setSelectedRow(_modelController.getSelectedPosition(), false);

         getAdapter().notifyDataSetChanged();
      }
   }

   @Override
   public void allItemsChanged()
   {
      // Model notifications that arrive while the activity is ending are ignored.
      if (this.getScreenSetActivity().isActivityEnding())
      {
         return;
      }

      super.allItemsChanged();

      if (getAdapter() != null)
      {
         // The widget's row follows the model's (none when the rows no longer show it), and Done
         // with it, so Done never hands in another row.
         if (getSelectedPosition() != _modelController.getSelectedPosition())
            getAdapter().setSelectedRow(_modelController.getSelectedPosition(), true);
         _dialog._top.findViewById(R.id.list_search_done).setEnabled(getSelectedPosition() != -1);

         getAdapter().notifyDataSetChanged();
      }
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);

      _selectedText.setEnabled(enabled);
   }

   /**
    * Setter for the type of filter.
    * 
    * @param filterType
    *           - the filter type variable index.
    */
   public void setFilterType(int filterType)
   {
      _filterType = filterType;
   }

   /**
    * Sets the search text.
    * 
    * @param s
    *           - the text/string
    */
   public void setSearchText(String s)
   {
      _searchText = s;
   }

   /**
    * Sets the selected position.
    * 
    * @param i
    *           - the index.
    */
   public void setSelectedPosition(int i)
   {
      _selectedPosition = i;
   }

   /**
    * Set up the column width.
    */
   public void setUpColumnWidth()
   {
      // Width for each column, taken from the first non-zero of: stored width, default width for
      // the column, a share of the measured width by field width in characters, or
      // DEFAULT_COLUMN_WIDTH.
      _columnWidth = new int[_modelController.getDisplayColumnCount()];

      int total = 0;

      for (int column = 0; column < _modelController.getDisplayColumnCount(); column++)
      {
         total += _modelController.getFieldWidthInCharsForColumn(column);
      }

      for (int column = 0; column < _modelController.getDisplayColumnCount(); column++)
      {
         _columnWidth[column] = _modelController.loadColumnWidth(column);

         //no stored width
         if (_columnWidth[column] == 0)
         {
            //fall back to the default width for the column
            _columnWidth[column] = _modelController.getDefaultWidthForColumn(column);

            if (_columnWidth[column] == 0)
            {
               if (total != 0 && _modelController.getFieldWidthInCharsForColumn(column) != 0)
               {
                  // The division is done before the multiplication. Example: 810 px over 40 total
                  // chars gives 20 per char, so a 10-char column gets 200 px and the remainder is
                  // dropped.
                  _columnWidth[column] = getMeasuredWidth() / total * _modelController.getFieldWidthInCharsForColumn(column);
               }
               else
               {
                  //default value
                  _columnWidth[column] = DEFAULT_COLUMN_WIDTH;
               }
            }
         }
      }
   }

   @Override
   public void update()
   {
      if (this.getScreenSetActivity().isActivityEnding())
      {
         return;
      }

      super.update();

      // The widget's selected position always follows the model. The list is re-selected only when
      // it differs.
      setSelectedPosition(_modelController.getSelectedPosition());
      if (getAdapter() != null)
      {
         if (_list.getSelectedItemPosition() != _modelController.getSelectedPosition())
         {
            LOGGER.i("selected position", " not the same");
            getAdapter().setSelectedRow(_modelController.getSelectedPosition(), true);
         }
      }
   }

   @Override
   protected TextView[] getContentTextViews()
   {
      return new TextView[] { getSelectedText() };
   }

   public DialogHolder getDialog()
   {
      return _dialog;
   }

   /**
    * Creation of the initial pop up for the generation of the list of objects.
    * 
    * @return the holder for the dialog and its content view
    */
   DialogHolder createListSearchDialog()
   {
      DialogHolder dialog = new DialogHolder();

      Dialog searchDialog = new Dialog(getContext(), R.style.PopUpWindowDialog);
      searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

      String title = _modelController.getLabel();
      dialog._dlg = searchDialog;
      View top = LayoutInflater.from(getContext()).inflate(R.layout.list_search_pop_up, null);
      dialog._top = top;

      _scrollH = (HScrollView)top.findViewById(R.id.search_scroll_horizontal);

      _columnHeaderLayout = null;

      if (title != null)
      {
         TextView titleTextView = (TextView)top.findViewById(R.id.list_search_popup_title);
         titleTextView.setText(title);
      }
      else
      {
         ((TextView)top.findViewById(R.id.list_search_popup_title)).setVisibility(View.GONE);
      }

      _searchField = (EditText)top.findViewById(R.id.list_search_search_field);
      setSearchText(_modelController.evaluateInitialValueRule());
      _searchField.setText(getSearchText());
      // The cursor is placed after the initial text so typing appends to it.
      _searchField.setSelection(getSearchText() == null ? 0 : getSearchText().length());

      WidgetHelpers.applyOurTheme(this.getContext(), _searchField);
      _searchField.setHint(_modelController.getSearchFieldHintText());
      if (_searchText != null)
      {
         _searchField.setText(_searchText);
         _searchField.setSelection(_searchText.length());
      }

      _searchField.requestFocus();
      _searchField.addTextChangedListener(new ListSearchWatcher());

      // The scan button is wired only when the model allows alternate input and a scanner is
      // available.
      if (_modelController.getSearchDialogSupportsAlternateInput() && AgentryAndroidClient.getInstance().isBarcodeScannerAvailable())
      {
         _barcodeScan = (ImageButton)top.findViewById(R.id.list_search_barcode_scan);
         barcodeScanSetupButton(_barcodeScan, this);
      }

      final Button done = (Button)top.findViewById(R.id.list_search_done);

      final String doneText = _modelController.doneButtonText();
      if (doneText != null)
      {
         done.setText(doneText);
      }

      // Done is enabled only once a row is selected, either from the model or by a click below.
      done.setEnabled(_modelController.getSelectedPosition() != -1 ? true : false);

      done.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // The model receives the chosen row before the dialog closes. The search text is kept
            // for the next opening.
            _modelController.processInput(getSelectedPosition());
            ListSearchWidget.this.setSearchText(getSearchField().getText().toString());
            ListSearchWidget.this.getDialog()._dlg.dismiss();
         }
      });

      if (_modelController.hasSpecialValue())
      {
         Button special = (Button)top.findViewById(R.id.list_search_special);
         special.setVisibility(View.VISIBLE);
         special.setText(_modelController.getSpecialValueButtonLabel());
         special.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // The special value goes to the model instead of the selected row.
               _modelController.processInputSpecialValue();

               ListSearchWidget.this.getDialog()._dlg.dismiss();
            }
         });
      }

      Button cancel = (Button)top.findViewById(R.id.list_search_cancel);
      final CharSequence cancelText = _modelController.cancelButtonText();
      // An empty or null label from the model keeps the layout's default Cancel text.
      if (cancelText != null && cancelText.length() > 0)
      {
         cancel.setText(cancelText);
      }
      cancel.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Dismiss the dialog.
            ListSearchWidget.this.getDialog()._dlg.dismiss();
         }
      });

      ArrayList<String> filterTypes = new ArrayList<String>();
      for (int i = 0; i < _modelController.getNumberOfFilterTypes(); i++)
      {
         filterTypes.add(_modelController.getDisplayNameForFilterType(i));
      }

      Spinner s = (Spinner)top.findViewById(R.id.list_search_filter_type_spinner);
      s.setBackgroundResource(android.R.drawable.btn_default);

      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), R.layout.list_search_spinner_item, filterTypes);

      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      s.setAdapter(adapter);
      s.setSelection(_modelController.getFilterType());

      s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
         {
            ListSearchWidget.this.setFilterType(position);

            // The filter type is kept both on the widget and in the model. The list is then
            // re-filtered with the text currently in the field.
            ListSearchWidget.this._modelController.setFilterType(position);

            ListSearchWidget.this._modelController.applyFilter(ListSearchWidget.this.getSearchField().getText().toString());
            ListSearchWidget.this.getAdapter().notifyDataSetChanged();
         }

         public void onNothingSelected(AdapterView<?> parent)
         {
         }
      });

      _scaleGestureDetector = new ScaleGestureDetector(getContext(), new ResizeGestureListener());

      _gestureDetector = new GestureDetector(getContext(), this);

      _gestureDetector.setOnDoubleTapListener(new MyDoubleTapListener());

      // Headers must exist before the adapter and list are set up, because drawing rows reads
      // _headerTextLen, _columnWidth and the header views.
      setupColumnHeaders(top, true);

      _adapter = new ListSearchWidgetAdapter();

      _list = (ListView)top.findViewById(R.id.list_search_widget_listview);
      _list.setAdapter(getAdapter());
      _list.setSelector(R.drawable.list_item_selected);

      // A click selects the row, enables Done, and moves focus off the search field so the
      // keyboard closes.
      _list.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            ListSearchWidget.this.setSelectedPosition(position);
            getAdapter().setSelectedRow(position, true);
            done.setEnabled(true);
            _list.requestFocus();
            setFocusAndDismissKeyboard();
         }
      });

      _list.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
         public void onFocusChange(View v, boolean hasFocus)
         {
            if (!hasFocus)
            {
               // A selected row is restyled when the list loses focus. Without a selection there
               // is nothing to restyle.
               if (ListSearchWidget.this._currentSelectedRow >= 0)
               {
                  setRowStyleOnlistFocusChange();
               }
            }
         }
      });

      searchDialog.setContentView(top);

      return dialog;
   }

   /**
    * On the first call this builds one header per column. Later calls reuse the existing headers
    * and only update their widths. Widths are reloaded each time.
    */
   void setupColumnHeaders(View top, boolean firstTime)
   {
      setUpColumnWidth();
      final int bgColor = getContext().getResources().getColor(R.color.medium_agentry_grey);
      final int hSpacer = (int)getContext().getResources().getDimension(R.dimen.list_search_header_spacer);

      LinearLayout.LayoutParams headerLayoutParams = null;

      for (int columnIndex = 0; columnIndex < _modelController.getDisplayColumnCount(); columnIndex++)
      {
         TextView header;

         int columnWidth = getColumnWidth(columnIndex);

         if (firstTime)
         {
            _columnHeaderLayout = (LinearLayout)top.findViewById(R.id.list_search_list_header);

            _columnHeaderLayout.setOnTouchListener(new View.OnTouchListener()
            {

               @Override
               public boolean onTouch(View v, MotionEvent event)
               {

                  // _touching is set by a header's own touch listener, which returns false so the
                  // event reaches this layout listener. While a pinch is in progress, the touched
                  // header's id (its column index) marks the column being resized. When the pinch
                  // ends, the new width is saved and the state is reset. Other events go to the
                  // gesture detector so that double taps are seen.
                  if (_touching != null && _scaleGestureDetector.onTouchEvent(event))
                  {
                     if (_scaleGestureDetector.isInProgress())
                     {
                        _columnResizing = _touching.getId();
                     }
                     else if (_columnResizing >= 0)
                     {
                        setColumnWidth(_columnResizing);
                        _columnResizing = -1;
                        _touching = null;
                     }
                     else
                     {
                        _gestureDetector.onTouchEvent(event);
                     }
                  }
                  else
                  {
                     _columnResizing = -1;
                  }

                  // A lifted finger always ends the touch on a header, even if no gesture was
                  // recognised.
                  if (event.getAction() == MotionEvent.ACTION_UP)
                  {
                     _touching = null;
                  }

                  // All header-area touches are consumed so the list below does not scroll or
                  // select from them.
                  return true;
               }
            });

            header = new TextView(getContext());

            String headerText = _modelController.getDisplayLabelForColumn(columnIndex);
            header.setText(headerText);
            header.setEllipsize(TextUtils.TruncateAt.END);

            header.setBackgroundColor(bgColor);
            // The header id equals its column index. findViewById(column) and _columnResizing both
            // depend on this.
            header.setId(columnIndex);

            header.setPadding(hSpacer, 0, 0, 0);
            header.setSingleLine(true);

            int lPad = (int)getResources().getDimension(R.dimen.list_view_padding_item_left);
            int rPad = (int)getResources().getDimension(R.dimen.list_view_padding_column_header_right);
            int tbPadding = (int)getResources().getDimension(R.dimen.list_view_padding_column_header_top_bottom);

            header.setPadding(lPad, tbPadding, rPad, tbPadding);

            //calculate the width of the header cell.
            _headerTextLen[columnIndex] = (int)header.getPaint().measureText(headerText) + lPad + rPad + hSpacer;

            if (_columnLabelStyleInfo == null)
            {
               _columnLabelStyleInfo = new StyleInfo();
            }

            _columnLabelStyleInfo.apply(header, _modelController.getColumnLabelStyleJSONString());

            header.setOnTouchListener(new View.OnTouchListener()
            {

               @Override
               public boolean onTouch(View v, MotionEvent event)
               {
                  // Returning false lets the header layout's listener handle the same event after
                  // the touched header is recorded.
                  _touching = (TextView)v;
                  return false;
               }
            });
         }
         else
         {
            header = (TextView)_columnHeaderLayout.getChildAt(columnIndex);
         }

         if (columnIndex == _modelController.getDisplayColumnCount() - 1)
         {
            if (firstTime)
            {
               // The last header fills the rest of the row, matching how the last cell is laid
               // out.
               headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
         }
         else
         {
            //check to see what is larger, column def or header label and use the larger one
            columnWidth = Math.max(columnWidth, _headerTextLen[columnIndex]);
            // The stored column width grows to fit the header text. The header view then gets the
            // width minus the spacer, which it receives back as its right margin. Example: 160
            // with a 2 px spacer gives a 158 px header plus a 2 px margin.
            _columnWidth[columnIndex] = columnWidth;
            columnWidth -= hSpacer;

            if (firstTime)
            {
               headerLayoutParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
               ((ViewGroup.MarginLayoutParams)headerLayoutParams).rightMargin = hSpacer;
            }
            else
            {
               ViewGroup.LayoutParams p = header.getLayoutParams();
               p.width = columnWidth;
            }
         }

         if (firstTime)
         {
            _columnHeaderLayout.addView(header, headerLayoutParams);
         }
      }
      _scrollH.setOnLayoutListener(new Runnable()
      {
         public void run()
         {
            // The horizontal scroller gets the header height only after layout, when the measured
            // height is known.
            _scrollH.setYThreshold(_columnHeaderLayout.getMeasuredHeight());
         }
      });
   }

   /**
    * Persists the width first, because setupColumnHeaders reloads every width through
    * setUpColumnWidth. Calling it before the save would bring back the old width.
    */
   void setColumnWidth(int columnIndex)
   {
      _modelController.saveColumnWidth(columnIndex, _columnWidth[columnIndex]);

      _adapter.notifyDataSetChanged();

      setupColumnHeaders(getDialog()._top, false);

   }

   Dialog getListSearchDialog()
   {
      // Each call builds a new dialog, list and adapter. Nothing from a previous opening is
      // reused.
      _dialog = createListSearchDialog();

      _dialog._top.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      _dialog._dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

      return _dialog._dlg;

   }

   /**
    * Pinch handler for the touched column. The last column is never resized by pinch because its
    * header and cells fill the remaining width.
    */
   class ResizeGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
   {

      public boolean onScale(ScaleGestureDetector detector)
      {
         // Example: a 200 px column pinched with scale 0.25 gives 50, which is raised to the 60 px
         // minimum. A column at 100 with scale 1.5 becomes 150.
         if (_columnResizing >= 0 && _columnResizing < _columnWidth.length - 1)
         {
            float scale = detector.getScaleFactor();

            _columnWidth[_columnResizing] = (int)Math.max(60, _columnWidth[_columnResizing] * scale);

            View resized = _columnHeaderLayout.findViewById(Integer.valueOf(_columnResizing));

            if (resized != null)
            {
               ViewGroup.LayoutParams p = resized.getLayoutParams();
               p.width = _columnWidth[_columnResizing];
               _columnHeaderLayout.requestLayout();
            }

            return true;
         }
         else
         {
            return false;
         }
      }
   }

   private class MyDoubleTapListener implements GestureDetector.OnDoubleTapListener
   {

      /**
       * Double tap. Resize the touched column to fit the longest visible content,
       * which is never shorter than the column header text.
       */
      @Override
      public boolean onDoubleTap(MotionEvent e)
      {
         // Double tap fits the column to the widest visible cell. Every cell width is already at
         // least the header text width.
         _columnResizing = _touching.getId();

         _columnWidth[_columnResizing] = getAdapter().getLongestDataSize(_columnResizing);

         setColumnWidth(_columnResizing);

         _columnResizing = -1;
         _touching = null;
         return true;
      }

      /**
       * Not used.
       */
      @Override
      public boolean onDoubleTapEvent(MotionEvent e)
      {

         return false;
      }

      /**
       * Not used.
       */
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e)
      {
         return false;
      }

   }

   class DialogHolder
   {
      Dialog _dlg;
      View _top;

      boolean isShowing()
      {
         // False when no dialog has been created yet.
         return _dlg != null && _dlg.isShowing();
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      String result = barcodeParseActivityResult(requestCode, resultCode, data);

      if (result != null)
      {
         // A scanned value becomes the search text. It is shown in the field on resume.
         _searchText = result;
      }
   }

   @Override
   public void onResume()
   {
      // Puts the stored search text back into the field, with the cursor at the end.
      if (_searchText != null)
      {
         _searchField.setText(_searchText);
         _searchField.setSelection(_searchText.length());
      }
   }

}
