package com.pelrolio.agentry.core.mvc.screensets.widgets;

/** Kind of a button widget. A push button with an empty caption shows its image only. */
public enum ButtonType {
    ButtonStylePush,
    ButtonStyleCheckbox,
    ButtonStyleRadio
}
