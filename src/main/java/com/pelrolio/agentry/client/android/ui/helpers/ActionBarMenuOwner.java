package com.pelrolio.agentry.client.android.ui.helpers;

import com.pelrolio.agentry.client.android.ui.screensets.helpers.IActionBarButton;

/**
 * Owner of a toolbar menu: told when one of its buttons is clicked or changes its enabled state.
 */
public interface ActionBarMenuOwner {
    /**
     * @return true when the click was handled and no further handling should occur.
     */
    boolean onActionBarButtonClicked(IActionBarButton button);

    void onEnabled(IActionBarButton button, boolean isEnabled);
}
