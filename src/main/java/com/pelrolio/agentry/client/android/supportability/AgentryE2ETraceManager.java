package com.pelrolio.agentry.client.android.supportability;

import com.pelrolio.agentry.core.supportability.AgentryE2ETraceManagerAdapter;

/**
 * Holds the end-to-end trace level that the core reads when it tags requests for tracing.
 * Levels run from OFF to HIGH; a value outside that range is clamped.
 */
public class AgentryE2ETraceManager implements AgentryE2ETraceManagerAdapter {
    public static final int OFF = 0;
    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;

    private int _traceLevel = OFF;

    public synchronized int getTraceLevel() {
        return _traceLevel;
    }

    public synchronized void setTraceLevel(int level) {
        _traceLevel = Math.max(OFF, Math.min(HIGH, level));
    }
}
