package com.pelrolio.agentry.core.mvc;

/**
 * The dialog shown for an IdleTimeoutModelController.
 */
public interface IdleTimeoutView extends View {
}
