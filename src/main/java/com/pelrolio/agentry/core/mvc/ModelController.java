package com.pelrolio.agentry.core.mvc;

/**
 * A model controller of the core. Its view reports the life of the UI shown for it.
 */
public interface ModelController {

    void onUIInitialized();

    void onUIVisible();

    void onUIHidden();

    void onUIDestroyed();
}
