package com.pelrolio.agentry.core.mvc.screensets;

/** View of an inline add or edit tile. */
public interface ListTransactionTileDetailScreenView extends ListTileDetailScreenView {
}
