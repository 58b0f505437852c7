package com.pelrolio.agentry.core.mvc;

/**
 * The module menu shown for a ModuleMenuModelController.
 */
public interface ModuleMenuView extends View {
}
