package com.vallelia.retail.servicemanager.util;

/**
 * Screen size in pixels, recorded by the transmit dialog so its layouts can size themselves.
 */
public class ScreenDimension {
    public static int SCREEN_HEIGHT;
    public static int SCREEN_WIDTH;
}
