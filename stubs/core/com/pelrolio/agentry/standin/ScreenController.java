package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * The stand-in core's model controller of a detail screen (the first commit has no interop class
 * for it): it builds its view through the UI manager, as the core does, with the given caption.
 */
public class ScreenController extends DetailScreenBaseInterop {
    private final String _caption;

    ScreenController(ScreenSetView screenSet, String caption) {
        super(screenSet);
        _caption = caption;
    }

    @Override
    public void createScreen(ScreenSetView screenSet) {
        _screen = ClientUIManagerInterop.getInstance().createDetailScreenUI(this, screenSet);
    }

    @Override
    public String getCaption() {
        return _caption;
    }

    @Override
    public String getInternalName() {
        return _caption;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public AgentryImage getImage() {
        return Images.load(null);
    }

    @Override
    public AgentryImage getBackgroundImage() {
        return Images.load(null);
    }
}
