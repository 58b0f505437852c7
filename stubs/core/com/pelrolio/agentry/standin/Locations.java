package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.LocationDisplayFormat;
import com.pelrolio.agentry.client.android.AndroidOSManager;
import com.pelrolio.agentry.core.ClientOSManagerInterop;
import com.sap.mobile.platform.core.openui.AgentryLocation;

/** The stand-in core's location value: it asks the OS manager's GPS device for the current fix. */
final class Locations {
    private Locations() {
    }

    /** @return the fix in degrees and minutes, or "" when the device has none */
    static String current() {
        // The core asks the OS manager that the client registered, as its natives do.
        AgentryLocation fix = ((AndroidOSManager) ClientOSManagerInterop.getInstance()).createGPSDevice().getLocation();
        if (fix == null || !fix.isValid()) {
            return "";
        }
        LocationDisplayFormat format = new LocationDisplayFormat("(" + fix.getLatitude() + "," + fix.getLongitude() + ")");
        return format.getLatitudeText() + " " + format.getLongitudeText();
    }
}
