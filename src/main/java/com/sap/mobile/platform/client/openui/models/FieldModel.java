package com.sap.mobile.platform.client.openui.models;

import android.content.Intent;

import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;

/**
 * What the client offers an extension field: the field's state, its actions and strings, the
 * layout height, and starting an activity whose result comes back to the extension.
 */
public interface FieldModel {

    String getExtensionString(String id);

    boolean isEnabled();

    boolean isHidden();

    String getLabel();

    boolean isHyperlinkEnabled();

    ActionResult executeHyperlinkAction();

    boolean isAutosizeSupported();

    void requestLayoutHeight(int height);

    void launchActivity(Intent intent, int requestCode);

    ActionEnableType getAgentryActionEnableState(String actionId);

    ActionResult executeAgentryAction(String actionId);

    String getAgentryString(String id);
}
