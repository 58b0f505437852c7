package com.pelrolio.agentry.core.mvc.screensets;

import static org.junit.Assert.assertEquals;

import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.ShadowListTransactionTileDetailScreenInterop;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

/** An inline add or edit tile tells the core how its transaction ends: Save finishes it, Cancel cancels it. */
@RunWith(RobolectricTestRunner.class)
public class ListTransactionTileDetailScreenInteropTest {
    @After
    public void defaultDefinition() {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    @Test
    public void finishAndCancelReachTheCore() throws Exception {
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/lists.json");
        new Host(null, null).run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Stores");
                final ScreenSetView screenSet = (ScreenSetView) host.frontActivity();
                ListTransactionTileDetailScreenInterop tile = host.onMain(() -> new ListTransactionTileDetailScreenInterop(screenSet));
                host.onMain(tile::finishInlineTransaction);
                host.onMain(() -> {
                    tile.cancelInlineTransaction();
                    return null;
                });
                ShadowListTransactionTileDetailScreenInterop core = Shadow.extract(tile);
                assertEquals(Arrays.asList("finish", "cancel"), core.ended);
            }
        });
    }
}
