package com.pelrolio.agentry.client.android.ui.helpers;

/**
 * Implemented by screen parts that must release their resources when their host goes away.
 */
public interface OnDestroyListener {
    void onDestroy();
}
