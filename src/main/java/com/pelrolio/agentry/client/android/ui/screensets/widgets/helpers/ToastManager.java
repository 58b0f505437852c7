package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows one toast at a time for the application: a new message replaces the one showing. Calls
 * from other threads are passed to the main thread.
 */
public class ToastManager {
    private final Context _context;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private Toast _toast;

    public ToastManager(Context context) {
        _context = context;
    }

    public void show(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (_toast != null) {
                    _toast.cancel();
                }
                _toast = Toast.makeText(_context, message, Toast.LENGTH_LONG);
                _toast.show();
            }
        });
    }

    public void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (_toast != null) {
                    _toast.cancel();
                    _toast = null;
                }
            }
        });
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            _handler.post(action);
        }
    }
}
