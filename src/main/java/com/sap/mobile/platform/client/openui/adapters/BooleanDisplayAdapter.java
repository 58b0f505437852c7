package com.sap.mobile.platform.client.openui.adapters;

import android.content.Context;

import com.sap.mobile.platform.client.openui.models.BooleanDisplayModel;

/**
 * An extension that shows a boolean value; told of every new value.
 */
public interface BooleanDisplayAdapter extends FieldAdapter {

    void initialize(BooleanDisplayModel model, Context context);

    void valueChanged(boolean value);
}
