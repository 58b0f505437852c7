package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.core.UserNameCase;
import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * After the client sat idle too long the user signs in again with the password, or exits.
 */
public interface IdleTimeoutModelController extends InputModelController {

    void createUI();

    void onExitPressed();

    String getPassword();

    void setPassword(String value);

    String getOkButtonText();

    String getExitButtonText();

    String getUserIDLabelText();

    String getUserIDHintText();

    UserNameCase getUserIDCase();

    String getPasswordLabelText();

    String getPasswordHintText();

    AgentryImage getLoginImage();
}
