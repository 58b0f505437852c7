package com.pelrolio.agentry.standin;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

/** The device's media player (Robolectric's), which counts the sounds it starts for the host. */
@Implements(MediaPlayer.class)
public class ShadowSoundPlayer extends ShadowMediaPlayer {
    static final AtomicInteger PLAYS = new AtomicInteger();

    @Implementation
    @Override
    protected void start() {
        super.start();
        PLAYS.incrementAndGet();
    }

    /** Android's release drops the player's listeners: a completion still pending is told no one. */
    @Implementation
    @Override
    protected void _release() {
        super._release();
        setOnCompletionListener(null);
    }
}
