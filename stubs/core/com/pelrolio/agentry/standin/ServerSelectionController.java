package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.ServerSelectionModelController;

import java.net.URI;

/**
 * The stand-in core's server selection model controller (the first commit has no interop class
 * for it): the definition's servers are offered; a URL with a host is taken and kept in
 * StandInCore for the transmit.
 */
public class ServerSelectionController extends StandInModelController implements ServerSelectionModelController {
    private String _serverURL = "";

    public void createUI() {
        ClientUIManagerInterop.getInstance().createServerSelectionUI(this);
    }

    private static Definition.ServerSelection texts() {
        return StandInCore.definition().serverSelection;
    }

    @Override public String getTitle() { return BuiltIns.tr(texts().title); }
    @Override public int getServerCount() { return texts().servers.size(); }
    @Override public String getServerURL(int index) { return texts().servers.get(index); }
    @Override public void setServerURL(String url) { _serverURL = url == null ? "" : url.trim(); }
    @Override public String getOkButtonText() { return BuiltIns.tr(texts().okText); }
    @Override public String getCancelButtonText() { return BuiltIns.tr(texts().cancelText); }

    @Override
    public boolean processInput() {
        String host;
        try {
            host = new URI(_serverURL.contains("://") ? _serverURL : "tcp://" + _serverURL).getHost();
        } catch (Exception e) {
            host = null;
        }
        if (host == null || host.isEmpty()) {
            return false;
        }
        StandInCore.setServerURL(_serverURL);
        return true;
    }

    @Override
    public void uiComplete(ScreenResult result) {
        // Cancelled: the server stays as it was.
    }
}
