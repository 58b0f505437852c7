package com.pelrolio.agentry.core.mvc;

/**
 * The server choice shown for a ServerSelectionModelController.
 */
public interface ServerSelectionView extends View {
}
