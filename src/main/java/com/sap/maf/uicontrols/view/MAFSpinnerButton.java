package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Button;

import com.sap.maf.uicontrols.MAFColorPalette;

/**
 * A button drawn as a drop-down field: it shows a value and opens a picker when tapped.
 */
public class MAFSpinnerButton extends Button {

	public MAFSpinnerButton(Context context) {
		super(context);
		setBackgroundResource(android.R.drawable.btn_dropdown);
		setAllCaps(false);
		MAFColorPalette cp = MAFColorPalette.getInstance();
		setTextColor(new ColorStateList(
				new int[][] { new int[] { -android.R.attr.state_enabled }, new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { cp.getSpinnerTextColor_notfocused_notenabled("Default"), cp.getSpinnerTextColor_pressed("Default"),
						cp.getSpinnerTextColor_notfocused_enabled("Default") }));
	}
}
