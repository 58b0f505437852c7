package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.core.ScreenResult;

/**
 * A model controller of a dialog that takes input: the entered values are processed, then the
 * dialog is completed with a result.
 */
public interface InputModelController extends ModelController {

    /**
     * @return true when the input was accepted
     */
    boolean processInput();

    void uiComplete(ScreenResult result);
}
