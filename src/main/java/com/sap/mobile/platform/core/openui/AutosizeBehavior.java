package com.sap.mobile.platform.core.openui;

/**
 * What an extension field asks of the core about its height: keep the height the definition
 * gives it, or let the core size it to its content (WidgetView.getContentHeightForAutosizing).
 */
public enum AutosizeBehavior {
    AutosizeBehavior_Fixed,
    AutosizeBehavior_ToContent
}
