package com.sap.mobile.platform.core.openui;

/**
 * A location fix for the core: whether it is valid, latitude and longitude in degrees, the
 * number of satellites used (0 when unknown) and the accuracy in metres.
 */
public class AgentryLocation {

    private final boolean _valid;
    private final double _latitude;
    private final double _longitude;
    private final int _satellites;
    private final float _accuracy;

    public AgentryLocation(boolean valid, double latitude, double longitude, int satellites, float accuracy) {
        _valid = valid;
        _latitude = latitude;
        _longitude = longitude;
        _satellites = satellites;
        _accuracy = accuracy;
    }

    public boolean isValid() {
        return _valid;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public int getSatellites() {
        return _satellites;
    }

    public float getAccuracy() {
        return _accuracy;
    }
}
