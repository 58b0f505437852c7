package com.pelrolio.agentry.core;

/**
 * How a text field formats its value: as typed, or as a telephone number.
 */
public enum StringFormatType {
    FormatDefault,
    FormatTelephoneNumber
}
