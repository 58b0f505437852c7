package com.pelrolio.agentry.core.mvc;

/**
 * The login dialog shown for a LoginModelController.
 */
public interface LoginView extends View {
}
