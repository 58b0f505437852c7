package com.pelrolio.agentry.core.mvc.screensets;

import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.TransactionUpdateType;
import com.pelrolio.agentry.core.mvc.ModelController;

/**
 * Model behind a screen set: the view reports which screen is shown, asks about open
 * transactions before leaving, and ends the screen set with a result.
 */
public interface ScreenSetModelController extends ModelController {

    void end(ScreenResult result);

    /**
     * @return true when the open transactions were handled and the screen set may close.
     */
    boolean processOpenTransactions(TransactionUpdateType updateType);

    String getTabStyleJSONString();

    String getScreenSetHeaderStyleJSONString();

    void onScreenActivated(DetailScreenModelController screen);
}
