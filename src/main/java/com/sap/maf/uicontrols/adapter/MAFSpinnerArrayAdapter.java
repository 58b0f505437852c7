package com.sap.maf.uicontrols.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;

import java.util.List;

/**
 * Extends the Android default spinner item array adapter in order to customize the look &amp;feel of the selection
 * elements inside this spinner (e.g. String items)
 */
public class MAFSpinnerArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * The flavor selects the palette and customization variant. Constructors without a flavor keep
	 * "Default".
	 */
	private String flavor = "Default";

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param objects
	 *            items for the spinner
	 */
	public MAFSpinnerArrayAdapter(Context context, List<T> objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param objects
	 *            items for the spinner
	 * @param flavor
	 *            custom flavor type
	 */
	public MAFSpinnerArrayAdapter(Context context, List<T> objects, String flavor) {
		super(context, android.R.layout.simple_spinner_item, objects);
		this.flavor = flavor;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param objects
	 *            items for the spinner
	 */
	public MAFSpinnerArrayAdapter(Context context, T[] objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param objects
	 *            items for the spinner
	 * @param flavor
	 *            custom flavor type
	 */
	public MAFSpinnerArrayAdapter(Context context, T[] objects, String flavor) {
		super(context, android.R.layout.simple_spinner_item, objects);
		this.flavor = flavor;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);

		// Drop-down rows that are not a CheckedTextView are returned without styling.
		if (v instanceof CheckedTextView) {
			CheckedTextView ctv = (CheckedTextView)v;
			MAFUIFactory.getInstance().customizeCheckedTextView(ctv, flavor);
			return ctv;
		}

		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// simple_spinner_item is a TextView, so the cast holds for views built by the superclass.
		TextView tv = (TextView)v;
		tv.setTextColor(setTextColorStates());

		// Build.VERSION.SDK holds the API level as a string. This pixel padding is applied only
		// from API 17 upward.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 16) {
			tv.setPadding(25, 15, 100, 25);
		}

		return v;
	}

	ColorStateList setTextColorStates() {
		int[][] states = new int[][] { new int[] { -android.R.attr.state_enabled }, // disabled
			new int[] { -android.R.attr.state_window_focused }, // unfocused
			new int[] { android.R.attr.state_pressed }, // pressed
			new int[] { android.R.attr.state_selected }, // selected
			new int[] { android.R.attr.state_focused }, // focused
			new int[] {} // default
		};
		MAFColorPalette cp = MAFColorPalette.getInstance();

		// Each color pairs with the state set at the same index, and the first matching set wins.
		// So disabled is tested before pressed, and the empty default set must stay last. Selected
		// and focused share one color, and the default (enabled, nothing else) is the enabled color.
		int[] colors = new int[] { cp.getSpinnerTextColor_notfocused_notenabled(flavor), cp.getSpinnerTextColor_notfocused_enabled(flavor),
			cp.getSpinnerTextColor_pressed(flavor), cp.getSpinnerTextColor_focused_enabled(flavor), cp.getSpinnerTextColor_focused_enabled(flavor),
			cp.getSpinnerTextColor_notfocused_enabled(flavor) };

		ColorStateList colorStateList = new ColorStateList(states, colors);

		return colorStateList;
	}

}
