package com.pelrolio.agentry.core.mvc.screensets;

/**
 * View of a screen set. The model adds its screens one by one, reports the end of creation,
 * then activates one screen; the enabled mask has bit i set for the i-th added screen.
 */
public interface ScreenSetView {

    void addScreen(DetailScreenModelController screen);

    void screenCreationComplete();

    void activateScreen(DetailScreenModelController screen);

    void updateScreenSetUI();

    void setScreenEnabledStates(long enabledScreensMask);

    void setButtonPressesEnabled(boolean enabled);

    void displayValidationFailure(String errorMsg, String errorTitle, String errorDetail);

    /**
     * @return true when the user chose to go on despite the warning.
     */
    boolean displayValidationWarning(String actionMsg, String errorMsg, String errorTitle, String errorDetail);
}
