package com.sap.mobile.platform.client.openui.adapters;

import android.content.Context;

import com.sap.mobile.platform.client.openui.models.BooleanEditModel;

/**
 * An extension that edits a boolean value; told of every new value and hands the user's
 * changes to BooleanEditModel.processInput.
 */
public interface BooleanEditAdapter extends FieldAdapter {

    void initialize(BooleanEditModel model, Context context);

    void valueChanged(boolean value);
}
