package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.JavaClientTCPSocketInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

/**
 * The stand-in core's side of a socket (JavaClientTCPSocketInterop's natives): the socket's
 * events go to the transmit that opened it. The client passes an error as (code, code name,
 * description, method, file, line).
 */
@Implements(value = JavaClientTCPSocketInterop.class, isInAndroidSdk = false)
public class ShadowJavaClientTCPSocketInterop {
    @RealObject
    private JavaClientTCPSocketInterop _real;

    private void event(Object... event) {
        if (_real instanceof TransmitController.Socket) {
            ((TransmitController.Socket) _real).event(event);
        }
    }

    @Implementation
    protected void notifySocketConnected(long ref) {
        event("connected");
    }

    @Implementation
    protected void notifySocketClosed(long ref) {
        event("closed");
    }

    @Implementation
    protected void notifySocketError(long ref, int code, String codeName, String description, String method, String file, int line) {
        event("error", code, codeName, description);
    }

    @Implementation
    protected void socketReceivedData(long ref, byte[] data, int length) {
        event("data", Arrays.copyOf(data, length));
    }
}
