package com.pelrolio.agentry.core.mvc.screensets;

/** Where a screen button is placed. */
public enum AgentryButtonType {
    Action_Button,
    Toolbar_Button,
    Application_Menu
}
