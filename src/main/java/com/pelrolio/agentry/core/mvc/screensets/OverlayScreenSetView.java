package com.pelrolio.agentry.core.mvc.screensets;

/** View of an overlay screen set. */
public interface OverlayScreenSetView extends ScreenSetView {
}
