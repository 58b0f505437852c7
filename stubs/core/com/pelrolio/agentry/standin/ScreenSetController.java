package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.TransactionUpdateType;
import com.pelrolio.agentry.core.mvc.ModelControllerInterop;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetModelController;

/**
 * The stand-in core's model controller of a module's screen set (the first commit has no
 * interop class for it): a tabbed screen set captioned with the module's name. Ending it closes
 * its activity, and the module menu shows again.
 */
public class ScreenSetController extends ModelControllerInterop implements TabbedScreenSetModelController {
    private final Definition.Module _module;

    ScreenSetController(Definition.Module module) {
        _module = module;
    }

    void createUI() {
        ModuleMenuController.opened(this);
        ClientUIManagerInterop.getInstance().createTabbedScreenSetUI(this);
    }

    /** Once the activity has set its view, the core adds the screens: here one, named as the module. */
    @Override
    public void onUIInitialized() {
        ScreenSetView screenSet = (ScreenSetView) _view;
        ScreenController screen = new ScreenController(screenSet, _module.name);
        screenSet.addScreen(screen);
        screenSet.screenCreationComplete();
        screenSet.setScreenEnabledStates(1L);
        screenSet.activateScreen(screen);
        screenSet.updateScreenSetUI();
    }

    @Override
    public String getCaption() {
        return _module.name;
    }

    @Override
    public boolean isNavigationDrawerEnabled() {
        return false;
    }

    @Override
    public void end(ScreenResult result) {
        ModuleMenuController.closed(this);
        destroyUI();
    }

    /** No transaction is open in the stand-in's screen sets: nothing to process. */
    @Override
    public boolean processOpenTransactions(TransactionUpdateType updateType) {
        return true;
    }

    @Override
    public String getTabStyleJSONString() {
        return "";
    }

    @Override
    public String getScreenSetHeaderStyleJSONString() {
        return "";
    }

    @Override
    public void onScreenActivated(DetailScreenModelController screen) {
    }
}
