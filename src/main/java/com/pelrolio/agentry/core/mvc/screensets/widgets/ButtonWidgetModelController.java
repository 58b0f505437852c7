package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.sap.mobile.platform.core.openui.AgentryImage;

/** Model of a push, check box or radio button widget. */
public interface ButtonWidgetModelController extends WidgetModelController {

    ButtonType getButtonType();

    String getButtonText();

    AgentryImage getButtonImage();

    /**
     * @return the checked state of a check box or radio button.
     */
    boolean isSelected();

    /**
     * @return true when pressing the button runs an action.
     */
    boolean supportsAction();

    /**
     * Reports a press of the button.
     */
    ProcessInputReturn processInput();
}
