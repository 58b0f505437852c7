package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in core's side of an inline add or edit tile: it records how its transaction ended and
 * ends it on the tile the stand-in made ({@link Transaction}), which writes the row or drops it.
 */
@Implements(value = ListTransactionTileDetailScreenInterop.class, isInAndroidSdk = false)
public class ShadowListTransactionTileDetailScreenInterop {
    /** A tile of the stand-in core whose transaction ends with the tile's Save or Cancel. */
    interface Transaction {
        /** @return whether the row was saved */
        boolean finish();

        void cancel();
    }

    /** "finish" or "cancel", each time the tile's transaction was ended. */
    public final List<String> ended = new ArrayList<String>();
    @RealObject ListTransactionTileDetailScreenInterop _real;

    @Implementation
    protected boolean finishInlineTransaction(long ref) {
        ended.add("finish");
        return !(_real instanceof Transaction) || ((Transaction) _real).finish();
    }

    @Implementation
    protected void cancelInlineTransaction(long ref) {
        ended.add("cancel");
        if (_real instanceof Transaction) {
            ((Transaction) _real).cancel();
        }
    }
}
