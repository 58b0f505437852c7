package com.pelrolio.agentry.client.android.ui.screensets.helpers;

import android.graphics.drawable.Drawable;

import com.pelrolio.agentry.client.android.ui.helpers.ActionBarMenuOwner;

import java.util.ArrayList;

/**
 * A menu entry with a fixed text, an optional icon and a Runnable run when it is chosen. It has
 * no submenu. A disabled entry does not run its action.
 */
public class SimpleActionBarButton implements IActionBarButton {
    private final String _text;
    private final Drawable _icon;
    private final Runnable _action;
    private boolean _enabled = true;
    private ActionBarMenuOwner _listener;

    public SimpleActionBarButton(String text, Drawable icon, Runnable action) {
        _text = text;
        _icon = icon;
        _action = action;
    }

    @Override
    public void execute() {
        if (_enabled && _action != null) {
            _action.run();
        }
    }

    @Override
    public CharSequence getText() {
        return _text;
    }

    @Override
    public Drawable getIcon() {
        return _icon;
    }

    @Override
    public ArrayList<IActionBarButton> getSubEntries() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (_enabled == enabled) {
            return;
        }
        _enabled = enabled;
        if (_listener != null) {
            _listener.onEnabled(this, enabled);
        }
    }

    @Override
    public void setOnEnabledListener(ActionBarMenuOwner listener) {
        _listener = listener;
    }

    /** Tells the listener the enabled state again, e.g. after the icon changed. */
    protected void notifyEnabledListener() {
        if (_listener != null) {
            _listener.onEnabled(this, _enabled);
        }
    }
}
