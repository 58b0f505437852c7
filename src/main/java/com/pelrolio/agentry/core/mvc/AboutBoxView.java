package com.pelrolio.agentry.core.mvc;

/**
 * The about box shown for an AboutBoxModelController.
 */
public interface AboutBoxView extends View {
}
