package com.pelrolio.agentry.core.mvc.screensets;

import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AgentryImage;

/** Model of a button that a detail screen defines. */
public interface AgentryButtonModelController {

    AgentryButtonType getButtonType();

    String getCaption();

    AgentryImage getImage();

    boolean enabled();

    /**
     * @return true when the button opens a popup menu of the buttons that follow it.
     */
    boolean isPopupMenu();

    /**
     * @return true when the button is an entry of the preceding popup menu.
     */
    boolean isOnButtonMenu();

    ActionResult execute();
}
