/*
 * Builds an AlertDialog whose two choices are a list of items, not dialog buttons, and routes the
 * pick or a cancel to one TwoButtonDialogListener. Everything is set up in the constructor, so
 * show() only displays the prepared dialog and may be called again on the same instance.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog offering two choices. Each button closes it and tells the listener which one was
 * picked; back or a tap outside (when cancelable) reports onCancel.
 */
public class TwoButtonDialog {

    public interface TwoButtonDialogListener {
        void onButton1Click();

        void onButton2Click();

        void onCancel();
    }

    private final AlertDialog _dialog;

    public TwoButtonDialog(Context context, String button1Text, String button2Text,
                           final TwoButtonDialogListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The value of which is the item index: 0 means button1Text, and any other index means
        // button2Text.
        builder.setItems(new CharSequence[] { button1Text, button2Text }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.onButton1Click();
                } else {
                    listener.onButton2Click();
                }
            }
        });
        // After create(), the same flag is also applied to a tap outside the dialog, so the back
        // key and an outside tap both follow cancelable.
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        _dialog = builder.create();
        _dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        _dialog.show();
    }
}
