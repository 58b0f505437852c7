package com.pelrolio.agentry.core.mvc.screensets;

/** Model of a wizard screen set: one screen at a time with Back, Next, Finish and Cancel. */
public interface WizardScreenSetModelController extends ScreenSetModelController {

    String getBackButtonCaption();

    String getNextButtonCaption();

    String getFinishButtonCaption();

    String getCancelButtonCaption();

    boolean getBackButtonEnabled();

    boolean getNextButtonEnabled();

    boolean getFinishButtonEnabled();

    boolean getCancelButtonEnabled();

    void handleBackButtonClick();

    /**
     * @return false when the step failed (for example on validation) and the screen stays.
     */
    boolean handleNextButtonClick();

    /**
     * @return false when finishing failed and the screen stays.
     */
    boolean handleFinishButtonClick();

    void handleCancelButtonClick();

    boolean isCurrentActionCancelable();
}
