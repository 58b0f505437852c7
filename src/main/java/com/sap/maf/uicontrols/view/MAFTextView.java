package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The MAF text label; its look (size, colour, typeface) is set by the control that holds it.
 */
public class MAFTextView extends TextView {

	public MAFTextView(Context context) {
		super(context);
	}
}
