package com.sap.maf.uicontrols;

import android.content.res.ColorStateList;
import android.widget.CheckedTextView;

/**
 * Applies the MAF look to standard widgets.
 */
public class MAFUIFactory {

	private static MAFUIFactory instance;

	public static synchronized MAFUIFactory getInstance() {
		if (instance == null) {
			instance = new MAFUIFactory();
		}
		return instance;
	}

	/**
	 * Styles a drop-down row: the palette's spinner text colours (disabled, pressed, checked,
	 * otherwise) and a padding that gives the row room for touch.
	 */
	public void customizeCheckedTextView(CheckedTextView ctv, String flavor) {
		MAFColorPalette cp = MAFColorPalette.getInstance();
		int[][] states = new int[][] { new int[] { -android.R.attr.state_enabled }, new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_checked }, new int[] {} };
		int[] colors = new int[] { cp.getSpinnerTextColor_notfocused_notenabled(flavor), cp.getSpinnerTextColor_pressed(flavor),
				cp.getSpinnerTextColor_focused_enabled(flavor), cp.getSpinnerTextColor_notfocused_enabled(flavor) };
		ctv.setTextColor(new ColorStateList(states, colors));
		int pad = (int) (12 * ctv.getResources().getDisplayMetrics().density + 0.5f);
		ctv.setPadding(pad, pad, pad, pad);
	}
}
