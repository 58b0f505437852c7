package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * <code>MAFNumberPicker</code>
 * Single Number Selector Control with an implementation
 * for circular movements with unlimited borders
 */
public class MAFNumberPicker extends FrameLayout implements View.OnTouchListener, View.OnKeyListener {

	/**
	 * <code>OnChangeListener</code>
	 * Listener will be notified if another number gets selected.
	 */
	public interface OnChangedListener {
		void onChanged(MAFNumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * <code>Formatter</code>
	 * Interface to manipulate the string representation of the underlying value
	 */
	public interface Formatter {
		String toString(int value);
	}
	
	/**
	 * <code>TWO_DIGIT_FORMATTER</code>
	 * Static Formatter for MAF numbers. 
	 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		public String toString(int value) {
			// Locale.US keeps ASCII digits. Values are zero-padded to at least two characters, so
			// 7 gives "07" and 123 stays "123".
			return String.format(Locale.US, "%02d", value);
		}
	};
	
	public static final String TAG = "MAFNumberPicker";
	
	// scroll marker and view ids
	protected final int ALIGN_SCROLL = -1;
	private final int HANDLES_ID = 2;
	private final int LISTVIEW_ID = 4;
	
	private final MAFPickerButton mIncrementButton;
	private final MAFPickerButton mDecrementButton;
	
	protected final LinearLayout mHandles;
	protected final LinearLayout mListViewContainer;
	
	private final int separatorColor;

	private final LinearLayout separator0;
	private final LinearLayout separator1;
	
	// auxiliary fields that needs to get scaled
	private final float scaled10; 
	private final float scaled25;
	private final float scaled20;
	private final int scaledButtonHeight;
	
	private final float density;
	private final Path triangle;
	private final Path triangleDown;
	
	private static final int WIDTH = 80;
	private final int mWidth;
	private final int mHeight;
	
	// indicates the current orientation of the picker
	private final boolean isLandscape;
	
	// number of empty items padding the top and the bottom of the list
	private int EMPTY_ITEMS_TOP;
	private int EMPTY_ITEMS_BOTTOM;

	// indicates whether the number picker shows the selected item centered or  on the border
	private static int alignOffset;
	
	protected final Context mContext;
	protected final ListView listView;
	private MAFNumberArrayAdapter numberArrayAdapter;
	
	protected int mEnd;
	protected int mStart;
	protected String[] mDisplayedValues = null;
	private boolean wrapping; 
	
	protected int mCurrentItem;
	protected int mPreviousItem;

	protected OnChangedListener mListener;
	protected Formatter mFormatter;
	private String mFlavor = "Default";
	
	private final float fontsize;
	private final Typeface fonttype;
	private int pad;
	
	protected boolean isShown = false;
	private boolean fading = true;
	private boolean firstStart = true;
	
	/**
	 * This is the minimum number of labels setRange needs before it enables wrapping.
	 */
	final int WRAP_LIMIT = 4;

	/**
	 * <code>MAFNumberPicker</code>
	 * Constructor with default values.
	 * 
	 * @param context
	 *            the application environment
	 */
	public MAFNumberPicker(Context context) {
		this(context, null);
	}

	/**
	 * <code>MAFNumberPicker</code>
	 * Constructor with attributes to set styling of the NumberPicker
	 * 
	 * @param context
	 *            the application environment
	 * @param attrs
	 *            set of attributes
	 */
	public MAFNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		
		if (attrs != null) {
			mFlavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		}
		
		this.density = mContext.getResources().getDisplayMetrics().density;
		
		// calculate NumberPicker width and height
		this.mWidth = scale((WIDTH));
		
		// Orientation is read once here, so the height stays fixed for the life of the view.
		// Portrait is 270 dp tall with one empty row above and two below. Landscape is 170 dp with
		// one row on each side.
		final int mode = mContext.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == mode) {
			this.isLandscape = false;
			this.mHeight = scale(270);
			this.EMPTY_ITEMS_TOP = 1;
			this.EMPTY_ITEMS_BOTTOM = 2;
			// alignOffset is static, so every construction overwrites it for all pickers in the
			// process.
			alignOffset = 1;
		} else {
			this.isLandscape = true;
			this.mHeight = scale(170);
			this.EMPTY_ITEMS_TOP = 1;
			this.EMPTY_ITEMS_BOTTOM = 1;
			alignOffset = 1;
		}
		
