/*
 * Draws an index-tray fast scroller over an AbsListView. It shows a column of section labels along
 * the right edge, an outline marking the section now at the top of the list, and a large fading
 * hover label. onSizeChanged sets the bar geometry and how many labels fit. initVisibleSections
 * lazily samples the sections down to that number. onScroll tracks the top section. A touch that
 * starts inside the bar is turned into a y coordinate, and jumpTo maps that to a section or,
 * without an indexer, to a proportional position. ScrollFade runs on _handler to animate the alpha
 * values. As a DataSetObserver the bar reloads its sections when the adapter changes, and onPause
 * and onResume unregister and re-register it.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.pelrolio.agentry.client.android.R;

/**
 * FastScrollIndexBar - Utility class to help create an 'index tray' style fast scroller.
 *
 * For fully functional indexing, the data source adapter should implement SectionIndexer.
 * Without it the bar jumps through the list proportionally.
 */

class FastScrollerIndexBar extends DataSetObserver
{
	/**
	 * Maps an index in _sectionsAll to the matching index in _sectionsVisible, or -1 if that
	 * section was sampled out. It steps down from the same index and compares by identity. This
	 * works because sampling only drops entries, so a kept section's visible index is never above
	 * its full index. Example with 26 letters sampled to A,B,D,F,H,…: index 5 (F) checks J, then
	 * H, then F, and returns 3; index 2 (C) reaches 0 without a match and returns -1.
	 */
	int findSectionInVisible(int position)
	{
		// position must be a valid index into _sectionsAll; it is read before the loop's bounds
		// checks.
		Object item = _sectionsAll[position];
		while (position >= 0)
		{
			if (position < _sectionsVisible.length && item == _sectionsVisible[position])
			{
				return position;
			}
			position--;
		}

		return -1;
	}

	/**
	 * A Runnable that re-posts itself every FADE_INTERVAL ms and invalidates the list on each
	 * tick. setStartFinalFade arms an initial delay. After FADE_INITIAL_DELAY the fade starts, and
	 * once FADE_DURATION_BAR has passed the hover label is hidden and posting stops.
	 * setFullyVisible cancels any pending tick and holds the bar at full alpha.
	 */
	public class ScrollFade implements Runnable
	{
		private static final long FADE_DURATION_LETTER = 1400;
		private static final long FADE_DURATION_BAR = 900;
		private static final long FADE_INITIAL_DELAY = 1200;
		private static final long FADE_INTERVAL = 100;

		private boolean	_firstTime;
		private boolean	_initialDelay;
		private boolean	_fading;
		private boolean	_fullyVisible;

		long			_startTimeHoverLetter;
		long			_startTimeFinalFade;

		public int getAlphaHoverLetter()
		{
			//  Fade out the large hover letter
			long elapsed = SystemClock.uptimeMillis() - this._startTimeHoverLetter;
			if (elapsed >= FADE_DURATION_LETTER)
				return (40);
			// A linear fall from 200 toward 39 over 1400 ms. For example, 700 ms gives 200 - 161 *
			// 0.5 = 119.5, which becomes 119. Once the duration is over, the value stays at 40.
			return ((int)(200f - ((200f - 39f) * (float)elapsed / (float)FADE_DURATION_LETTER)));
		}

		public int getAlphaIndexBar()
		{
			//  Fade out the index bar alpha
			if (!this._fading)
			{
				if (this._fullyVisible)
					return (208);
				// The resting alpha when the bar is neither held visible nor fading.
				return (64);
			}

			long elapsed = SystemClock.uptimeMillis() - this._startTimeFinalFade;
			if (elapsed >= FADE_DURATION_BAR)
				return (64);
			// A linear fall from 208 over 900 ms. For example, 450 ms gives 208 - 72.5 = 135.
			// After the duration it clamps to 64, the same as the resting alpha.
			return ((int)(208f - (145f * (float)elapsed / (float)FADE_DURATION_BAR)));
		}

		boolean isFadeDone()
		{
			return ((SystemClock.uptimeMillis() - this._startTimeFinalFade) >= FADE_DURATION_BAR);
		}

