package com.pelrolio.agentry.core;

/**
 * The pixel layout of a captured signature: one byte a pixel, white is 255, rows from the top
 * left corner.
 */
public enum SignatureEncodeFormat {
    BPP8_WhiteIs255_TopLeftOrigin
}
