package com.sap.maf.tools.formatters;

import android.content.Context;

/**
 * One input field of a country's address form, as the countryformats data describes it: the
 * address element it holds (id, e.g. STREET), its keyboard, its share of the line's width and
 * the line of the form it sits on.
 */
public class MAFAddressField {

	private final Context ctx;
	private String id;
	private String keyboard;
	private String label;
	private int weight;
	private int line_number;

	public MAFAddressField(Context context) {
		this.ctx = context;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyboard() {
		return keyboard;
	}

	public void setKeyboard(String keyboard) {
		this.keyboard = keyboard;
	}

	/** @return the label: the string resource the data names, else the label as written */
	public String getLabel() {
		if (label == null || ctx == null) {
			return label;
		}
		int resId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, label);
		return resId > 0 ? ctx.getString(resId) : label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** @return the width in percent of the line */
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getLine_number() {
		return line_number;
	}

	public void setLine_number(int line_number) {
		this.line_number = line_number;
	}
}
