/*
 * A screen button's model controller: it maps the definition's type to a button type and runs the
 * named action through the screen set's whenValid, answering pending, complete or error.
 */
package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonModelController;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * The stand-in core's model controller of a screen's button (the first commit has no interop class
 * for it): it runs the definition's named action once the screen's values are valid.
 */
class ButtonController implements AgentryButtonModelController {
    private final ScreenSetController _screenSet;
    private final Definition.Button _definition;

    ButtonController(ScreenSetController screenSet, Definition.Button definition) {
        _screenSet = screenSet;
        _definition = definition;
    }

    @Override
    public AgentryButtonType getButtonType() {
        if ("toolbar".equals(_definition.type)) {
            return AgentryButtonType.Toolbar_Button;
        }
        return "menu".equals(_definition.type) ? AgentryButtonType.Application_Menu : AgentryButtonType.Action_Button;
    }

    @Override
    public String getCaption() {
        return _definition.caption;
    }

    @Override
    public AgentryImage getImage() {
        return Images.load(_definition.image);
    }

    @Override
    public boolean enabled() {
        return _definition.enabled;
    }

    @Override
    public boolean isPopupMenu() {
        return false;
    }

    @Override
    public boolean isOnButtonMenu() {
        return false;
    }

    @Override
    public ActionResult execute() {
        final boolean[] known = {true};
        boolean ran = _screenSet.whenValid(_definition.caption, new Runnable() {
            @Override
            public void run() {
                known[0] = Actions.run(_definition.action);
            }
        });
        return !ran ? ActionResult.Action_Pending : known[0] ? ActionResult.Action_Complete : ActionResult.Action_Error;
    }
}
