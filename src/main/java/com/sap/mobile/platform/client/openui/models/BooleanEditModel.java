package com.sap.mobile.platform.client.openui.models;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * The model of an extension that edits a boolean value.
 */
public interface BooleanEditModel extends FieldModel {

    /**
     * Sends the current value to the extension again.
     */
    void update();

    boolean getValue();

    ProcessInputReturn processInput(boolean newValue);
}
