package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs delayed tasks on the main thread, where view work must happen, and can drop every task
 * still waiting. One instance is shared by the application.
 */
public class TaskManager {
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> _pending = new ArrayList<Runnable>();

    /** Runs task on the main thread after delayMillis, unless cancel() is called first. */
    public synchronized void schedule(final Runnable task, long delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskManager.this) {
                    if (!_pending.remove(this)) {
                        return;
                    }
                }
                task.run();
            }
        };
        _pending.add(wrapper);
        _handler.postDelayed(wrapper, delayMillis);
    }

    /** Drops every task that has not run yet. */
    public synchronized void cancel() {
        for (Runnable wrapper : _pending) {
            _handler.removeCallbacks(wrapper);
        }
        _pending.clear();
    }
}
