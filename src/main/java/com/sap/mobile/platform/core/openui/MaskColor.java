package com.sap.mobile.platform.core.openui;

/**
 * The colour of an image that is drawn as transparent, as red, green and blue parts (0-255).
 */
public class MaskColor {

    private final int _red;
    private final int _green;
    private final int _blue;

    public MaskColor(int red, int green, int blue) {
        _red = red;
        _green = green;
        _blue = blue;
    }

    public int getRed() {
        return _red;
    }

    public int getGreen() {
        return _green;
    }

    public int getBlue() {
        return _blue;
    }
}
