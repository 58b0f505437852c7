package com.sap.mobile.platform.client.openui.adapters;

import android.content.Intent;
import android.view.View;

import com.sap.mobile.platform.core.openui.AutosizeBehavior;

/**
 * A field drawn by a customer extension. The client loads the class by name (a public no-arg
 * constructor is needed), shows getView() in the screen and forwards the field's state and the
 * activity's life to it. The label and the validation message are drawn by the client unless
 * the extension says it draws them itself.
 */
public interface FieldAdapter {

    /**
     * @return true when the client draws the field's label
     */
    boolean isAgentryDisplayingLabel();

    /**
     * @return true when the client shows the field's validation failures
     */
    boolean isAgentryDisplayingValidationFailure();

    AutosizeBehavior getAutosizeBehavior();

    View getView();

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);

    void updateLabel(String label);

    void setHyperlinkEnabled(boolean enabled);

    int getContentHeightForAutosizing(int heightSpec);

    void setValid(boolean valid, String validationText);

    String getExtensionString(String id);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onResume();

    void onActivityEnding();
}
