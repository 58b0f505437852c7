package com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;

/**
 * A variant of SpinnerAdapter.  It supports a situation where we don't want the selected item. We
 * treat it as if it were an extra element, that is one higher the count. Furthermore, when the
 * list is pulled down, the first item will not appear inline--it is hidden with a height of one.
 *
 */
public class NoSelSpinnerAdapter  extends BaseAdapter {
	private StyleInfo _labelStyleInfo;
	private NoSelSpinnerAdapterParams _query;
	private LayoutInflater _inflater;
	private int _itemResId;
	private int _dropDownItemResId;
    /**
     * Only read when a row view is first inflated, so a change affects only views created
     * afterwards.
     */
    private short _maxLines = 1;
    private String _style;
	private View _spinner;
	private int _dropdownListMargin;
	/**
	 * Set by any touch on the spinner. It stays true until a caller clears it.
	 */
	boolean _inOnTouch;

	// This interface abstracts implementation details of the underlying list.
	public interface NoSelSpinnerAdapterParams {
		public String getValue(int index);
		public int getCount();
		public String getNoSelectionString();
	}

	// This class implements NoSelSpinnerAdapterParams for the common case of a
	// String list.
	public static class NoSelSpinnerArrayAdapterParams implements NoSelSpinnerAdapterParams {
		String[] _arr;
		String _noSelString;

		public NoSelSpinnerArrayAdapterParams(String[] arr, String noSelString) {
			// A null array is treated as empty, so getCount returns 0.
			if (arr == null)
				_arr = new String[0];
			else
				_arr = arr;
			_noSelString = noSelString;
		}
		@Override
		public int getCount() {
			return _arr.length;
		}
		@Override
		public String getValue(int index) {
			return _arr[index];
		}

		@Override
		public String getNoSelectionString() {
			return _noSelString;
		}

	}

	public NoSelSpinnerAdapter(Context context, NoSelSpinnerAdapterParams query, int itemResId, int dropDownItemResId, View spinner) {
		_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_query = query;
		_itemResId = itemResId;
		_dropDownItemResId = dropDownItemResId;
		_spinner = spinner;
		// Kept in pixels and subtracted from the row's maximum width.
		_dropdownListMargin = context.getResources().getDimensionPixelSize(R.dimen.dropdown_list_right_margin);
	}

	public NoSelSpinnerAdapter(Context context, NoSelSpinnerAdapterParams query, View spinner) {
		// Uses the platform's simple spinner row for the closed view and the single-choice row for
		// the drop-down.
		this(context, query, android.R.layout.simple_spinner_item, android.R.layout.select_dialog_singlechoice, spinner);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resId, boolean showingNoSelection) {
		TextView v;
		if (convertView == null) {
			convertView = _inflater.inflate(resId, parent, false);
			v = (TextView)convertView;
            // if _maxLines > 1, the spinner drop down text will wrap onto multiple lines.
            // dropdown text is truncated to one line by default, but this will reverse that.
            if (_maxLines > 1) {
                v.setSingleLine(false);
                v.setMaxLines(_maxLines);
                v.setEllipsize(null);
            }

		} else {
			v = (TextView)convertView;
		}
		String val = (String)getItem(position);
		// Only the drop-down hides row 0. The closed spinner still shows the no-selection string
		// when it is selected.
		if (showingNoSelection && (position == 0) && (_query.getNoSelectionString() != null)) {
			// Recycled views may have been the hidden row, so layout params and visibility are set
			// on every call, not only at inflation.
			v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			v.setVisibility(View.GONE);
		} else {
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

			// Limit the width to the space from the spinner's left edge to the right edge of the
			// root view, less the drop-down margin.

			int[] pos = new int[2];
			_spinner.getLocationOnScreen(pos);

			// Example: root width 1080, spinner left edge at 100 and margin 16 give a maximum
			// width of 964.
			v.setMaxWidth(_spinner.getRootView().getWidth() - pos[0] - _dropdownListMargin);
			v.setVisibility(View.VISIBLE);
		}
		v.setText(val);

        if (_style != null)
        {
            // A new StyleInfo is applied on every bind, so recycled rows get the style again.
            _labelStyleInfo = new StyleInfo();
            _labelStyleInfo.apply(v, _style);
        }

		return convertView;
	}


	@Override
	public int getCount() {
		// Adds one for the no-selection row whenever there is a no-selection string.
		int count = _query.getCount();
		if (_query.getNoSelectionString() != null)
			count++;
		return count;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, _dropDownItemResId, true);
	}

	public View.OnTouchListener generateOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_inOnTouch = true;
				// Returns false so the spinner still handles the touch itself.
				return false;
			}	
		};
	}

	public boolean isInOnTouch() {
		return _inOnTouch;
	}

	public void setInOnTouch(boolean val) {
		_inOnTouch = val;
	}

	public void clearInOnTouch() {
		_inOnTouch = false;
	}

	@Override
	public Object getItem(int position) {
		if (_query.getNoSelectionString() != null) {
			if (position == 0) {
				return _query.getNoSelectionString();
			} else {
				return _query.getValue(position-1);
			}
		} else {
			return _query.getValue(position);
		}
	}

	@Override
	public long getItemId(int position) {
		if (_query.getNoSelectionString() != null)
			return position-1;
		else
			return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, _itemResId, false);
	}

	public void setSelection(Spinner spinner, int pos, boolean animate) {
		if (_query.getNoSelectionString() == null) {
			if (pos >= 0)
				spinner.setSelection(pos, animate);
		} else {
			// A pos of -1 selects the no-selection row. Without a no-selection string, negative
			// positions are ignored.
			spinner.setSelection(pos+1, animate);
		}
	}

	public void setSelection(Spinner spinner, int pos) {
		setSelection(spinner, pos, false);
	}

	public int getSelectedItemPosition(Spinner spinner) {
		if (_query.getNoSelectionString() == null) {
			return spinner.getSelectedItemPosition();
		} else {
			// Returns -1 while the no-selection row is selected.
			return spinner.getSelectedItemPosition()-1;
		}
	}

    public void setMaxLines(int maxLines) {
        // Narrowed to short, so values above 32767 wrap around.
        _maxLines = (short)maxLines;
    }

    public void setStyle(String style) {
        _style = style;
    }

}
