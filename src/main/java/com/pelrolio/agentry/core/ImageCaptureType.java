package com.pelrolio.agentry.core;

/**
 * Where an image capture field may take its image from.
 */
public enum ImageCaptureType {
    allowNeither,
    allowFileBrowser,
    allowCamera,
    allowBoth
}
