/*
 * Displays model rows as a multi-column table inside an Android widget, with optional header text,
 * detail pane, barcode scan filter line and add/remove filter buttons. createContentView builds
 * the views in a fixed order: it loads the column order into a Permutation, fills per-column
 * widths, attaches ListViewWidgetAdapter and its listeners, then builds the column header. Each
 * header label supports pinch-to-resize through ResizeGestureListener, long-press drag-to-reorder
 * through LongPressDetector, and tap-to-sort. These share _touching, _columnPosResizing,
 * _longPress and _longPressDetector. Model callbacks such as update, itemAdded and
 * itemsSortChanged re-apply the model's selection, refresh the adapter and update the sort arrows.
 * Every lookup from a displayed column to a model column goes through _columnOrder.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageBitmap;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.HScrollView;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.client.android.ui.utils.Permutation;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListViewWidgetModelController;

/***********************
 * ListView Widget
 ***********************/
public class ListViewWidget extends ListWidget<ListViewWidgetModelController> implements ResultCallback
{
    //Private data static
    static final String            TAG = "ListViewWidget";
    static final AGLogger          LOGGER = AgentryAndroidClient.LOGGER;
    
    //Private data members
    ListView                        _list;
    /**
     * Created in createContentView, and created again in onAttachedToWindow if it is still null
     * when the widget is re-attached.
     */
    ListViewWidgetAdapter           _adapter;
    /**
     * Set to true on detach so that the next attach calls setAdapter again on the list.
     */
    boolean                         _needToAttachAdapter;
    Styles                          _listScreenStyle;
    ImageButton                     _barcodeScan;
    TextView                        _scannerFilterTextView;
    LinearLayout                    _scanLine; 
    ImageButton                     _clearBarcodeScan;          
    /**
     * Holds a parsed scan result from onActivityResult until onResume delivers it to the model and
     * clears it.
     */
    String                          _barcodeScanString;
    /**
     * Header label under the current touch, set by that label's own touch listener. The header
     * layout listener uses it to choose the column to resize, sort or drag, and resets it to null
     * when the gesture ends.
     */
    TextView                        _touching;  
    /**
     * Set only by LongPressDetector.run. It stops the following ACTION_UP from being treated as a
     * sort tap, and is cleared on up or cancel.
     */
    boolean                         _longPress;
    ScaleGestureDetector            _gestureDetector;
    StyleInfo                       _columnLabelStyleInfo;
    LinearLayout                    _columnHeaderLayout;
    HScrollView                     _scrollH;
    /**
     * Long-press runnable waiting on postDelayed, or null when none is pending. It is removed and
     * nulled whenever the header listener consumes an event, and it nulls itself after it runs.
     */
    LongPressDetector               _longPressDetector;
    private TextView                _detailText;
    private TextView                _listHeaderText;
    StyleInfo                       _detailPaneStyleInfo;
    private StyleInfo               _headerStyleInfo;
    private final boolean           _allowColumnReorder;
    /**
     * Maps displayed column positions to initial model column indexes. It is read through the two
     * helper methods at the end of the class and changed by drag-and-drop in the header.
     */
    Permutation     _columnOrder;
    final boolean                   _allowColumnSort;
    /**
     * Sort column as a displayed position, not a model index, so it can be compared directly with
     * header loop indexes.
     */
    int                             _currentSortColumnPosition;
    boolean                         _isColumnSortAscending;

    /**
     * Widths in pixels, indexed by displayed position. columnWidthSetup reallocates the array, and
     * the pinch listener changes it in place.
     */
    int []                          _columnWidth;
    int                             _columnPosResizing = -1; //position in the resulting arrangement after reorder
    /**
     * Raw adapter position last passed to setSelectedRow. When a special-value row exists, this
     * position still includes its offset of one.
     */
    int                             _currentSelectedRow = -1;

    //Delay before a held column header starts a drag
    final static int LONG_PRESS_TIMEOUT_MS = 1400;
    
  
/**********
 * Methods
 **********/
    
    /**
     * ListViewWidget(ListViewWidgetModelController modelController)
     * Default constructor with model controller
     */
    public ListViewWidget(ListViewWidgetModelController modelController)
    {
        // The sort and reorder flags are read once here into final fields, so header behaviour is
        // fixed for the whole life of the widget.
        super(modelController);
        _allowColumnSort = _modelController.sortSupported();
        _allowColumnReorder = _modelController.canReorderColumns();
    }
    
    //Update text view to show data from model - must be called after list data is known
    void updateDetailText()
    {
        // _detailText is assigned only when the model uses a detail pane, so without one this
        // method does nothing.
        if( _detailText != null )
        {
            _detailText.setText( _modelController.getDetailText() );

            // The StyleInfo is created lazily on first use and then reused for every later refresh
            // of the pane.
            if( _detailPaneStyleInfo == null)
            {
                _detailPaneStyleInfo = new StyleInfo();
            }
            _detailPaneStyleInfo.apply(_detailText, _modelController.getListDetailPaneStyleJSONString() );

            //If the controller supports OS URL parsing, add the links
            if( _modelController.enableContentHyperlinkRecongitionByOS())
            {
                Linkify.addLinks(_detailText, Linkify.ALL);
            }
        }
    }

    /**
     * Implemented to allow the upgrade of a single column width
     * @param column
     */
    void setColumnWidth(int column )
    {
        // The width array is indexed by displayed position, but the saved width is keyed by the
        // model column that _columnPosResizing maps back to. The header touch listener passes
        // _columnPosResizing itself as the column, so both indexes name the same column.
        _modelController.saveColumnWidth(columnCurrentPositionToInitialPosition(_columnPosResizing), _columnWidth[column] );
        _adapter.notifyDataSetChanged(); //added to adjust for column widths
        //Request layout to display size correctly
        columnHeadersPopulate(getContentView(), false );
    }
    
