package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.ModelControllerInterop;

/**
 * The base of the stand-in core's model controllers (the first commit has interop classes only for
 * those the core peers back): whichever screen comes back to the front, the core stops a
 * notification it gave while the UI was hidden.
 */
public abstract class StandInModelController extends ModelControllerInterop {
    @Override
    public void onUIVisible() {
        super.onUIVisible();
        BuiltIns.uiVisible();
    }
}
