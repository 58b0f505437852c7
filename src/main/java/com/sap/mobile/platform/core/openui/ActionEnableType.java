package com.sap.mobile.platform.core.openui;

/**
 * Whether an action may run now: ActionEnable when it may, ActionNoOperation when pressing it
 * does nothing.
 */
public enum ActionEnableType {
    ActionNoOperation,
    ActionEnable
}