    /**
     * Builds or refreshes the header as a row of three views per column: label, sort arrow and
     * spacer. The last column has no spacer, so n columns give 3n-1 children; 4 columns give 11.
     * Child indexes iColumnFill*3, *3+1 and *3+2 depend on this layout.
     */
    void columnHeadersPopulate( View view, boolean isFirstTime )
    {
       _columnHeaderLayout = (LinearLayout)view.findViewById(R.id.list_view_column_header);
        
        final int color = getContext().getResources().getColor(R.color.medium_agentry_grey);
        final int spacer = ( int )(getContext().getResources().getDimension(R.dimen.list_search_header_spacer));
        //Add spacing to accommodate sort arrows
        
        int sortingRowWidth = 0;
        
        if( _allowColumnSort)
        {
            // When sorting is allowed, each column reserves this much width for its arrow, so that
            // the label and arrow together fill the column width.
            sortingRowWidth = ( int )(getContext().getResources().getDimension(R.dimen.list_sort_icon_width));
        }

        boolean rebuildColumnHeder = false;
        // The existing views are reused only when the child count still matches the 3n-1 layout
        // and the caller did not ask for a fresh build. Any other case clears the header and
        // rebuilds it.
        if( ( _columnHeaderLayout.getChildCount() == _modelController.getDisplayColumnCount()*3 - 1)
                && !isFirstTime )
        {
            rebuildColumnHeder = false;
        }
        else
        {
            _columnHeaderLayout.removeAllViews();
            rebuildColumnHeder = true;
        }
       
        //Handle column resize, reorder and sort gestures on the header
        _columnHeaderLayout.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean consume = false;
                // Pinch handling comes first, and only when a label is under the finger. While the
                // detector has a scale in progress, the column is recorded; once the pinch has
                // ended, the new width is committed.
                if( _touching != null && _gestureDetector.onTouchEvent(event) )
                {
                    if( _gestureDetector.isInProgress() )
                    {
                        forceAgentryFocus();
                        // A label's id is its initial model index, set when the label is created,
                        // so it is converted to the current displayed position.
                        _columnPosResizing = columnInitialPositionToCurrentPosition(_touching.getId());
                        LOGGER.d(TAG, "onTouch(" + event.getAction() + "): start progress col=" + _columnPosResizing );
                        consume = true;
                    }
                    else if( _columnPosResizing >= 0 )
                    {
                        LOGGER.d(TAG, "onTouch(" + event.getAction() + "): column resizing=" + _columnPosResizing);
                        setColumnWidth(_columnPosResizing);
                        _columnPosResizing = -1;
                        _touching = null;
                        consume = true;
                    }
                    else
                    {
                        LOGGER.d(TAG, "onTouch(" + event.getAction() + "): nothing?");
                    }
                }
                else
                {
                    // Any event without a touched label, or one the detector rejects, drops a
                    // resize that is still open.
                    LOGGER.d(TAG, "onTouch(" + event.getAction() + "): ignored");
                    _columnPosResizing = -1;
                }
                
                if( !consume )
                {
                    switch(event.getAction() )
                    {
                    // Reordering starts with a delayed runnable. If the finger is still down and
                    // has not moved after LONG_PRESS_TIMEOUT_MS, the drag begins.
                    case MotionEvent.ACTION_DOWN:
                        if( _allowColumnReorder )
                        {
                            _longPressDetector = new LongPressDetector(event);
                            postDelayed(_longPressDetector, LONG_PRESS_TIMEOUT_MS);
                        }
                        break;
                        
                    case MotionEvent.ACTION_MOVE:
                        //Stop the long press detection if motion exceeded a minimum threshold
                        if( _longPressDetector != null && _longPressDetector.tooMuchMotion(event) )
                        {
                            consume = true;
                        }
                        break;
                        
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A release with no long press counts as a tap on the label, so the list
                        // is sorted by the label's id, which is a model column index.
                        if( !_longPress && _allowColumnSort && _touching != null )
                        {
                            _detailScreen.forceAgentryFocus( ListViewWidget.this );
                            _modelController.sortList(_touching.getId());
                        }
                        _touching = null;
                        _longPress = false;
                        consume = true;
                        break;
                    }
                }
                
                // Consumed events cancel a pending long press. This covers movement, taps and
                // pinch steps alike, so a drag can start only from a still hold.
                if( consume && _longPressDetector != null )
                {
                    //touch event consumed - discard the pending long-press detector
                    removeCallbacks(_longPressDetector);
                    _longPressDetector = null;
                }
                
                // The listener always returns true so that the header keeps receiving the rest of
                // each gesture, including events it did not act on.
                return true;
            }
            
        });
        
        for( int iColumnFill = 0; iColumnFill < (_modelController.getDisplayColumnCount() ); iColumnFill++ )
        {
            TextView text;
            ImageView sortImage = null;
            
            if( rebuildColumnHeder)
            {
                //Add column name text and sort arrows
                text = new TextView(getContext());
                text.setTextColor(getContext().getResources().getColor( R.color.agentry_text_color));
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setBackgroundColor(color);
                text.setPadding(spacer, 0, 0, 0);
                // The id is the initial model column index. The resize listener's findViewById,
                // the sort tap and the drop handler all depend on it.
                text.setId( columnCurrentPositionToInitialPosition(iColumnFill) );
                text.setSingleLine(true);
                final int leftPadding;
                final int rightPadding;
                final int topBottomPadding;
                leftPadding = (int)getResources().getDimension(R.dimen.list_view_padding_item_left);
                rightPadding = (int)getResources().getDimension(R.dimen.list_view_padding_column_header_right);
                topBottomPadding = (int)getResources().getDimension(R.dimen.list_view_padding_column_header_top_bottom);
                // This second setPadding replaces the spacer padding set a few lines above.
                text.setPadding(leftPadding, topBottomPadding, rightPadding, topBottomPadding);
                //Necessary to make drag and drop work
                text.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        _touching = (TextView)v;
                        // Returning false leaves the event unconsumed, so after recording the
                        // label the touch still reaches the header layout's listener.
                        return false;
                    }
                });
                
                // Drag-and-drop events exist only from Honeycomb on, so older platforms get
                // headers that cannot be reordered.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                {
                    final int inColumn = iColumnFill;
                    text.setOnDragListener(new OnDragListener()
                    {
                        
                        @Override
                        public boolean onDrag(View v, DragEvent event)
                        {
                            // Drops are ignored while a pinch resize is active, so a resize and a
                            // reorder cannot change the same arrangement at once.
                            if( _columnPosResizing >= 0 )
                            {
                                //We are resizing a column, don't allow this to be clobbered
                                return false;
                            }
                            
                            switch(event.getAction() )
                            {
                            case DragEvent.ACTION_DROP:
                                // The local state is the dragged label that LongPressDetector
                                // passed to startDrag. Its id is a model index, while inColumn is
                                // the displayed position of the drop target.
                                View view = (View)event.getLocalState();
                                LOGGER.i(TAG, "DROPPED item " + view.getId() + " ON column " + inColumn );
                                forceAgentryFocus();
                                _columnOrder.move(inColumn, view.getId() );
                                _modelController.saveColumnOrder(_columnOrder.toArray() );
                                // The width array is indexed by displayed position, so widths are
                                // reloaded for the new order. The header is then rebuilt in full,
                                // because label ids and positions no longer match the old views.
                                columnWidthSetup(); //Reset the column widths for new permuation
                                _adapter.notifyDataSetChanged(); //added to adjust for column widths
                                //Request layout to display size correctly
                                columnHeadersPopulate(getContentView(), true );
                                _touching = null;
                                //fall through
                            case DragEvent.ACTION_DRAG_ENTERED:
                            case DragEvent.ACTION_DRAG_EXITED:
                            case DragEvent.ACTION_DRAG_ENDED:
                                return true; 
                            }
                            
                            // Every drag event is accepted, including ACTION_DRAG_STARTED, which
                            // keeps each label listening for the rest of the drag so it can
                            // receive the drop.
                            return true;
                        }
                    });
                }
                
                if( _allowColumnSort )
                {
                    //Add the sort arrow
                    _currentSortColumnPosition = columnInitialPositionToCurrentPosition(_modelController.currentSortColumnPosition());
                    _isColumnSortAscending = _modelController.isAscending();
                    sortImage = new ImageView(getContext());
                    sortImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    final int inColumn = iColumnFill;
                    sortImage.setOnClickListener(new OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            // Tapping the arrow sorts by the model column shown at this label's
                            // position when the header was built.
                            _modelController.sortList(columnCurrentPositionToInitialPosition(inColumn));
                        }
                    });
                    if( _currentSortColumnPosition == iColumnFill)
                    {
                        if( _isColumnSortAscending )
                        {
                            sortImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_ascending));
                        }
                        else
                        {
                            sortImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_descending));
                        }
                    }
                    else
                    {
                        // Only the currently sorted column shows an arrow. Every other column
                        // keeps an empty ImageView so the spacing stays the same.
                        sortImage.setImageDrawable(null);
                    }
                }
                else
                {
                    //Must be add to test for existence
                    sortImage = new ImageView(getContext());
                    // When sorting is off, this hidden ImageView still fills the middle slot of
                    // each column's group of three, so the child indexes stay valid.
                    sortImage.setVisibility(View.GONE);
                }
                
            }
            else
            {
                //Reuse text that exists found later
                text = (TextView)_columnHeaderLayout.getChildAt(iColumnFill*3);
                // In the reuse path, only the arrow images are refreshed from the cached sort
                // fields, which itemsSortChanged keeps current.
                if( _allowColumnSort)
                {
                    sortImage = (ImageView)_columnHeaderLayout.getChildAt(iColumnFill*3 + 1);
                    if( _currentSortColumnPosition == iColumnFill)
                    {
                        if( _isColumnSortAscending )
                        {
                            sortImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_ascending));
                        }
                        else
                        {
                            sortImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_descending));
                        }
                    }
                    else
                    {
                        sortImage.setImageDrawable(null);
                    }
                }
            }

            //Setup the text
            text.setText(
                    _modelController.getDisplayLabelForColumn(
                            columnCurrentPositionToInitialPosition(iColumnFill) ) );
            //Layout trick - this width plus the width of the sortImage will equad the text width
            //otherwise we go awry
            int textViewWidth = getColumnWidth(iColumnFill) - sortingRowWidth;
            if(_columnLabelStyleInfo == null)
            {
                _columnLabelStyleInfo = new StyleInfo();
            }

            _columnLabelStyleInfo.apply(text, _modelController.getColumnLabelStyleJSONString() );

            // The last column adds no spacer, which gives the header its 3n-1 child count.
            if( iColumnFill == _modelController.getDisplayColumnCount() - 1)
            {
                if( rebuildColumnHeder )
                {   
                    //fill out the rest of the column and place sort at the very edge
                    LinearLayout.LayoutParams params = null;
                    
                    // A single column stretches across the view, with the label weighted 0.9 and
                    // the arrow 0.1, instead of using a fixed width.
                    if( _modelController.getDisplayColumnCount() == 1 )
                    {
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                ViewGroup.LayoutParams.WRAP_CONTENT,0.9f);
                        if( sortImage != null )
                        {
                            sortImage.setLayoutParams(new LinearLayout.LayoutParams( sortingRowWidth, sortingRowWidth,0.1f ));
                        }
                    }
                    else
                    {
                        //fixed width text for the last column
                        params = new LinearLayout.LayoutParams( textViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT ); 
                        if( sortImage != null )
                        {
                          sortImage.setLayoutParams(new RelativeLayout.LayoutParams( sortingRowWidth, 
                                  sortingRowWidth ));
                        }
                      }
                    _columnHeaderLayout.addView(text, params);
                    _columnHeaderLayout.addView(sortImage);
                }
            }
            else
            {
                //add space for the sort arrow to the text view's layout but show the sort icons
                
                textViewWidth -= spacer;
                
                if( rebuildColumnHeder )
                {
                    View space = new View(getContext());
                    space.setBackgroundColor(0xFFFFFFFF);
                    space.setLayoutParams(new RelativeLayout.LayoutParams(
                            spacer,
                            ViewGroup.LayoutParams.MATCH_PARENT));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    _columnHeaderLayout.addView(text, params);
                    if( sortImage != null )
                    {
                        sortImage.setLayoutParams(new RelativeLayout.LayoutParams(sortingRowWidth, sortingRowWidth ));
                        _columnHeaderLayout.addView(sortImage);
                    }
                    _columnHeaderLayout.addView( space );
                }
                else
                {
                    //This seems to be the only way to update this stuff
                    text.getLayoutParams().width = textViewWidth;
                    ( ( ImageView )_columnHeaderLayout.getChildAt(iColumnFill*3 + 1 )).getLayoutParams().width = sortingRowWidth;
                    // Index *3+2 is the spacer, which exists only for columns that are not last,
                    // so this branch never runs for the last column.
                    _columnHeaderLayout.getChildAt(iColumnFill*3 + 2).getLayoutParams().width = spacer;
                }
            }
        }
        // Once the header has been laid out, its measured height is passed to the horizontal
        // scroll view as its Y threshold.
        _scrollH.setOnLayoutListener(new Runnable() 
        {
            @Override
            public void run() {
                //Alert the HScrollView that the height is set
                _scrollH.setYThreshold(_columnHeaderLayout.getMeasuredHeight());
            }
        });
    }

    /**
     * Reallocates widths for the current column count and fills each one in order: the stored
     * width, then the model default, then a resource dimension. A zero counts as missing at each
     * step. _columnOrder must be set first, because each lookup maps a displayed position to a
     * model column.
     */
    public void columnWidthSetup()
    {
        //First time round initialize from stored values or defaults
        _columnWidth = new int[_modelController.getDisplayColumnCount()];
        for( int iColumn = 0; iColumn < _modelController.getDisplayColumnCount(); iColumn++ )
        {
            _columnWidth[iColumn] = _modelController.loadColumnWidth(columnCurrentPositionToInitialPosition(iColumn));
            if( _columnWidth[iColumn] == 0 )
            {
                //invalid stored width
                _columnWidth[iColumn] = _modelController.getDefaultWidthForColumn(columnCurrentPositionToInitialPosition(iColumn));
                if( _columnWidth[iColumn] == 0)
                {
                    //invalid default -- model returns zero
                    _columnWidth[iColumn] = getContext().getResources().getDimensionPixelSize(R.dimen.list_view_default_column_width);
                }
                else
                {
                    LOGGER.i(TAG, "Default column width for column " + iColumn + " was " + _columnWidth[iColumn] );
                }
            }
            else
            {
                LOGGER.i(TAG, "Stored column width for column " + iColumn + " was " + _columnWidth[iColumn] );
            }
        }
    }

    /**
     * getAdapter()
     * Returns the list adapter
     */
    public ListViewWidgetAdapter getAdapter()
    {
         return _adapter;
    }
    
    /**
     * column count as displayed
     */
    public int getColumnCount()
    {
        return _modelController.getDisplayColumnCount();
    }

    //called when sizing the columns
    public int getColumnWidth(int column )
    {
        // The column index is a displayed position. The array must already be filled by
        // columnWidthSetup.
        return _columnWidth[column];
    }

    /**
     * getListView()
     * Returns the list view
     */
    public ListView getListView()
    { 
        return _list;
    }
    
    /**
     * getRowCount()
     * Returns the number of displayed rows
     */
    public int getRowCount()
    {
        return _modelController.getDisplayRowCount();
    }

    /**
     * createContentView()
     * Builds the list view, its headers, scan line and detail pane
     */
    @Override
    public View createContentView()
    {
        // The order of steps matters here. The column order is set before the widths, the widths
        // before the adapter and header read them, and the gesture detector before the header
        // listener uses it.
        View view = null;

        view = inflateContentView(R.layout.list_view_widget);
        _list = (ListView) view.findViewById(R.id.list_view_widget_listview);
        _scrollH = (HScrollView)view.findViewById(R.id.list_view_scroll_horizontal);
        
        int columnOrder[] = _modelController.loadColumnOrder();
        // With no saved order, the Permutation is built from the display column count alone.
        if( columnOrder == null )
        {
            _columnOrder = new Permutation(_modelController.getDisplayColumnCount());
        }
        else
        {
            _columnOrder = new Permutation(columnOrder);
        }
        
        //Compute static column width
        columnWidthSetup();

        if( _modelController.getUseHeaderPane() )
        {
            _listHeaderText = (TextView)view.findViewById(R.id.list_view_header_text);
            _listHeaderText.setVisibility(View.VISIBLE);
            
            int horizontalPad = (int)getResources().getDimension( R.dimen.list_view_padding_header_left_right );
            int verticalPad = (int)getResources().getDimension( R.dimen.list_view_padding_header_top_bottom );
            _listHeaderText.setPadding( horizontalPad, verticalPad, horizontalPad, verticalPad );
            updateListHeader();
        }
        
        // The scan button is shown only when the model allows it and the client reports that a
        // scanner is available.
        if( _modelController.getAllowsScanButton() && AgentryAndroidClient.getInstance().isBarcodeScannerAvailable() )
        {
            _barcodeScan = (ImageButton) view.findViewById(R.id.list_view_barcode_scan);
            _barcodeScan.setVisibility(View.VISIBLE);
            barcodeScanSetupButton(_barcodeScan, this);
        }
        
        _scanLine =(LinearLayout) view.findViewById(R.id.list_view_scan_line);
        _scannerFilterTextView = (TextView)view.findViewById(R.id.list_view_scan_filter_text);
        _clearBarcodeScan = (ImageButton) view.findViewById(R.id.list_view_clear_scan_filter);
        if( _modelController.isListScanFiltered() )
        {
            _scanLine.setVisibility(View.VISIBLE);
            _scannerFilterTextView.setText(_modelController.getScanFilterString());
        }

        ImageButton addFilterButton = (ImageButton) view.findViewById(R.id.list_view_add_filter_button);
        ImageButton removeFilterButton = (ImageButton) view.findViewById(R.id.list_view_remove_filter_button);
        setUpFilterButtons(addFilterButton, removeFilterButton);

        // Clearing the scan filter resets the model, empties the filter text and hides the scan
        // line.
        _clearBarcodeScan.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                forceAgentryFocus();
                _modelController.clearScanFilter();
                _scannerFilterTextView.setText("");
                _scanLine.setVisibility(View.GONE);
            }
        });
        
        //Attach the adapter; selections are passed on to the model controller
        _adapter = new ListViewWidgetAdapter();
        _list.setAdapter(_adapter);
        // The adapter is attached here, so the flag is cleared until the next detach sets it
        // again.
        _needToAttachAdapter = false;

        _list.setSelector(R.drawable.list_item_selected);
        
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View item, int pos, long id)
            {
                // A click first marks the adapter as selected, so a special-value row at position
                // -1 can draw as selected. The raw position is passed on, and setSelectedRow
                // removes the special-row offset.
                getAdapter().setSelected();
                getAdapter().setSelectedRow(pos,true);
                _list.requestFocus();
                setFocusAndDismissKeyboard();
            }
        } );
        
        // A long click selects the row and runs the double-click action only when the model
        // enables it for that row. Returning true stops a normal click from also firing.
        _list.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
        {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id)
            {
                getAdapter().setSelectedRow(position, true);
                if( _modelController.getDoubleClickActionEnableType(position) == ActionEnableType.ActionEnable)
                {
                    forceAgentryFocus();
                    _modelController.executeDoubleClickAction();
                }
                return true;
            }
        } );
        
        _list.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the list loses focus with a row highlighted, the row styling is reapplied
                // for the unfocused state.
                if( !hasFocus && _currentSelectedRow >= 0 )
                {
                    //Make highlighted row the selected color if not in focus
                    setRowStyleOnlistFocusChange();
                }
            }
        }
            );
        
        // The detector is created before columnHeadersPopulate, whose touch listener calls it.
        _gestureDetector = new ScaleGestureDetector( getContext(), new ResizeGestureListener() );
        
        columnHeadersPopulate( view, true );
        
        _listScreenStyle = new Styles();
        _listScreenStyle.parse(_modelController.getListScreenStyleJSONString() );
        
        _list.setBackgroundColor( _listScreenStyle.getBackgroundColorAsInt() );

        if(_modelController.getUseDetailPane())
        {
            ScrollView detailScroll = (ScrollView)view.findViewById(R.id.list_view_detail_scroll);
            _detailText = (TextView)view.findViewById(R.id.list_view_detail_text);
            int horizontalPad = (int)getResources().getDimension( R.dimen.list_view_padding_detail_left_right );
            int verticalPad = (int)getResources().getDimension( R.dimen.list_view_padding_detail_top_bottom );
            _detailText.setPadding( horizontalPad, verticalPad, horizontalPad, verticalPad );
            updateDetailText();

            ViewGroup.LayoutParams params = detailScroll.getLayoutParams();
            // The detail pane gets a fixed height taken from the model, not one measured from its
            // content.
            params.height = _modelController.getDetailPaneHeight();
            detailScroll.setLayoutParams(params);

            detailScroll.setVisibility(View.VISIBLE);
        }
        
        getScreenSetActivity().registerWidgetListener(this);

        LOGGER.i(TAG, "ListViewWidget.createContentView()");
        return view;

    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow()
    {
        // Restores the adapter removed by a detach. It creates the adapter if createContentView
        // never did.
        super.onAttachedToWindow();
        if (_needToAttachAdapter)
        {
            if (_adapter == null)
            {
                _adapter = new ListViewWidgetAdapter();
            }
            _list.setAdapter(_adapter);
            _needToAttachAdapter = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        _needToAttachAdapter = true;
    }

/*
 * Callback updating functions
 */
    @Override
	public void update()
    {
    	// Callbacks are ignored while the activity is ending. _list is null until
    	// createContentView has run.
    	if (getScreenSetActivity().isActivityEnding())
    	{
    		return;
    	}
    	
    	super.update();
    	if (_list == null) {
    	    return;
    	}
    	
    	LOGGER.i(TAG,"update::selected position not the same "+ _modelController.getSelectedPosition());

      	// The model's selection is reapplied and scrolled into view, except when a special-value
      	// row is present, because the positions are then offset by one.
      	if(_modelController.getSelectedPosition() != -1 && !_modelController.hasSpecialValue())
      	{
      		int rowPos = _modelController.getSelectedPosition();
      		getAdapter().setSelectedRow(rowPos, true);
      		_list.setSelection(rowPos);
      	}
      	if (getAdapter() != null)
      	{
          	getAdapter().notifyDataSetChanged();
      	}
      	LOGGER.i(TAG,"ListViewWidget::update() called");
    }

    /**
     * setEnabled(boolean enabled)
     * Enables or disables the list, the horizontal scroll and the scan button
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _list.setEnabled(enabled);
        // while disabled, the horizontal scroll consumes all touch events
        if (!enabled) {
            // While disabled, a listener that consumes every touch blocks horizontal scrolling;
            // enabling removes it.
            _scrollH.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            if(_scrollH != null) {
                _scrollH.setOnTouchListener(null);
            }
            else {
                LOGGER.e(TAG, "Scrollh not found");
            }
        }

        if(_barcodeScan != null) {
            _barcodeScan.setEnabled(enabled);
        }
    }

    /*
     *   Set the header for the list screen
     */
    @Override
    protected void setListHeaderText(String text)
    {
        // _listHeaderText exists only when the model uses a header pane, so otherwise this method
        // does nothing.
        if( _listHeaderText != null )
        {
            _listHeaderText.setText( text );
            _listHeaderText.setTextColor(getContext().getResources().getColor( R.color.agentry_text_color));
            if(_headerStyleInfo == null)
            {
                _headerStyleInfo = new StyleInfo();
            }
            _headerStyleInfo.apply(_listHeaderText, _modelController.getHeaderStyleJSONString() );
        }
    }

	@Override
	public void itemAdded(int itemRowStart, int rowCount, int columnCount,boolean isBulkUpdate)
	{
		if (getScreenSetActivity().isActivityEnding())
		{
			return;
		}
		
		super.itemAdded(itemRowStart, rowCount, columnCount, isBulkUpdate);
		if(_list == null){
		    return;
		}
		LOGGER.i(TAG,"ListViewWidget::itemAdded()" + Long.toString(itemRowStart) );
		if (getAdapter() != null)
		{ 
			// The model's selection is reapplied after rows are inserted, because positions after
			// the insert point may have shifted.
			if(_modelController.getSelectedPosition() != -1)
			{
			    getAdapter().setSelectedRow(_modelController.getSelectedPosition(),true);
			}
			getAdapter().notifyDataSetChanged();
		}
	}
	@Override
	public void itemChanged(int itemRowStart, int rowCount, int columnCount)
	{
		if (getScreenSetActivity().isActivityEnding())
		{
			return;
		}
		
		super.itemChanged(itemRowStart, rowCount, columnCount);
		
		LOGGER.i(TAG,"ListViewWidget::itemChanged() called");
	}
	@Override
	public void itemRemoved(int itemRowStart, int rowCount, int columnCount,boolean isBulkUpdate)
	{
		if (getScreenSetActivity().isActivityEnding())
		{
			return;
		}
		
		super.itemRemoved(itemRowStart, rowCount, columnCount, isBulkUpdate);
		if(_list == null) {
       		return;
    	}

		LOGGER.i(TAG,"ListViewWidget::itemRemoved() selected position, position" + Integer.toString(_modelController.getSelectedPosition()) + " " + Integer.toString(itemRowStart) );
		if (getAdapter() != null)
		{
			if(_modelController.getSelectedPosition() != -1)
			{
				LOGGER.i(TAG,"itemRemoved::selected position not the same");
				// Here setSelectedRow is called without a refresh, so the explicit notify that
				// follows is the only one.
				getAdapter().setSelectedRow(_modelController.getSelectedPosition(),false);
			}
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void allItemsChanged()
	{
		if (getScreenSetActivity().isActivityEnding())
		{
			return;
		}
		
		super.allItemsChanged();
    	// this call can happen before the UIManager assigns the view to list 
    	if(_list == null){
       		return;
    	}
		LOGGER.i(TAG,"ListViewWidget::itemsChanged called");
        
        // The scan line is kept in step with the model's filter state each time the whole list
        // changes.
        if (_modelController.isListScanFiltered())
        {
            _scanLine.setVisibility(LinearLayout.VISIBLE);
            _scannerFilterTextView.setText(_modelController.getScanFilterString());
        }
        else
        {
            _scanLine.setVisibility(LinearLayout.GONE);
        }
		
		if (getAdapter() != null)
		{ 
			if(_modelController.getSelectedPosition() != -1)
				getAdapter().setSelectedRow(_modelController.getSelectedPosition(),true);
			getAdapter().notifyDataSetChanged(); 
		}
	}
	
	@Override
	public void itemsSortChanged(int columnPosition, boolean isAscending)
	{ 
		if (getScreenSetActivity().isActivityEnding())
		{
			return;
		}
		
		// The cached sort state is updated before the null check, so a header built later still
		// shows the arrows correctly.
		_currentSortColumnPosition = columnInitialPositionToCurrentPosition(columnPosition);
		_isColumnSortAscending = isAscending;
		if(_list == null)
		{
		    return;
		}
		if (getAdapter() != null)
		{ 
			int rowPos = _modelController.getSelectedPosition();
			// With a selection, setSelectedRow's refresh notifies the adapter, and the row is
			// scrolled to the top. Without one, the adapter is notified directly.
			if(rowPos != -1)
			{
				getAdapter().setSelectedRow(rowPos, true);
				_list.setSelectionFromTop(rowPos, 0);
			}
			else 
			{ 
			    getAdapter().notifyDataSetChanged();
			}
		}
		// Arrows are updated only when the header has its full 3n-1 layout, so that index *3+1 is
		// always a sort ImageView.
		if( _columnHeaderLayout.getChildCount() == _modelController.getDisplayColumnCount()*3 - 1 )
		{
			//Notify column headers of sort change
			for( int iColumnSortIconSet = 0; iColumnSortIconSet < _modelController.getDisplayColumnCount(); iColumnSortIconSet++ )
			{
				ImageView imageView = ( ImageView )_columnHeaderLayout.getChildAt(iColumnSortIconSet*3+1);
				if( _currentSortColumnPosition == iColumnSortIconSet)
                {
                    if( _isColumnSortAscending )
                    {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.sort_ascending));
                    }
                    else
                    {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.sort_descending));
                    }
                }
                else
                {
                    imageView.setImageDrawable(null);
                }
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
	    // Only logs; no views or bitmaps are released here.
	    AgentryImageBitmap.LOGGER.d("AgentryImageBitmap", "ListViewWidget.onDestroy()");
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The parsed result is kept until onResume, which passes it to the model.
        _barcodeScanString = barcodeParseActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onResume()
    {
        // A pending scan is delivered once: the model is told the scan button was used, the data
        // is handed to the client UI manager, and the field is cleared.
        if (_barcodeScanString != null)
        {
            _modelController.scanButtonClicked();
            ClientUIManagerInterop.getInstance().receiveAlternateInputScannerData("", _barcodeScanString);
            _barcodeScanString = null;
        }
    }

    /**********************
     * Private inner class
     **********************/
    private class ViewHolder 
    {
        /**
         * Both arrays are indexed by displayed column position and sized to the column count when
         * the row view was created.
         */
        ImageView[] _image;
        TextView[] _text;
    }

/***********************
 *  List Adapter for List Items
 *  Contains techniques for selection and recycling views
 ***********************/
public class ListViewWidgetAdapter extends BaseAdapter
    {
//Private data member
        int     _lastRowCount;
        /**
         * Set by the first item click and never cleared. It allows the special-value row, at
         * position -1, to draw with the selected background.
         */
        boolean _isSelected;
/*******************
 *   Methods
 *******************/
        /*
         * Method to load widgets to view
         */
        private void generalView(int rowPosition, ViewHolder viewHolder) 
        {
            TextView  text;
            ImageView badge;
            // Compares the adjusted row with the raw position stored by setSelectedRow.
            boolean bSelectedRow = (rowPosition == _currentSelectedRow)? true: false;
            // Row 0 gives 1 % 2 != 0, so it counts as even. Zero-based positions 0, 2 and 4 get
            // the even style.
            boolean bEvenRow = ((rowPosition + 1) % 2 != 0)? true: false;
            // The row highlight style is fetched only when the parent reports that highlight
            // styling is available; otherwise null is passed on.
            String rowStyleJson = _highlightRowStyleAvailable ? (_modelController.getRowHighlightStyleJSONString(rowPosition)) : null;

            for (int iColumnFill = 0; iColumnFill < getColumnCount(); iColumnFill++) 
            {
                text = viewHolder._text[iColumnFill];
                badge = viewHolder._image[iColumnFill];
                
                //Setup the label
                text.setText( _modelController.getDisplayStringForRowAndColumn(rowPosition, 
                        columnCurrentPositionToInitialPosition(iColumnFill) ) );
                
                setRowStyle(text, bSelectedRow, bEvenRow, rowStyleJson);
                
                //Setup the image
                AgentryImage image = _modelController.getDisplayImageForRowAndColumn(rowPosition, 
                        columnCurrentPositionToInitialPosition(iColumnFill) );
                Bitmap bitmap = null;
                // Only valid images are decoded. A null bitmap falls through to the text-only
                // layout.
                if(image != null && image.isValid() ) {
                    bitmap = AgentryImageBitmap.decodeBitmap(image);
                }
                if( bitmap != null )
                {
                    badge.setImageBitmap(bitmap);
                    badge.setVisibility(View.VISIBLE);
                    
                    //Rethink layout
                    ViewGroup.LayoutParams params = badge.getLayoutParams();
                    //Use 1/4 of the row for image
                    params.width = getColumnWidth(iColumnFill)/4;
                    badge.setLayoutParams(params);
                    
                    params = text.getLayoutParams();
                    //3/4 for text
                    params.width = getColumnWidth(iColumnFill)*3/4;
                    text.setLayoutParams(params);
                }
                else
                {
                    badge.setVisibility(View.GONE);
                    
                    //Reset text to full width
                    ViewGroup.LayoutParams params = badge.getLayoutParams();
                    // Recycled views may have shown an image, so the badge width is reset to zero
                    // and the text gets the full column width.
                    params.width = 0;
                    badge.setLayoutParams(params);
                    
                    params = text.getLayoutParams();
                    params.width = getColumnWidth(iColumnFill);
                    text.setLayoutParams(params);
                }
            }
        }

        @Override
        public int getCount()
        {
            int count = _modelController.getDisplayRowCount();

            //remember the last non-empty row count
            if (count > 0) {
                // The last positive row count is remembered for use while the activity is ending.
                _lastRowCount = count;
            }

            //While the activity is ending, keep reporting the last known row count
            if (getScreenSetActivity().isActivityEnding())
            {
                // While the activity is ending, a count of zero or less is replaced by the last
                // positive count. The special-value row is not added in that case.
                return count <= 0? _lastRowCount:count;
            } 

            // A special-value row adds one extra item at the top of the list.
            return _modelController.hasSpecialValue()? count+1:count;
        }

        @Override
        public Object getItem(int position)
        {
            // The returned value is the position itself, shifted by one when a special-value row
            // exists.
            return _modelController.hasSpecialValue() ? position + 1 : position;
        }

        @Override
        public long getItemId(int position)
        {
            return _modelController.hasSpecialValue() ? position + 1 : position;
        }

        /**
         * View getView(int rowPosition, View item, ViewGroup parent)
         * Populates list items/columns and add to parent
         */
        @Override
        public View getView(int rowPosition, View item, ViewGroup parent)
        {
            ViewHolder viewHolder;
            View view;
            
            
            if(_modelController.hasSpecialValue())
            {
                // Shifting by one makes the special-value row position -1 and numbers the data
                // rows from 0.
                rowPosition--;
            }

            // New rows are built with the column count at creation time, one zero-width hidden
            // image and one text view per column. Recycled rows reuse the holder stored in the
            // tag.
            if (item == null)
            {
            //Building the list for the first time around
                viewHolder = new ViewHolder();
                Context context = getContext();
                view = new LinearLayout(context);
                
                LinearLayout row = (LinearLayout)view;

                row.setGravity(Gravity.CENTER_VERTICAL);

                //Make the TextView for column of data and add to a new row;
                //regardless of if we have data or not.
                viewHolder._image = new ImageView[getColumnCount()];
                viewHolder._text = new TextView[getColumnCount()];
                for (int iCellFill = 0; iCellFill < getColumnCount(); iCellFill++)
                {
                    ImageView image = new ImageView(context);
                    image.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
                    image.setVisibility(View.GONE);

                    TextView text = new TextView(context);
                    text.setGravity(Gravity.CENTER_VERTICAL);
                    // Each text view starts at its column's width, and generalView later sets the
                    // width again depending on whether the cell has an image.
                    text.setLayoutParams(new LinearLayout.LayoutParams(getColumnWidth(iCellFill),
                    		ViewGroup.LayoutParams.WRAP_CONTENT));
                    final int leftPadding, rightPadding, topBottomPadding;
                    leftPadding = (int)getResources().getDimension( R.dimen.list_view_padding_item_left);
                    rightPadding = (int)getResources().getDimension( R.dimen.list_view_padding_item_right);
                    topBottomPadding = (int)getResources().getDimension( R.dimen.list_view_padding_top_bottom );
                    text.setPadding( leftPadding, topBottomPadding, rightPadding, topBottomPadding);
                    text.setSingleLine();
                    text.setEllipsize(TextUtils.TruncateAt.END);
                    image.setPadding( leftPadding, 0, 0, 0 );
                    row.addView(image);
                    row.addView(text);
                    viewHolder._image[iCellFill] = image;
                    viewHolder._text[iCellFill] = text;
                }
                view.setTag(viewHolder);
            }
            else
            {
            //Reusing the view
            	view = item;
                viewHolder = (ViewHolder) item.getTag();
            }
            
            //Special value button behavior
            if(rowPosition == -1)
            {
                // The special-value row shows its label in the first column only and blanks the
                // text of the other columns.
                viewHolder._text[0].setText(_modelController.getSpecialValueButtonLabel());
                viewHolder._text[0].setTextColor(getContext().getResources().getColor( R.color.agentry_text_color));
                
                for (int iCellFill = 1; iCellFill < getColumnCount(); iCellFill++) 
                {
                    viewHolder._text[iCellFill].setText( "" );
                    
                }
            }
            else
            {
                generalView(rowPosition,viewHolder);
            }
            
            //Handle selected item background
            if( rowPosition == _modelController.getSelectedPosition() && ((rowPosition != -1) || (_isSelected))) 
            {
                view.setBackgroundResource(R.drawable.list_item_selected);
            }
            else 
            {
                view.setBackgroundResource(R.drawable.list_item_default);
            }
            return view;
        }

/***********************
 *  Helper methods
 ***********************/
/**
 * setSelectedRow(int selectedRow, boolean isRefresh)
 */
        protected void setSelectedRow(int selectedRow, boolean isRefresh) 
        {
            // The position arrives raw, as the list reports it. Selected text views kept by the
            // parent are cleared before the new row is processed.
            _currentSelectedRow = selectedRow;
            _selectedRowTextViews.clear();

            // adjust the selectedRow with the position value passed in is as if the special value is a list item (example passed back from onItemClickListener)
            final int adjustedRowPosition;
            // With a special-value row, position 0 becomes -1 and calls processInputSpecialValue,
            // while position 3 becomes data row 2.
            if (_modelController.hasSpecialValue()) {
                adjustedRowPosition = selectedRow - 1;
            } else {
                adjustedRowPosition = selectedRow;
            }

            LOGGER.i(TAG,"selected row: "+ selectedRow + " adjusted row: " + adjustedRowPosition);

            //Handle special value button case
            if (_modelController.hasSpecialValue() && adjustedRowPosition == -1) {
                _modelController.processInputSpecialValue();
            } else {
                _modelController.processInput(adjustedRowPosition);
            }
            
            //Update the detail pane
            updateDetailText();

            // refresh the layout data in the item views when requested
            if (isRefresh) {
                this.notifyDataSetChanged();
            }
            
            LOGGER.i(TAG,"selected position: " + Integer.toString(_modelController.getSelectedPosition()));
        }
        void setSelected()
        {
            _isSelected = true;
        }
    };
    
    class ResizeGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Scaling applies only while the header touch listener has recorded a column that is
            // within the width array.
            if( _columnPosResizing >= 0 && _columnPosResizing < _columnWidth.length )
            {
                float scaleFactor = detector.getScaleFactor();
                
                LOGGER.d(TAG, "ScaleGesture: scale=" + scaleFactor + ", _columnPosResizing=" + _columnPosResizing);
                
                // Returning true lets the detector reset its baseline, so each factor applies to
                // the latest width. For example, 200 px at 1.1 becomes 220 px, while 80 px at 0.5
                // becomes 40 px and is raised to the 60 px minimum.
                _columnWidth[_columnPosResizing] = (int)Math.max(60, scaleFactor*_columnWidth[_columnPosResizing] );
                // Only the header label changes width while pinching. Rows and the saved width are
                // updated when setColumnWidth commits the resize.
                View view = _columnHeaderLayout.findViewById(columnCurrentPositionToInitialPosition(_columnPosResizing) );
                if( view != null )
                {
                    view.getLayoutParams().width = _columnWidth[_columnPosResizing];
                    _columnHeaderLayout.requestLayout();
                }
                return true;
            }
            LOGGER.e(TAG, "Could not resize column " + _columnPosResizing);
            return false;
        }
    }
    
    class LongPressDetector implements Runnable
    {
        /**
         * X position of the ACTION_DOWN event that scheduled this detector.
         */
        float _x;
 
        public LongPressDetector( MotionEvent event )
        {
            _x = event.getX();
        }
        
        public boolean tooMuchMotion( MotionEvent event )
        {
            // Only horizontal movement is measured, against a fixed 4 px limit.
            return Math.abs(event.getX()-_x) > 4.0f;
        }
        
        @Override
        public void run()
        {
            // Setting the flag first stops the coming release from sorting, even when no drag
            // starts.
            _longPress = true;
            if( _touching != null && !_gestureDetector.isInProgress() )
            {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                {
                    ClipData data = ClipData.newPlainText("", "");
                    // The label is passed as local state so that the drop handler can read its
                    // model-index id.
                    _touching.startDrag(data, new DragShadowBuilder(_touching), _touching, 0);
                }
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                
            }
            // Clears the pending reference so the header listener does not try to cancel a
            // runnable that has already run.
            _longPressDetector = null;
        }
    };

    /**
     * Converts a model column index to its displayed position;
     * columnCurrentPositionToInitialPosition below does the reverse.
     */
    int columnInitialPositionToCurrentPosition(int initial)
    {
        return _columnOrder.getPosition(initial);
    }
    
    int columnCurrentPositionToInitialPosition(int current )
    {
        return _columnOrder.getValue( current );
    }
};
