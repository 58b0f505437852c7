package com.pelrolio.agentry.core.mvc.screensets;

/** View of a screen button. */
public interface AgentryButtonView {

    void setEnabled(boolean enabled);

    void updateImage();
}
