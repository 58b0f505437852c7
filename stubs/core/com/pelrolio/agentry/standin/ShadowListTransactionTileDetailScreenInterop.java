package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The stand-in core's side of an inline add or edit tile: it records how its transaction ended. */
@Implements(value = ListTransactionTileDetailScreenInterop.class, isInAndroidSdk = false)
public class ShadowListTransactionTileDetailScreenInterop {
    /** "finish" or "cancel", each time the tile's transaction was ended. */
    public final List<String> ended = new ArrayList<String>();

    @Implementation
    protected boolean finishInlineTransaction(long ref) {
        ended.add("finish");
        return true;
    }

    @Implementation
    protected void cancelInlineTransaction(long ref) {
        ended.add("cancel");
    }
}
