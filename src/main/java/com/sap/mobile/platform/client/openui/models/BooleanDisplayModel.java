package com.sap.mobile.platform.client.openui.models;

/**
 * The model of an extension that shows a boolean value.
 */
public interface BooleanDisplayModel extends FieldModel {

    /**
     * Sends the current value to the extension again.
     */
    void update();

    boolean getValue();
}
