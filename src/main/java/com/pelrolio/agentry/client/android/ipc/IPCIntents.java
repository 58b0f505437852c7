/*
 * Holds the integer result codes and the namespaced action and extra key strings used by intents
 * exchanged with other applications. The class is final and declares only static constants, so
 * callers read these values directly.
 */
package com.pelrolio.agentry.client.android.ipc;

/**
 * Contains intent strings for IPC communication between AgentryClient and external applications.
 */
public final class IPCIntents {
    // Result codes
    public static final int RESULT_OK = -1;
    /**
     * Failure codes are positive and distinct, so none collides with RESULT_OK, which equals
     * Android's Activity.RESULT_OK (-1), or with RESULT_CANCELED (0).
     */
    public static final int RESULT_NOT_LOGGED_IN = 1;
    public static final int RESULT_INVALID_MODULE = 2;
    public static final int RESULT_INVALID_RULE = 3;
    public static final int RESULT_INVALID_ACTION = 4;
    public static final int RESULT_INVALID_TRANSACTION = 5;
    public static final int RESULT_FAILED_VALIDATION = 6;

    // Intent strings
    public static final String ACTION_EVALUATE_RULE = "com.pelrolio.agentry.client.android.ipc.action.EVALUATE_RULE";
    /**
     * Every key shares the package prefix, which keeps these extras apart from other applications'
     * keys in the same intent.
     */
    public static final String EXTRA_MODULE_NAME = "com.pelrolio.agentry.client.android.ipc.extra.MODULE_NAME";
    public static final String EXTRA_RULE_NAME = "com.pelrolio.agentry.client.android.ipc.extra.RULE_NAME";
    public static final String EXTRA_RULE_RESULT = "com.pelrolio.agentry.client.android.ipc.extra.RULE_RESULT";

    public static final String ACTION_RUN_ACTION = "com.pelrolio.agentry.client.android.ipc.action.RUN_ACTION";
    public static final String EXTRA_ACTION_NAME = "com.pelrolio.agentry.client.android.ipc.extra.ACTION_NAME";

    public static final String ACTION_EXECUTE_TRANSACTION = "com.pelrolio.agentry.client.android.ipc.action.EXECUTE_TRANSACTION";
    public static final String EXTRA_TRANSACTION_NAME = "com.pelrolio.agentry.client.android.ipc.extra.TRANSACTION_NAME";
    public static final String EXTRA_TRANSACTION_PROPERTIES = "com.pelrolio.agentry.client.android.ipc.extra.TRANSACTION_PROPERTIES";

}