		// calculate paddings
		scaled10 = scale(10);
		scaled25 = scale(25);
		scaled20 = scale(20);
		
		scaledButtonHeight = scale(48);
		pad = scale(10);
		
		this.triangle = new Path();
		this.triangleDown = new Path();
		
		this.listView = new ListView(context);
		
		fontsize = MAFColorPalette.getInstance().getNumberPicker_FontSize(mFlavor);
		fonttype = MAFColorPalette.getInstance().getNumberPicker_FontType(mFlavor);
		
		// setup MAFNumberPicker
		setLayoutParams(new LayoutParams(this.mWidth, this.mHeight));
		setPadding(0, 0, 0, 0);
		setLongClickable(false);
		
		// ---------------------------------------- //
		// Setup Container for increment and decrement buttons //
		// ---------------------------------------- //
		
		this.mHandles = new LinearLayout(context);
		this.mHandles.setId(this.HANDLES_ID);
		this.mHandles.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.mHandles.setOrientation(LinearLayout.VERTICAL);
		this.mHandles.setGravity(Gravity.CENTER);
		this.mHandles.setClickable(false);
		
		if (isLandscape) {
			this.mHandles.setPadding(pad, 0, pad, 0);
			this.listView.setPadding(pad, 0, pad, 0);
		} else {
			this.mHandles.setFocusable(false);
			this.mHandles.setPadding(pad, pad, pad, pad);
			this.listView.setPadding(pad, pad, pad, pad);
		}
		
		// ---------------------------------------- //
		// Setup ListView //
		// ---------------------------------------- //
		
		this.listView.setDividerHeight(0);
		this.listView.setId(this.LISTVIEW_ID);
		this.listView.setVerticalFadingEdgeEnabled(true);
		this.listView.setOnTouchListener(this);
		this.listView.setVerticalScrollBarEnabled(false);
		this.listView.setSmoothScrollbarEnabled(false);
		this.listView.setLayoutParams(new LayoutParams(this.mWidth, this.mHeight));
		this.listView.setAnimationCacheEnabled(true);
		this.listView.setCacheColorHint(Color.TRANSPARENT);

		// setup Container for ListView
		this.mListViewContainer = new LinearLayout(context);
		this.mListViewContainer.setOrientation(LinearLayout.VERTICAL);
		this.mListViewContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		if (isLandscape){
			this.mListViewContainer.setPadding(0, 0, 0, scale(15));
		} else {
			this.mListViewContainer.setPadding(0, (int) scaled25, 0, (int) scaled25);
		}
		
		this.mListViewContainer.addView(this.listView);
		
		this.separatorColor =  MAFColorPalette.getInstance().getDialog_SeparatorLineColor(mFlavor);
		
		int t = (int)this.scaled10;
		int s = scale(8);
		int l = scaledButtonHeight / 2;
		
		// This is an upward triangle with its tip at (t, l) and a base 2s wide at l + s. At
		// density 1 that gives (10, 24), (18, 32), (2, 32). triangleDown mirrors it with the tip
		// at (10, 32).
		this.triangle.moveTo(t, l);
		this.triangle.lineTo(t + s, l + s);
		this.triangle.lineTo(t - s, l + s);
		this.triangle.lineTo(t, l);
		
