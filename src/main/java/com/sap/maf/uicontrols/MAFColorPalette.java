/*
 * Supplies the fixed colours, font sizes and typefaces that the MAF controls paint with, from one
 * lazily created shared instance. Every getter takes a flavor but ignores it and returns a
 * constant, so all flavors look the same. The colours come from eight private constants, and
 * several getters share each one.
 */
package com.sap.maf.uicontrols;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The colours, font sizes and typefaces of the MAF controls. Each getter takes the flavor (the
 * control's style name, "Default" unless set); this palette has the one default look for all flavors.
 */
public class MAFColorPalette {
	/**
	 * Each colour is built with Color.rgb, so it is fully opaque. Changing one constant changes
	 * every getter that returns it: BLUE also colours the pressed button border, the selected day
	 * tile, pressed spinner text and the dialog separator.
	 */
	private static final int BLUE = Color.rgb(0x00, 0x7C, 0xC0);
	private static final int LIGHT_BLUE = Color.rgb(0xCC, 0xE5, 0xF2);
	private static final int WHITE = Color.WHITE;
	private static final int LIGHT_GREY = Color.rgb(0xF2, 0xF2, 0xF2);
	private static final int MID_GREY = Color.rgb(0xCC, 0xCC, 0xCC);
	private static final int DARK_GREY = Color.rgb(0x66, 0x66, 0x66);
	private static final int TEXT = Color.rgb(0x33, 0x33, 0x33);
	private static final int RED = Color.rgb(0xD0, 0x10, 0x10);

	/**
	 * Created on the first getInstance call and never reset afterwards.
	 */
	private static MAFColorPalette instance;

	/**
	 * Synchronized so that two threads making the first call at the same time still get one shared
	 * instance; every later call also takes the lock.
	 */
	public static synchronized MAFColorPalette getInstance() {
		if (instance == null) {
			instance = new MAFColorPalette();
		}
		return instance;
	}

	/**
	 * No getter reads flavor, so null, an unknown style name and Default all give the same value.
	 */
	public int getButtonColor_focused_enabled_start(String flavor) { return LIGHT_GREY; }
	public int getButtonColor_focused_enabled_border(String flavor) { return MID_GREY; }
	public int getButtonColor_pressed_start(String flavor) { return LIGHT_BLUE; }
	public int getButtonColor_pressed_border(String flavor) { return BLUE; }

	public int getCalendarDayViewCurrentTimeLineColor(String flavor) { return RED; }
	public int getCalendarDayViewPanelBackgroundColor(String flavor) { return WHITE; }
	public int getCalendarDayViewPanelLineColor(String flavor) { return MID_GREY; }

	public int getCalendarListViewCellBackgroundColor(String flavor) { return WHITE; }
	public int getCalendarListViewFadingColor(String flavor) { return LIGHT_GREY; }

	public int getCalendarMonthViewBackground(String flavor) { return MID_GREY; }
	public int getCalendarMonthViewDayTileBackground(String flavor) { return WHITE; }
	public int getCalendarMonthViewDayTileBackgroundSelected(String flavor) { return BLUE; }
	public int getCalendarMonthViewDayTileExtraBackground(String flavor) { return LIGHT_GREY; }
	public int getCalendarMonthViewDayTileLabelColor(String flavor) { return TEXT; }
	public int getCalendarMonthViewDayTileLabelColorSelected(String flavor) { return WHITE; }
	public int getCalendarMonthViewDayTileWAppLabelColor(String flavor) { return BLUE; }
	public int getCalendarMonthViewDayTileWAppLabelColorSelected(String flavor) { return LIGHT_BLUE; }
	public int getCalendarMonthViewWeekDayHeaderLabelBackground(String flavor) { return LIGHT_GREY; }
	public int getCalendarMonthViewWeekDayHeaderLabelBackgroundSelected(String flavor) { return BLUE; }
	public int getCalendarMonthViewWeekDayHeaderLabelColor(String flavor) { return DARK_GREY; }
	public int getCalendarMonthViewWeekDayHeaderLabelColorSelected(String flavor) { return WHITE; }
	public int getCalendarMonthViewWeekNumberLabelColor(String flavor) { return DARK_GREY; }

	/**
	 * Focused and unfocused enabled text share TEXT. Only the disabled and pressed states differ,
	 * which are what the UI factory's colour state list distinguishes.
	 */
	public int getSpinnerTextColor_focused_enabled(String flavor) { return TEXT; }
	public int getSpinnerTextColor_notfocused_enabled(String flavor) { return TEXT; }
	public int getSpinnerTextColor_notfocused_notenabled(String flavor) { return MID_GREY; }
	public int getSpinnerTextColor_pressed(String flavor) { return BLUE; }

	public int getDialog_SeparatorLineColor(String flavor) { return BLUE; }

	public float getNumberPicker_FontSize(String flavor) { return 20f; }
	public Typeface getNumberPicker_FontType(String flavor) { return Typeface.DEFAULT; }

	public float getDateTimeField_Title_FontSize(String flavor) { return 14f; }
	public int getDateTimeField_Title_FontColor(String flavor) { return DARK_GREY; }
	public Typeface getDateTimeField_Title_FontType(String flavor) { return Typeface.DEFAULT_BOLD; }
}
