package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientOSManagerInterop;

/** The stand-in core's actions: what a button or menu entry of the definition runs, by name. */
final class Actions {
    private Actions() {
    }

    /** Runs the named action; @return false when the definition has no such action. */
    static boolean run(String name) {
        final Definition.Action action = name == null ? null : StandInCore.definition().actions.get(name);
        if (action == null) {
            return false;
        }
        if ("url".equals(action.kind)) {
            return ClientOSManagerInterop.getInstance().openURL(action.url);
        }
        if ("screenSet".equals(action.kind)) {
            StandInCore.onUiThread(new Runnable() {
                @Override
                public void run() {
                    new ScreenSetController(action.screenSet, name, false).createUI();
                }
            });
            return true;
        }
        if ("transmit".equals(action.kind)) {
            TransmitController.show(action);
            return true;
        }
        if (BuiltIns.run(action)) {
            return true;
        }
        throw new IllegalArgumentException("Unknown action kind '" + action.kind + "' of action " + name);
    }
}
