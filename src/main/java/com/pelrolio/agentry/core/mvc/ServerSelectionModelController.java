package com.pelrolio.agentry.core.mvc;

/**
 * The choice of the server to connect to: the known server URLs are offered, the chosen or typed
 * one is set, then processInput() accepts it (false when it is not usable).
 */
public interface ServerSelectionModelController extends InputModelController {

    String getTitle();

    int getServerCount();

    String getServerURL(int index);

    void setServerURL(String url);

    String getOkButtonText();

    String getCancelButtonText();
}
