package com.pelrolio.agentry.client.android.ui.helpers;

/**
 * Logging facade of the client. AgentryAndroidClient.LOGGER holds the one in use; logs() tells
 * callers whether building an expensive message is worth it.
 */
public interface AGLogger {
    void i(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg, Throwable t);

    void d(String tag, String msg, Throwable t);

    void w(String tag, String msg);

    void w(String tag, Throwable t);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, Throwable t);

    void e(String tag, String msg, Throwable t);

    boolean logs();
}
