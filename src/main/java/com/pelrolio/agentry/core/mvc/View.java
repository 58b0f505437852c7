package com.pelrolio.agentry.core.mvc;

/**
 * A UI shown for a model controller. The core closes it with destroyUI().
 */
public interface View {

    void destroyUI();
}
