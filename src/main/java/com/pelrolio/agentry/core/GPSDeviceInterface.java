package com.pelrolio.agentry.core;

import com.sap.mobile.platform.core.openui.AgentryLocation;

/**
 * The device's position source, asked by the core for the current location.
 */
public interface GPSDeviceInterface {

    /**
     * @return the current location, or null when no fix is known
     */
    AgentryLocation getLocation();
}
