package com.sap.mobile.platform.core.openui;

/**
 * An activity that hands its next activity result to the callback set here.
 */
public interface ResultCallbackHolder {

    void setOnActivityResult(ResultCallback callback);
}
