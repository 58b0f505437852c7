package com.sap.mobile.platform.core.openui;

/**
 * How an action ended. Action_Pending and Action_Complete both count as success.
 */
public enum ActionResult {
    Action_Error,
    Action_BackUp,
    Action_Cancel,
    Action_Pending,
    Action_Complete
}
