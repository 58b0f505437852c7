package com.sap.mobile.platform.core.openui;

import android.content.Intent;

/**
 * Receives the result of an activity that was started for a result.
 */
public interface ResultCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
