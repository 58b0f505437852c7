/*
 * Implements every AGLogger method with an empty body, so the tag, message and throwable are
 * ignored, null or not, and nothing is formatted or written.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

/**
 * Logger that drops every message; logs() is false so callers skip building log text.
 */
public class AGNoOpLogger implements AGLogger {
    @Override
    public void i(String tag, String msg) { }

    @Override
    public void d(String tag, String msg) { }

    @Override
    public void i(String tag, String msg, Throwable t) { }

    @Override
    public void d(String tag, String msg, Throwable t) { }

    @Override
    public void w(String tag, String msg) { }

    @Override
    public void w(String tag, Throwable t) { }

    @Override
    public void w(String tag, String msg, Throwable t) { }

    @Override
    public void e(String tag, String msg) { }

    @Override
    public void e(String tag, Throwable t) { }

    @Override
    public void e(String tag, String msg, Throwable t) { }

    /**
     * This is a constant false that depends on nothing passed in.
     */
    @Override
    public boolean logs() {
        return false;
    }
}
