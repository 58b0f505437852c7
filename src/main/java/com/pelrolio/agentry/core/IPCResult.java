package com.pelrolio.agentry.core;

/**
 * The outcome of an action or transaction run for another application: one of the result codes
 * of client.android.ipc.IPCIntents.
 */
public class IPCResult {

    private final int _resultCode;

    public IPCResult(int resultCode) {
        _resultCode = resultCode;
    }

    public int getResultCode() {
        return _resultCode;
    }
}
