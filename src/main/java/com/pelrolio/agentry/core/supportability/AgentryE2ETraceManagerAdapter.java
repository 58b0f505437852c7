package com.pelrolio.agentry.core.supportability;

/**
 * The client's end-to-end trace settings, read by the core when it tags requests for tracing.
 */
public interface AgentryE2ETraceManagerAdapter {

    int getTraceLevel();

    void setTraceLevel(int level);
}