		@Override
		public void run()
		{
			_list.invalidate();

			// During the delay phase the alpha stays where it is; the runnable only keeps
			// rescheduling itself until the delay has passed.
			if (this._initialDelay)
			{
				if (this._firstTime)
				{
					// The first tick only stamps the moment the delay starts counting from.
					this._startTimeFinalFade = SystemClock.uptimeMillis();
					this._firstTime = false;
				}
				else if ((SystemClock.uptimeMillis() - this._startTimeFinalFade) > FADE_INITIAL_DELAY)
				{
					// _startTimeFinalFade is reused as the start of the fade, so isFadeDone and
					// getAlphaIndexBar measure from this point.
					this._startTimeFinalFade = SystemClock.uptimeMillis();
					this._initialDelay = false;
					this._fading = true;
					this._fullyVisible = false;
				}
				_handler.postDelayed(this, FADE_INTERVAL);
				return;
			}

			if (!this.isFadeDone())
			{
				_handler.postDelayed(this, FADE_INTERVAL);
			}
			else
			{
				// The last tick hides the hover label and does not re-post, so the animation stops
				// here.
				_hoverTextDraw = false;
				this._fading = false;
			}
		}

		public void setFullyVisible()
		{
			if (!this._fullyVisible)
			{
				// Removing the pending tick keeps a scheduled run from resuming a fade after the
				// bar has been held visible.
				_handler.removeCallbacks(this);
				this._fullyVisible = true;
				this._firstTime = false;
				this._initialDelay = false;
				this._fading = false;

				_hoverTextDraw = true;
				_list.invalidate();
			}
		}

		public void setStartFinalFade()
		{
			this._firstTime = true;
			this._initialDelay = true;
			this._fading = false;
			// Removing before posting stops repeated calls from stacking several copies of the
			// runnable on the handler.
			_handler.removeCallbacks(this);
			_handler.postDelayed(this, FADE_INTERVAL);
		}

		public void setStartHoverLetterFade()
		{
			this._startTimeHoverLetter = SystemClock.uptimeMillis();
		}
	}

	AbsListView				_list;

	private ScrollFade _scrollFade;

	static final String		TAG = "FastScrollIndexBar";

	private boolean			_isActive;
	boolean					_hoverTextDraw;
	private int				_hoverLetterSize;

	private Drawable		_hoverTextDrawable;
	private Drawable		_letterOutlineDrawable;

	private BaseAdapter		_listAdapter;
	private RectF			_hoverTextPos;
	private Rect			_indexBarBox;
	private Paint			_hoverTextPaint;

	/**
	 * A subset of _sectionsAll sized to fit the bar. null means it must be rebuilt, which
	 * initVisibleSections does on the next draw.
	 */
	private Object[]		_sectionsVisible;
	private Object[]		_sectionsAll;
	private Paint			_letterPaint;

	private int				_letterSize;
	private int				_letterPaddingRight;
	private int				_letterPaddingLeft;
	private int				_letterPaddingV;
	private int				_letterSpacerV;
	private float			_letterDistance;

	private SectionIndexer	_sectionIndexer;

	private int				_listOffset;
	/**
	 * The index in _sectionsAll of the section at the top of the list; reset sets it to -1.
	 */
	private int				_topMostSectionSeenInAll;
	private int				_topMostSectionSeenInVisible;
	/**
	 * True when the top section was sampled out of the bar. In that case the outline is drawn as a
	 * thin line under the nearest earlier visible label, not around a label.
	 */
	private boolean			_topMostSectionSeenInVisibleIsAfter;
	/**
	 * -1 means no touch gesture is in progress. onScroll checks this before restarting the hover
	 * fade.
	 */
	private float			_yAxisActionDown;

	private boolean			_allElementsVisible;
	private boolean			_jumpingAround;
	private boolean			_outlineDraw;
	private Rect			_outlinePos;

	private boolean			_registered;
	/**
	 * Set from the bar height in onSizeChanged; it is zero until the first size change.
	 */
	private int				_indexBarMaxLetters;    // Limit the index bar

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates this object.
	 */
	Handler _handler = new Handler();

	public FastScrollerIndexBar(Context context, AbsListView inList)
	{
		this._isActive = true;
		this._list = inList;
		init(context);
	}

	private void cancelFling()
	{
		// A synthetic ACTION_CANCEL sent to the list stops any fling in progress, so it won't
		// carry on scrolling after a jump.
		MotionEvent cancelFling = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		this._list.onTouchEvent(cancelFling);
		cancelFling.recycle();
	}

