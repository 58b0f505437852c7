package com.pelrolio.agentry.core;

/**
 * A notification the core asks the device to give: a sound repeated soundCount times every
 * soundInterval seconds, the device's own alert (vibration), and a title and text.
 */
public class ExternalNotification {

    private final int _soundCount;
    private final int _soundInterval;
    private final boolean _hasSound;
    private final boolean _useExternal;
    private final String _title;
    private final String _text;

    public ExternalNotification(int soundCount, int soundInterval, boolean hasSound, boolean useExternal,
            String title, String text) {
        _soundCount = soundCount;
        _soundInterval = soundInterval;
        _hasSound = hasSound;
        _useExternal = useExternal;
        _title = title;
        _text = text;
    }

    public int getSoundCount() {
        return _soundCount;
    }

    public int getSoundInterval() {
        return _soundInterval;
    }

    public boolean isHasSound() {
        return _hasSound;
    }

    public boolean isUseExternal() {
        return _useExternal;
    }

    public String getTitle() {
        return _title;
    }

    public String getText() {
        return _text;
    }
}
