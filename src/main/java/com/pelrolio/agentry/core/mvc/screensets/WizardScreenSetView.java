package com.pelrolio.agentry.core.mvc.screensets;

/** View of a wizard screen set. */
public interface WizardScreenSetView extends ScreenSetView {
}
