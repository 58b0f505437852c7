package com.sap.mobile.platform.core.openui;

/**
 * The core's answer to a value the user entered: whether it was accepted, whether the stored
 * value changed, and whether the screen has to be refreshed because of it.
 */
public class ProcessInputReturn {

    private final boolean _accepted;
    private final boolean _valueChanged;
    private final boolean _updateScreen;

    public ProcessInputReturn(boolean accepted, boolean valueChanged, boolean updateScreen) {
        _accepted = accepted;
        _valueChanged = valueChanged;
        _updateScreen = updateScreen;
    }

    public boolean isAccepted() {
        return _accepted;
    }

    public boolean isValueChanged() {
        return _valueChanged;
    }

    public boolean isUpdateScreen() {
        return _updateScreen;
    }
}
