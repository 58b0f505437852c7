package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.core.ScreenResult;

/**
 * A transmit (synchronisation with the server): it is started and may be stopped; the user may
 * choose to work offline and which transmit configuration (key and display value) to use.
 */
public interface TransmitModelController extends ModelController {

    String startButtonText();

    String stopButtonText();

    String okButtonText();

    String cancelButtonText();

    boolean canStartTransmit();

    /**
     * @return true while a transmit runs and can be stopped
     */
    boolean canCancelTransmit();

    boolean okButtonEnabled();

    void startTransmit();

    void cancelTransmit();

    boolean canSelectOnlineOffline();

    String onlineButtonText();

    String offlineButtonText();

    boolean workOffline();

    void workOffline(boolean offline);

    String pleaseSelectConfigText();

    int configCount();

    String configKeyAtPosition(int position);

    String configValueAtPosition(int position);

    /**
     * @return the key of the configuration in use
     */
    String transmitConfigToUse();

    void transmitConfigToUse(String key);

    void uiComplete(ScreenResult result);
}