	public void draw(Canvas canvas)
	{
		if (!this._isActive)
			return;

		// Nothing is drawn when the whole list fits on screen; onScroll keeps this flag up to
		// date.
		if (this._allElementsVisible)
			return;  // for short lists avoid the extra work

		if (this._sectionsAll == null || this._sectionsAll.length == 0)
			return;

		int alpha = this._scrollFade.getAlphaIndexBar();
		this._letterPaint.setAlpha(alpha);
		// Called on every draw, but it only does work when _sectionsVisible has been set to null.
		initVisibleSections();

		int count = this._sectionsVisible.length;

		float xPosCached = this._indexBarBox.right;
		// Labels are right-aligned at the bar's right edge, starting half a spacing below the top.
		// For example, a top of 10 and a distance of 20 put baselines at 20, 40, 60 and so on.
		float yPosCached = this._indexBarBox.top + (this._letterDistance / 2f);

		for (int i = 0; i < count; i++)
		{
			canvas.drawText(this._sectionsVisible[i].toString(),
						xPosCached, yPosCached, this._letterPaint);

			if (this._outlineDraw && i == this._topMostSectionSeenInVisible)
			{
				if (this._topMostSectionSeenInVisibleIsAfter)
				{
					// This case marks a section that was sampled out: a 3 px line drawn a sixth of
					// a spacing below the earlier label.
					this._outlinePos.top = (int)(yPosCached + this._letterDistance / 6f);
					this._outlinePos.bottom = this._outlinePos.top + 3;
				}
				else
				{
					// Otherwise the outline box runs from one font spacing above the baseline to
					// half a spacing below it, less 2 px.
					float fontSpace = this._letterPaint.getFontSpacing();
					this._outlinePos.top = (int)(yPosCached - fontSpace);
					this._outlinePos.bottom = (int)(yPosCached + fontSpace/2f - 2f);
				}
				this._letterOutlineDrawable.setBounds(this._outlinePos.left,
												this._outlinePos.top,
												this._outlinePos.right,
												this._outlinePos.bottom);

				this._letterOutlineDrawable.setAlpha(alpha);
				this._letterOutlineDrawable.draw(canvas);
			}

			yPosCached += this._letterDistance;
		}

		if (this._hoverTextDraw)
		{
			// The index is -1 after reset and can be out of range after a data change, so it is
			// checked before use.
			if (this._topMostSectionSeenInAll >= 0 &&
				this._topMostSectionSeenInAll < this._sectionsAll.length)
			{
				String section = this._sectionsAll[this._topMostSectionSeenInAll].toString();
				if (section.length() > 0)
				{
					int halfAlpha = this._scrollFade.getAlphaHoverLetter();

					//  Size the background panel about the registered letter
					int specialLetterWidth = (int)this._hoverTextPaint.measureText(section + "HH");
					int centeredAt = (int)this._hoverTextPos.centerX();
					Rect backRect = new Rect();
					this._hoverTextPos.round(backRect);
					int half = specialLetterWidth / 2;
					backRect.left = centeredAt - half;
					backRect.right = centeredAt + half;

					//  Draw the panel
					this._hoverTextDrawable.setAlpha(halfAlpha);
					this._hoverTextDrawable.setBounds(backRect);
					this._hoverTextDrawable.draw(canvas);

					//  Draw the hover letter on top of the panel
					this._hoverTextPaint.setAlpha(halfAlpha);
					float descent = this._hoverTextPaint.descent();
					// The baseline is the vertical center of the hover box plus a quarter of its
					// size, minus the descent. This roughly centers the text, whose size is half
					// the box size.
					canvas.drawText(section, centeredAt,
									(int)(this._hoverTextPos.bottom + this._hoverTextPos.top)/2
										+ this._hoverLetterSize/4 - descent,
									this._hoverTextPaint);
				}
			}
		}
	}

	private void init(Context context)
	{
		Resources res = context.getResources();
		this._hoverTextDrawable = res.getDrawable(R.drawable.panel_background);
		this._letterOutlineDrawable = res.getDrawable(R.drawable.letter_outline);

		// Needs _list, which the constructor assigns before calling init.
		initSectionsFromIndexer();

		this._hoverLetterSize = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_overlay_size);

		this._hoverTextPos = new RectF();
		this._scrollFade = new ScrollFade();

		this._hoverTextPaint = new Paint();
		this._hoverTextPaint.setAntiAlias(true);
		this._hoverTextPaint.setTextAlign(Paint.Align.CENTER);
		this._hoverTextPaint.setTextSize(this._hoverLetterSize / 2);

		TypedArray textArray = context.getTheme().obtainStyledAttributes(
							new int[] {
								android.R.attr.textColorPrimary
							});

