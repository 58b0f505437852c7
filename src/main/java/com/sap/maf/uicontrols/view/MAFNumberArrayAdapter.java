package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of a MAFNumberPicker. Without wrapping the list holds the labels with empty padding
 * rows around them; with wrapping it repeats the labels endlessly, and a label's position in the
 * list ("virtual") differs from its index among the labels ("real").
 */
public class MAFNumberArrayAdapter extends ArrayAdapter<String> {

	private boolean wrapping;
	private int topEmptyItems;
	private float fontSize;
	private Typeface fontType;
	private int padding;

	public MAFNumberArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
	}

	public void setWrappingEnabled(boolean enabled) {
		this.wrapping = enabled;
		notifyDataSetChanged();
	}

	public boolean isWrappingEnabled() {
		return wrapping;
	}

	public void setTopEmptyItems(int count) {
		this.topEmptyItems = count;
	}

	public void setFontSize(float size) {
		this.fontSize = size;
	}

	public void setFontType(Typeface type) {
		this.fontType = type;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	@Override
	public int getCount() {
		return wrapping ? Integer.MAX_VALUE : super.getCount();
	}

	@Override
	public String getItem(int position) {
		return super.getItem(wrapping ? position % super.getCount() : position);
	}

	/** @return the label index shown at list position virtual */
	public int getRealPosition(int virtual) {
		return wrapping ? virtual % super.getCount() : virtual - topEmptyItems;
	}

	/** @return the list position of label index real (in the middle of the list when wrapping) */
	public int getVirtualPosition(int real) {
		if (!wrapping) {
			return real + topEmptyItems;
		}
		int half = Integer.MAX_VALUE / 2;
		return half - half % super.getCount() + real;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setGravity(Gravity.CENTER);
		if (fontSize > 0) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
		if (fontType != null) {
			tv.setTypeface(fontType);
		}
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}
}