		this.triangleDown.moveTo(t, l + s);
		this.triangleDown.lineTo(t + s, l);
		this.triangleDown.lineTo(t - s, l);
		this.triangleDown.lineTo(t, l + s);
		
		
		// OnClickListener Implementation
		final OnClickListener clickListener = new OnClickListener() {
			// At a bound, a click either wraps to the other end or stays put, depending on
			// enableWrapping. mCurrentItem is an offset from mStart, so the bounds are 0 and
			// mEnd - mStart.
			public void onClick(View v) {
				if (v == mIncrementButton) {
					if (mCurrentItem == mEnd - mStart) {
						if (wrapping) {
							snapScroll(0);
						} else {
							snapScroll(mEnd - mStart);
						}
					} else {
						snapScroll(mCurrentItem + 1);
					}
				} else if (v == mDecrementButton) {
					if (mCurrentItem == 0) {
						if (wrapping) {
							snapScroll(mEnd - mStart);
						} else {
							snapScroll(0);
						}
					} else {
						snapScroll(mCurrentItem - 1);
					}
				}
				// The listener is notified after every click, including one that stays at a bound.
				notifyChange();
			}
		};

		// setup increment button
		this.mIncrementButton = new MAFPickerButton(this.mContext, MAFPickerButton.UP);
		this.mIncrementButton.setOnClickListener(clickListener);
		this.mIncrementButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// get content description for increment button
		final int incrementResId = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "increment_button_content_desc");
		this.mIncrementButton.setContentDescription(context.getResources().getString(incrementResId));

		// add increment button to container
		this.mHandles.addView(this.mIncrementButton);

