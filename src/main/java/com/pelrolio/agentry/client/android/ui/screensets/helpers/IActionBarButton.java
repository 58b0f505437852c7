package com.pelrolio.agentry.client.android.ui.screensets.helpers;

import android.graphics.drawable.Drawable;

import com.pelrolio.agentry.client.android.ui.helpers.ActionBarMenuOwner;

import java.util.ArrayList;

/**
 * An entry of a toolbar, action bar or overflow menu. An entry either runs an action or, when
 * getSubEntries() is not null, opens a submenu of further entries.
 */
public interface IActionBarButton {
    /** Runs the entry's action. */
    void execute();

    CharSequence getText();

    /** @return the icon, or null for a text-only entry */
    Drawable getIcon();

    /** @return the submenu entries, or null when the entry is not a submenu */
    ArrayList<IActionBarButton> getSubEntries();

    boolean isEnabled();

    /** Changes the enabled state and tells the listener, if any, when it changed. */
    void setEnabled(boolean enabled);

    void setOnEnabledListener(ActionBarMenuOwner listener);
}
