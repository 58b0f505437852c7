package com.pelrolio.agentry.core.mvc;

/**
 * The transmit dialog: told when the transmit starts, ends or can be stopped, and given each
 * status line of a running transmit.
 */
public interface TransmitView extends View {

    void notifyTransmitStateChange();

    void updateTransmitStatus(String status);
}
