package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AutosizeBehavior;
import com.pelrolio.agentry.core.StringFormatType;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;

/**
 * Contract between a widget view and the model behind its spot: the view reads text, format and
 * state through it and reports focus, height changes and actions back.
 */
public interface WidgetModelController {
	
	/**
	 * @return the ID of this object.
	 */
	int getID();
	
	/**
	 * @return the internal name of this object.
	 */
	String getInternalName();
	
	/**
	 * @return the text to display.
	 */
	String getDisplayText();
	
	/**
	 * @return the caption text.
	 */
	String getCaption();
	
	/**
	 * @return true if a caption is present, false otherwise.
	 */
	boolean hasCaption();
	
	/**
	 * @return true if this spot has been flagged as readonly, false otherwise.
	 */
	boolean isReadOnly();
	
	/**
	 * @return the placeholder text for this spot.
	 */
	String getPlaceholderText();
	
	/**
	 * @return the string format type.
	 */
	StringFormatType getStringFormatType();
	
	/**
	 * @return the display format string.
	 */
	String getDisplayFormat();
	
	/**
	 * @return the label for this spot.
	 */
	String getLabel();
	
	/**
	 * @return the width for the label.
	 */
	int getLabelWidth();
	
	/**
	 * @return the special value of this spot.
	 */
	String getSpecialValue();
	
	/**
	 * @return true if this spot has a hyperlink property set, false otherwise.
	 */
	boolean hasHyperlink();
	
	/**
	 * Set a flag indicating that the view for this controller has focus or not.
	 * 
	 * @param val the new value.
	 */
	void hasFocus(boolean val);
	
	/**
	 * Called by the widget view when the height changes, in case the widget can be resized.
	 * @param height the new height for the view.
	 */
	void requestLayoutHeight(int height);
	
	/**
	 * @return if the widget can be sized (autosize is enabled).
	 */
	boolean canAutoSize();
	
	/**
	 * Styles for the field, the label and the hyperlink each come back as a single JSON string.
	 */
	String getFieldStyleJSONString();
	
	String getLabelStyleJSONString();
	
	String getHyperlinkStyleJSONString();
	
	/**
	 * @param key the key of the string value to return.
	 * @return the localized string for the given key.
	 */
	String getAgentryString(String key);
	
	/**
	 * @return the display string of the special value.
	 */
	String getSpecialValueDisplayString();
	
	/**
	 * @return true if this spot has a special value property attached, false otherwise.
	 */
	boolean hasSpecialValue();
	
	/**
	 * @return true if the current value is a special value.
	 */
	boolean isSpecialValue();
	
	/**
	 * @return the text to display on the special value button.
	 */
	String getSpecialValueButtonLabel();
	
	/**
	 * @return true if the widget is visible, false otherwise. 
	 */
	boolean isVisible();
	
	/**
	 * @return true if the control is enabled, false otherwise.
	 */
	boolean isEnabled();
	
	boolean forceUpdate();
	
	void extensionAutosizeBehavior(AutosizeBehavior currentAutosizeBehavior);
	
	DetailScreenView getDetailScreenUI();
	
	String extensionClassName();
	
	boolean useWordWrap();
	
	boolean enableContentHyperlinkRecongitionByOS();
	
	
	boolean allowCarriageReturn();
	
	String doneButtonText();
	
	String cancelButtonText();
	
	/**
	 * The same customerActionID names the action here and in executeExtensionAgentryAction, so the
	 * enable state asked for applies to the action later run with that ID.
	 */
	ActionEnableType extensionAgentryActionEnableState(String customerActionID);
	
	ActionResult executeExtensionAgentryAction(String customerActionID);
	
	/**
	 * Unlike the extension actions this takes no ID; it acts on the hyperlink property that
	 * hasHyperlink reports.
	 */
	ActionResult executeHyperlinkAction();

}
