package com.pelrolio.agentry.core.mvc.screensets;

/** Model of an inline add or edit tile of a list tile widget. */
public interface ListTransactionTileDetailScreenModelController extends ListTileDetailScreenModelController {

    /**
     * @return true when the transaction was saved.
     */
    boolean finishInlineTransaction();

    void cancelInlineTransaction();
}
