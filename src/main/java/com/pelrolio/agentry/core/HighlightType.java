package com.pelrolio.agentry.core;

/**
 * How a selected cell of an image grid is shown: not at all, raised, or tinted with a colour.
 */
public enum HighlightType {
    HT_None,
    HT_3D,
    HT_Color
}