		// add spacer view
		if (isLandscape) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setMinimumHeight((int) this.scaled20);
			this.mHandles.addView(linearLayout);
		} else {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setMinimumHeight(this.scaledButtonHeight);
			linearLayout.setMinimumWidth(this.scaledButtonHeight);
			this.mHandles.addView(linearLayout);
		}
		
		// Two 2 dp separators enclose a gap one button high. The column runs increment button,
		// spacer, separator, gap, separator, an extra spacer in portrait, then the decrement
		// button.
		this.separator0 = new LinearLayout(this.mContext);
		this.separator0.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, scale(2)));
		this.separator0.setMinimumWidth(this.scaledButtonHeight);
		this.separator0.setBackgroundColor(this.separatorColor);
		
		if (isLandscape) {
			this.separator0.setPadding(0, (int) this.scaled20, 0, 0);
		}
		this.separator0.setFocusable(false);
		this.mHandles.addView(this.separator0);
		
		// add spacer view
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setMinimumHeight(this.scaledButtonHeight);
		linearLayout.setMinimumWidth(this.scaledButtonHeight);
		this.mHandles.addView(linearLayout);
		
		this.separator1 = new LinearLayout(this.mContext);
		this.separator1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, scale(2)));
		this.separator1.setMinimumWidth(this.scaledButtonHeight);
		this.separator1.setBackgroundColor(this.separatorColor);
		
		if (isLandscape) {
			this.separator1.setPadding(0, (int) this.scaled20, 0, 0);
		}
		
		this.separator1.setFocusable(false);
		this.mHandles.addView(this.separator1);
	
		if (!isLandscape) {
			LinearLayout buttomLinearLayout = new LinearLayout(context);
			buttomLinearLayout.setMinimumHeight(this.scaledButtonHeight);
			buttomLinearLayout.setMinimumWidth(this.scaledButtonHeight);
			this.mHandles.addView(buttomLinearLayout);
		}
		
		this.mDecrementButton = new MAFPickerButton(this.mContext, MAFPickerButton.DOWN);
		this.mDecrementButton.setOnClickListener(clickListener);
		this.mDecrementButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// get content description for decrement button
		final int decrementResId = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "decrement_button_content_desc");
		this.mDecrementButton.setContentDescription(context.getResources().getString(decrementResId));
		
		// add decrement button to container
		this.mHandles.addView(this.mDecrementButton);
		
		
		// add ListView container to MAFNumberPicker
		addView(this.mListViewContainer);
		addView(mHandles);
		
		// isEnabled can already be false from the attributes. Calling the override passes that
		// state on to the buttons, containers and list.
		if(!isEnabled()) {
			setEnabled(false);
		}
	}
	
	/**
	 * <code>setEnabled</code>
	 * Sets the MAFNumberPicker to the given state
	 * 
	 * @param bIsEnabled
	 * 				True for enabling the MAFNumberPicker, false otherwise
	 */
	public void setEnabled(boolean bIsEnabled) {
		super.setEnabled(bIsEnabled);
		mIncrementButton.setEnabled(bIsEnabled);
		mDecrementButton.setEnabled(bIsEnabled);
		mHandles.setEnabled(bIsEnabled);
		mListViewContainer.setEnabled(bIsEnabled);
		listView.setEnabled(bIsEnabled);
	}

	/**
	 * <code>setOnChangeListener</code>
	 * Set the Listener. Listener will be notified when adapter gets new value.
	 * 
	 * @param listener
	 *            the listener to inform
	 */
	public void setOnChangeListener(OnChangedListener listener) {
		this.mListener = listener;
	}

	/**
	 * <code>setRange</code> Set the range of numbers allowed for input.
	 * 
	 * @param start
	 *            the first number to allow
	 * @param end
	 *            the last number to allow, inclusive
	 * @see MAFNumberPicker#setRange(int, int, String[])
	 */
	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/**
	 * <code>setRange</code> Set the range of numbers allowed for input, plus a
	 * List of strings as interpretations of the first numbers.
	 * For description of list elements please refer to {@link MAFNumberPicker#setRange(int, int)}
	 * 
	 * @param start
	 *            the first number to allow
	 * @param end
	 *            the last number to allow, inclusive
	 * @param strings
	 *            an list of strings for the first numbers in the range
	 */
	public void setRange(int start, int end, String[] strings) {
		// Without strings, one label is built per value from start to end inclusive, using the
		// current formatter. setFormatter must therefore come first. Start 0 and end 59 give 60
		// labels.
		if (strings == null) {
			int size = end - start;
			strings = new String[size + 1];
			for (int i = 0; i <= size; i++) {
				strings[i] = formatNumber(start + i);
			}
		}
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(strings));
		
		this.numberArrayAdapter = new MAFNumberArrayAdapter(mContext, android.R.layout.simple_list_item_1, list);
		
		this.listView.setAdapter(this.numberArrayAdapter);
		
		// Wrapping is used only if enableWrapping came before this call and there are at least
		// WRAP_LIMIT labels. Otherwise empty rows pad both ends and the selection starts on the
		// first real row, the offset 0 of the first value. enableWrapping zeroes the padding
		// counts, so a too-short list with wrapping requested gets no padding.
		if (this.wrapping && list.size() >= this.WRAP_LIMIT) {
			this.numberArrayAdapter.setWrappingEnabled(true);
		} else{
			addEmptyItems(list, this.EMPTY_ITEMS_TOP, this.EMPTY_ITEMS_BOTTOM);
			
			this.mCurrentItem = 0;
		}
		
		this.numberArrayAdapter.setTopEmptyItems(this.EMPTY_ITEMS_TOP);
		this.numberArrayAdapter.setFontSize(this.fontsize);
		this.numberArrayAdapter.setFontType(this.fonttype);
		this.numberArrayAdapter.setPadding(this.pad);
		
		// getCurrentFormatted reads this array at the offset from start, so it needs an entry for
		// every value up to end.
		this.mDisplayedValues = strings;
		
		this.mStart = start;
		this.mEnd = end;
	}


	/**
	 * <code>setCurrent</code>
	 * Set the current value for the Number Picker, after checking that it
	 * falls within the number range. If not, the closest bound will be taken.
	 * 
	 * @param current
	 *            the current value.
	 */
	public void setCurrent(int current) {
		if (current < this.mStart) {
			current = this.mStart;
		}
		
		if (current > this.mEnd) {
			current = this.mEnd;
		}
		
		this.mPreviousItem = this.mCurrentItem;
		// The value is clamped to [mStart, mEnd] and stored as its offset from mStart. Range 5..10
		// with current 7 gives 2.
		this.mCurrentItem = current - this.mStart;
		
		this.snapScroll(this.mCurrentItem);
	}
	
	/**
	 * <code>addEmptyItems</code>
	 * Method to add empty items to the end and the beginning of the list
	 * 
	 * @param list
	 *            with strings, which should be extended
	 *            
	 * @param top
	 * 			  number of items which should be added to the top of the list
	 *            
	 * @param bottom
	 * 			  number of items which should be added to the bottom of the list
	 */
	private void addEmptyItems(ArrayList<String> list, int top, int bottom) {
		for (int i = 0; i<top; i++) {
			list.add(0, "");
		}
		
		for (int i = 0; i<bottom; i++) {
			list.add("");
		}
	}

	/**
	 * <code>formatNumber</code>
	 * Uses the assigned formatter to format the given number.
	 * @param value
	 *            the value to be formatted
	 */
	private String formatNumber(int value) {
		// Without a formatter the plain decimal string is used.
		return (mFormatter != null) 
				? mFormatter.toString(value) 
				: String.valueOf(value);
	}

	/**
	 * <code>notifyChange</code>
	 * Informs the other components of the environment, that the active number
	 * changed.
	 */
	private void notifyChange() {
		if (mListener != null) {
			// The listener receives values, not offsets.
			mListener.onChanged(this, getPrevious(), getCurrent());
		}
	}

	/**
	 * <code>getCurrent</code>
	 * 
	 * @return current number as an integer
	 */
	public int getCurrent() {
		// Converts the stored offset back to a value. Offset 2 with start 5 returns 7.
		return this.mCurrentItem + this.mStart;
	}

	/**
	 * <code>getPrevious</code>
	 * 
	 * @return previous number as an integer
	 */
	private int getPrevious() {
		return this.mPreviousItem + this.mStart;
	}

	/**
	 * <code>getCurrentFormatted</code>
	 * 
	 * @return current Value as formatted string.
	 */
	@SuppressWarnings("unused")
	public String getCurrentFormatted() {
		return (this.mDisplayedValues != null) ? this.mDisplayedValues[this.mCurrentItem] : "";
	}

	/**
	 * <code>getEndRange</code>
	 * 
	 * @return end of number range as an integer
	 */
	@SuppressWarnings("unused")
	protected int getEndRange() {
		return this.mEnd;
	}

	/**
	 * <code>getBeginRange</code>
	 * 
	 * @return beginning of number range as an integer
	 */
	@SuppressWarnings("unused")
	protected int getBeginRange() {
		return this.mStart;
	}

	/**
	 * <code>scale</code>
	 * Convert device independent pixel into pixel
	 * @param value which should be converted
	 * @return converted pixel value
	 */
	private final int scale(float value) {
		// Magnitudes up to 1 dp become exactly one pixel with the sign kept, so 0 also yields 1.
		// Larger values are rounded to the nearest pixel. For example, 25 dp at density 1.5 gives
		// (int)(37.5 + 0.5) = 38.
		if (Math.abs(value) <= 1.0f) {
			return (value < 0.0f ? -1 : 1);
		} else {
			return (int) ((value * this.density) + 0.5f);
		}
	}

	/**
	 * <code>setFormatter</code>
	 * 
	 * @param formatter
	 *            class to apply other text representation of the underlying
	 *            number.
	 * 
	 * @see MAFNumberPicker.Formatter
	 */
	public void setFormatter(Formatter formatter) {
		this.mFormatter = formatter;
	}

	/**
	 * <code>snapScroll</code>
	 * 
	 * Aligns the ListView that was scrolled and selecting a value
	 * 
	 * @param current
	 * 			  current item which should be snap into the align position
	 */
	protected void snapScroll(int current) {
		isShown = true;
		if (current == ALIGN_SCROLL) {
			int topOffset = 0;
			
			// If no row is laid out yet, the selection is left unchanged. isShown has already been
			// set.
			if (null == this.listView.getChildAt(0)) {
				return;
			}

			// In the ALIGN_SCROLL path, the first visible row counts as the top unless at least
			// half of it is scrolled out of view. In that case the next row is the top. For a 40
			// px row whose top is at -20, the next position is used. The selection is the row
			// alignOffset below that top, mapped back through the adapter.
			topOffset = this.listView.getFirstVisiblePosition();
			int offset = Math.abs(this.listView.getChildAt(0).getTop());
			if ( offset >= (this.listView.getChildAt(0).getHeight()/2)) {
				topOffset = topOffset + 1;
			}
			
			current = this.numberArrayAdapter.getRealPosition(topOffset+alignOffset);
			
			this.listView.setSelection(topOffset);
		} else {
			// Outside the align path, the list is scrolled so that the requested item sits
			// alignOffset rows below the top row. With alignOffset 1 and virtual position 5, row 4
			// becomes the first visible one.
			int topOffset = this.numberArrayAdapter.getVirtualPosition(current) - alignOffset;
			
			this.listView.setSelection(topOffset);
		}

		this.mPreviousItem = this.mCurrentItem;
		this.mCurrentItem = current;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@SuppressWarnings("deprecation")
	public boolean onTouch(View v, MotionEvent event) {
		// On touch-down the buttons fade out and hide while the list is dragged. Other actions
		// return false, so the ListView still handles them and scrolls.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			this.mIncrementButton.startAnimation(AnimationUtils.loadAnimation(this.mContext, android.R.anim.fade_out));
			this.mDecrementButton.startAnimation(AnimationUtils.loadAnimation(this.mContext, android.R.anim.fade_out));
			this.mIncrementButton.setVisibility(View.INVISIBLE);
			this.mDecrementButton.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			this.mIncrementButton.startAnimation(AnimationUtils.loadAnimation(this.mContext, android.R.anim.fade_in));
			this.mDecrementButton.startAnimation(AnimationUtils.loadAnimation(this.mContext, android.R.anim.fade_in));
			this.mIncrementButton.setVisibility(View.VISIBLE);
			this.mDecrementButton.setVisibility(View.VISIBLE);
			
			// On touch-up the buttons return, the list snaps to the nearest whole row and the
			// listener is told. Returning true consumes the up event.
			snapScroll(ALIGN_SCROLL);
			
			notifyChange();
			return true;
		default:
			break;
			
		}
		
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	/**
	 * Must be called before setRange. It zeroes the padding rows, and setRange reads them when
	 * building the adapter.
	 */
	public void enableWrapping(){
		this.EMPTY_ITEMS_TOP = 0;
		this.EMPTY_ITEMS_BOTTOM = 0;
		this.wrapping = true;
	}
	
	/**
	 * Returns false until setRange has built an adapter.
	 */
	public boolean getWrapSelectorWheel(){
		if (this.numberArrayAdapter != null){
			return numberArrayAdapter.isWrappingEnabled();
		} else{
			return false;
		}
	}
	
	/**
	 * <code> MAFPickerButton </code>
	 * Increment or decrement button of the picker,
	 * customized hover and focus behavior
	 *
	 */
	protected class MAFPickerButton extends Button {
		
		public static final int UP = 0;
		public static final int DOWN = 1;
		
		private final int mType;
		
		public MAFPickerButton(Context context, int type) {
			super(context);
			
			this.mType = type;

			applyStyleSettings();
		}

		/**
		 * <code>applyStyleSettings</code>
		 * Sets the state dependent background and the layout of the button
		 */
		private void applyStyleSettings() {
			final StateListDrawable bg = new StateListDrawable();
			final MAFColorPalette pallete = MAFColorPalette.getInstance();
			
			// StateListDrawable uses the first matching state set. Focus therefore wins over
			// pressed, and the empty set, placed last, is the fallback.
			bg.addState(new int[] { android.R.attr.state_focused }, 
					new ButtonShape(
							pallete.getButtonColor_focused_enabled_start(mFlavor),
							pallete.getButtonColor_focused_enabled_border(mFlavor)));
			
			bg.addState(new int[] { android.R.attr.state_pressed }, 
					new ButtonShape(
							pallete.getButtonColor_pressed_start(mFlavor),
							pallete.getButtonColor_pressed_border(mFlavor)));
			
			bg.addState(new int[] {}, 
					new ButtonShape(
							pallete.getButtonColor_focused_enabled_start(mFlavor),
							Color.TRANSPARENT));
		
			
			setBackgroundDrawable(bg);
			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		private class ButtonShape extends ShapeDrawable {
			private final int mShadowColor;
			private final int mButtonColor;

			public ButtonShape(int buttonColor, int shadowColor) {	
				super(new RectShape());
				
				this.mButtonColor = buttonColor;
				this.mShadowColor = shadowColor;
				
				// Each state drawable sets the owning button's height to scaledButtonHeight, which
				// is 48 dp.
				MAFPickerButton.this.setHeight(scaledButtonHeight);
			}

			@Override
			protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
				final float halfWidth = shape.getWidth()/2;
				final float triangleOffset = halfWidth - scaled10;
				
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeJoin(Paint.Join.ROUND);
				
				// The outline is stroked in the shadow color first, and the fill in the button
				// color is drawn over it afterwards.
				paint.setColor(mShadowColor);
				paint.setStrokeWidth(3);
				canvas.save();

				// Since the triangle is centred on x = t, shifting by half the width minus
				// scaled10 centres it in the shape. It is also moved up for UP and down for DOWN
				// by 1.6 times scaled10, which is 16 px at density 1.
				canvas.translate(triangleOffset, mType == UP ? 
										(float) (scaled10*(-1.6)) : 
										(float) (scaled10*(1.6)));
				
				canvas.drawPath(mType == UP ? 
										triangle : 
										triangleDown, paint);
				canvas.restore();
				
				paint.setStyle(Paint.Style.FILL);				
				paint.setColor(mButtonColor);
				paint.setStrokeWidth(1);
				canvas.save();
				
				canvas.translate(triangleOffset, mType == UP ? 
										(float) (scaled10*(-1.6)) : 
										(float) (scaled10*(1.6)));
				
				canvas.drawPath(mType == UP ?
										triangle : 
										triangleDown, paint);
				canvas.restore();
			}
		}
	}
	
	/**
	 * <code>SetInitialValue</code>
	 * Class to compute the initial value in another thread.
	 */
	private final class SetInitialValue extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// reset the selection if it would lie before the first item
			if (mCurrentItem - EMPTY_ITEMS_TOP+alignOffset < 0) {
				mCurrentItem = 0;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the list is scrolled here and not from
			// doInBackground.
			snapScroll(mCurrentItem);
		}
	}
	
	/**
	 * <code>onLayout</code>
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The fade length is set once, from the first laid-out row. It spans alignOffset rows in
		// landscape and one row more in portrait.
		if (fading && listView.getChildAt(0) != null) {
			// use the child height as fade length
			if (isLandscape) {
				listView.setFadingEdgeLength(alignOffset * listView.getChildAt(0).getHeight());
				fading = false;
			} else {
				listView.setFadingEdgeLength((alignOffset + 1) * listView.getChildAt(0).getHeight());
				fading = false;
			}
		}
		
		// The initial snap runs on the first layout after setRange, and on any later layout until
		// a snapScroll has set isShown.
		if ((!isShown || firstStart) && numberArrayAdapter != null) {
			new SetInitialValue().execute();
			firstStart = false;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Acts only on key-down or repeat events on the focused list row whose child index is
		// mCurrentItem + mStart. D-pad up moves focus to the increment button and D-pad down to
		// the decrement button. Other keys return false so default handling continues.
		if (v.hasFocus() && (event.getAction() != KeyEvent.ACTION_UP) 
				&& (v.equals(listView.getChildAt(mCurrentItem+mStart)))) {
			
			switch(keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP: {
					mIncrementButton.requestFocus();
					result = true;
					break;
				}
				case KeyEvent.KEYCODE_DPAD_DOWN: {
					mDecrementButton.requestFocus();
					result = true;
				}
			}
		}
		
		return result;
	}
	
}
