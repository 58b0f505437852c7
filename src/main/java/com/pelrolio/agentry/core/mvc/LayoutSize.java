package com.pelrolio.agentry.core.mvc;

/**
 * A width and height, in pixels or dp as the user says.
 */
public class LayoutSize {

    private final int _width;
    private final int _height;

    public LayoutSize(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }
}
