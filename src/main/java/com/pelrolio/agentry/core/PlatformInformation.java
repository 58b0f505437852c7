package com.pelrolio.agentry.core;

import com.pelrolio.agentry.core.mvc.LayoutSize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the client tells the core about the device: a platform name, the screen size, and other
 * facts as name/value pairs in the order they were added (a later value replaces an earlier one
 * of the same name).
 */
public class PlatformInformation {

    private String _platformName;
    private LayoutSize _screenSize;
    private final Map<String, String> _otherInformation = new LinkedHashMap<String, String>();

    public void setPlatformName(String platformName) {
        _platformName = platformName;
    }

    public String getPlatformName() {
        return _platformName;
    }

    public void setScreenSize(LayoutSize screenSize) {
        _screenSize = screenSize;
    }

    public LayoutSize getScreenSize() {
        return _screenSize;
    }

    public void addOtherInformation(String key, String value) {
        _otherInformation.put(key, value);
    }

    public Map<String, String> getOtherInformation() {
        return _otherInformation;
    }
}