		// The theme's primary text color is used for both the hover paint and the letter paint.
		int textColor = textArray.getColorStateList(textArray.getIndex(0)).getDefaultColor();
		textArray.recycle();
		this._hoverTextPaint.setColor(textColor);
		this._hoverTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		this._letterSize = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_letter_size);
		this._letterPaddingRight = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_letter_right_padding);
		this._letterPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_letter_left_padding);
		this._letterPaddingV = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_letter_V_padding);
		this._letterSpacerV = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_letter_V_spacer);

		this._indexBarBox = new Rect();

		this._letterPaint = new Paint();
		this._letterPaint.setAntiAlias(true);
		this._letterPaint.setTextAlign(Paint.Align.RIGHT);
		this._letterPaint.setTextSize(this._letterSize / 2);
		this._letterPaint.setColor(textColor);
		this._letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this._letterPaint.setAlpha(128);

		this._outlineDraw = true;
		this._outlinePos = new Rect();
		this._topMostSectionSeenInVisible = 0;

		// -1 marks that no touch is in progress.
		this._yAxisActionDown = -1f;
	}

	/**
	 * Unwraps a HeaderViewListAdapter and keeps its header count in _listOffset, which is added to
	 * every selection position. With a SectionIndexer it loads the sections and registers as an
	 * observer only once. Otherwise, including a null adapter, it stores a single blank section
	 * and no indexer. In that case initVisibleSections retries whenever _listAdapter is still
	 * null.
	 */
	private void initSectionsFromIndexer()
	{
		Adapter adapter = this._list.getAdapter();
		this._sectionIndexer = null;
		if (adapter instanceof HeaderViewListAdapter)
		{
			this._listOffset = ((HeaderViewListAdapter)adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer)
		{
			// Both branches cast to BaseAdapter, so a non-null adapter of another type throws
			// ClassCastException.
			this._listAdapter = (BaseAdapter)adapter;
			this._sectionIndexer = (SectionIndexer)adapter;
			this._sectionsAll = this._sectionIndexer.getSections();
			this._sectionsVisible = null;

			// Register for data changes; unregistered in onPause
			if (!this._registered)
			{
				this._listAdapter.registerDataSetObserver(this);
				this._registered = true;
			}
		}
		else
		{
			this._listAdapter = (BaseAdapter)adapter;
			// A single placeholder section, so draw has something to show; jumpTo falls back to
			// proportional mode because _sectionIndexer is null.
			this._sectionsAll = new String[] { " " };
		}
	}

	void initVisibleSections()
	{
		if (this._listAdapter == null && this._list != null)
			initSectionsFromIndexer();

		if (this._sectionsVisible == null)
		{
			// Sampling: each section adds dist = max/length to pos, and a section is kept once pos
			// reaches the count already kept. For example, 26 sections into 13 slots (dist 0.5)
			// keeps A, B, D, F, H and so on.
			if (this._sectionsAll.length > this._indexBarMaxLetters)
			{
				this._sectionsVisible = new Object[this._indexBarMaxLetters];
				float dist = (float)this._indexBarMaxLetters / (float)this._sectionsAll.length;
				float pos = 0f;
				int used = 0;
				for (Object section : this._sectionsAll)
				{
					pos += dist;
					if (pos >= used && used < this._sectionsVisible.length)
					{
						this._sectionsVisible[used] = section;
						if (++used >= this._sectionsVisible.length)
							break;
					}
				}
			}
			else
				this._sectionsVisible = this._sectionsAll;

			float maxWidth = 0f;
			for (Object section : this._sectionsVisible)
			{
				String text = section.toString();
				float width = this._letterPaint.measureText(text, 0, text.length());
				if (width > maxWidth)
					maxWidth = width;
			}

			// The left edge comes from the widest label plus the left padding, which is the hit
			// area isPointInsideIndexBar uses.
			this._indexBarBox.left = (int)(this._indexBarBox.right - maxWidth - this._letterPaddingLeft);
			this._outlinePos.left = this._indexBarBox.left + 1;
			// The spacing is the bar height divided by the label count. For example, a 500 px bar
			// with 13 labels gives about 38.5 px.
			this._letterDistance = (float)(this._indexBarBox.bottom - this._indexBarBox.top + 1)/ (float)this._sectionsVisible.length;
			this._jumpingAround = false;
		}
	}

	boolean isPointInsideIndexBar(float xAxis)
	{
		return xAxis >= this._indexBarBox.left;
	}

	void jumpTo(float yAxis)
	{
		if (this._sectionIndexer != null && this._sectionsVisible != null && this._sectionsVisible.length > 0)
		{
			// Converts y to a visible index. The forward search below then finds the same label in
			// _sectionsAll, since its full index is never lower. For example, visible D at index 2
			// is found at full index 3.
			int section = (int)((yAxis - this._indexBarBox.top) / this._letterDistance);
			if (section >= 0 && section < this._sectionsVisible.length)
			{
				String letter = this._sectionsVisible[section].toString();
				// Stops at the last section if no match is found.
				while (section < this._sectionsAll.length - 1 &&
					!this._sectionsAll[section].toString().equals(letter))
				{
					section++;
				}

				// Skips repeat jumps while the finger stays over the section already at the top.
				if (this._topMostSectionSeenInAll != section)
				{
					int which = this._sectionIndexer.getPositionForSection(section);
					// For an ExpandableListView the indexer's position is treated as a group index
					// and converted to a flat position.
					if (this._list instanceof ExpandableListView)
					{
						ExpandableListView expList = (ExpandableListView)this._list;
						int flatPos = expList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(which + this._listOffset));
						expList.setSelectionFromTop(flatPos, 0);
					}
					else if (this._list instanceof ListView)
						((ListView)this._list).setSelectionFromTop(which + this._listOffset, 3);
					else
						this._list.setSelection(which + this._listOffset);
				}
			}
		}
		else
		{
			// No sections indexed in this view -> just go proportionally
			float height = this._indexBarBox.bottom - this._indexBarBox.top + 1;
			// Proportional mode. For example, y = 250 in a 500 px bar that starts at 0, on a
			// 200-item list, gives position 100.
			int which = (int)(((yAxis - this._indexBarBox.top) / height) * (float)this._list.getCount());
			if (this._list instanceof ExpandableListView)
			{
				ExpandableListView expList = (ExpandableListView)this._list;
				int flatPos = expList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(which + this._listOffset));
				expList.setSelectionFromTop(flatPos, 0);
			}
			else if (this._list instanceof ListView)
				((ListView)this._list).setSelectionFromTop(which + this._listOffset, 0);
			else
				this._list.setSelection(which + this._listOffset);

			this._hoverTextDraw = false;
		}
	}

	@Override
	public void onInvalidated()
	{
		// Only indexer-backed bars reload; the single placeholder section never changes.
		if (this._sectionsAll != null && this._sectionIndexer != null)
		{
			reset();
		}
	}

	@Override
	public void onChanged()
	{
		if (this._sectionsAll != null && this._sectionIndexer != null)
		{
			reset();
			this._list.invalidate();
		}
	}

	/**
	 * Setting _sectionsVisible to null makes the next draw sample again. The -1 indices clear any
	 * outline until the next onScroll.
	 */
	void reset()
	{
		this._sectionsAll = this._sectionIndexer.getSections();
		this._sectionsVisible = null;
		this._topMostSectionSeenInAll = -1;
		this._topMostSectionSeenInVisible = -1;
		this._topMostSectionSeenInVisibleIsAfter = false;
	}

	boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!this._isActive)
			return(false);

		if (this._allElementsVisible)
			return(false);

		// A DOWN inside the bar claims the gesture and sets _jumpingAround, so onTouchEvent
		// handles the drag. A DOWN elsewhere only records y.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this._yAxisActionDown = event.getY();

			if (this.isPointInsideIndexBar(event.getX()))
			{
				this._jumpingAround = true;
				return(true);
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Any vertical movement shows the bar and restarts the fade countdown.
			if (Math.abs(event.getY() - this._yAxisActionDown) > .0000000001)
			{
				this._scrollFade.setFullyVisible();
				this._scrollFade.setStartFinalFade();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
			this._yAxisActionDown = -1.0f;

		return(false);
	}

	public void onPause()
	{
		if (this._listAdapter != null && this._registered)
		{
			this._listAdapter.unregisterDataSetObserver(this);
			this._registered = false;
		}
	}

	public void onResume()
	{
		// While unregistered, onChanged is not delivered, so the sections are reloaded on
		// re-registration.
		if (this._listAdapter != null && this._sectionIndexer != null && this._registered == false)
		{
			this._listAdapter.registerDataSetObserver(this);
			this._registered = true;
			reset();
			this._list.invalidate();
		}
	}

	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// When every item fits on screen, drawing and touch handling are switched off.
		this._allElementsVisible = (visibleItemCount >= totalItemCount);
		if (this._sectionIndexer == null || totalItemCount <= 0)
			return;

		int oldTopItem = this._topMostSectionSeenInAll;

		this._topMostSectionSeenInAll = this._sectionIndexer.getSectionForPosition(firstVisibleItem);

		//  Double check the actual sections to get the correct top
		View firstView = view.getChildAt(0);
		// If the first child is scrolled more than 5 px above the top, the next item's section is
		// used as the top one instead.
		if (firstView != null && firstView.getTop() < -5)
		{
			int nextIndex = firstVisibleItem + 1;
			if (nextIndex < totalItemCount && visibleItemCount > 1)
			{
				Object[] sections = _sectionIndexer.getSections();
				if (sections.length > nextIndex)
					this._topMostSectionSeenInAll = this._sectionIndexer.getSectionForPosition(nextIndex);
			}
		}

		// The hover fade restarts only when the section changes during a touch gesture.
		if (this._topMostSectionSeenInAll != oldTopItem && this._yAxisActionDown != -1.0f)
		{
			this._scrollFade.setStartHoverLetterFade();
		}

		this._topMostSectionSeenInVisible = -1;
		if (this._outlineDraw && this._sectionsVisible != null && this._sectionsAll != null)
		{
			this._topMostSectionSeenInVisible = findSectionInVisible(this._topMostSectionSeenInAll);

			// If the top section was sampled out, walk back to the nearest earlier kept section.
			// For example, C is missing, B is found at visible index 1, and the outline is drawn
			// under B.
			if (this._topMostSectionSeenInVisible == -1)
			{
				this._topMostSectionSeenInVisibleIsAfter = true;
				int label = this._topMostSectionSeenInAll - 1;
				while (label >= 0 && this._topMostSectionSeenInVisible == -1)
				{
					this._topMostSectionSeenInVisible = findSectionInVisible(label--);
				}
			}
			else
			{
				this._topMostSectionSeenInVisibleIsAfter = false;
			}
		}
	}

	void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		//  Handle the position of the registered letter popup
		this._hoverTextPos.left = (w - this._hoverLetterSize) / 2;
		this._hoverTextPos.right = this._hoverTextPos.left + this._hoverLetterSize;
		this._hoverTextPos.top = h/10;
		this._hoverTextPos.bottom = this._hoverTextPos.top + this._hoverLetterSize;

		// Handle the position of the index bar
		this._indexBarBox.right = w - this._letterPaddingRight;
		this._indexBarBox.top = this._letterPaddingV;
		this._indexBarBox.bottom = h - this._indexBarBox.top - 1;

		float spaceLetter = this._letterPaint.getFontSpacing();
		// For example, a height of 500, a spacer of 4 and a font spacing of 20 give 504 / 24 = 21
		// labels.
		this._indexBarMaxLetters = (int)(((this._indexBarBox.bottom - this._indexBarBox.top + 1) + this._letterSpacerV) /
									(spaceLetter + this._letterSpacerV));

		// The new height can change how many labels fit, so the visible sections are sampled again
		// on the next draw.
		this._sectionsVisible = null;
		this._outlinePos.right = w - 1;
	}

	boolean onTouchEvent(MotionEvent event)
	{
		if (!this._isActive)
			return(false);

		if (this._allElementsVisible)
			return(false);

		int action = event.getAction();
		// This is set by onInterceptTouchEvent on a DOWN inside the bar. Every event in the
		// gesture returns true, and each one with y > 0 jumps.
		if (this._jumpingAround)
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				this.cancelFling();
				// Keeps parent views from taking the drag away while the finger is on the bar.
				this._list.requestDisallowInterceptTouchEvent(true);
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				this._scrollFade.setStartFinalFade();
				this._list.requestDisallowInterceptTouchEvent(false);
				this._jumpingAround = false;
			}
			else
			{
				this._scrollFade.setFullyVisible();
			}

			if (event.getY() > 0)
				jumpTo(event.getY());

			return(true);
		}

		// Outside the bar the touch still goes to the list (false is returned), but the bar stays
		// visible until UP or CANCEL starts the fade.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			this._scrollFade.setStartFinalFade();
		}
		else
			this._scrollFade.setFullyVisible();
		return(false);
	}

	public void stop()
	{
		// Nothing resets _isActive, so after stop the bar never draws or handles touches again.
		this._isActive = false;
	}
}
