/*
 * Shows a built-in dialog with a title, a message, one or two buttons, an optional text input and
 * an optional checkbox. It can block the calling thread until the user answers. The setupDialog
 * overloads store every setting in the fragment's arguments, and onCreateDialog reads them back
 * when building the view. The button and cancel handlers record a ScreenResult, set a quit flag
 * and restore the orientation that showDialogFragment locked. modal() pumps the current thread's
 * message queue itself until that flag is set, then returns the recorded result.
 */
package com.pelrolio.agentry.client.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.Values;
import com.pelrolio.agentry.core.ScreenResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AgentryDialogFragment extends DialogFragment {
    public static final String TAG = "AgentryDialogFragment";
    static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    /**
     * Defaults to cancel, so a dialog closed without any handler running reports UI_CANCEL.
     */
    ScreenResult _screenResult = ScreenResult.UI_CANCEL;
    /**
     * Written by the click and cancel handlers while modal() is dispatching their events, and read
     * by its loop condition.
     */
    boolean _quitModal;
    EditText _inputField;
    CheckBox _checkbox;
    /**
     * When set, this replaces onOkClick, so the listener itself must set the result and the quit
     * flag if modal() is to return.
     */
    View.OnClickListener _okListener;

    public void setupDialog(String title, String dialogText, int buttonCount,
                            String buttonTextOk, String buttonTextCancel, int dialogNumber,
                            boolean showInputPrompt, boolean showCheckBox, String checkBoxText) {
        // Fragment arguments survive recreation, so the dialog can be rebuilt from these keys
        // after a configuration change.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", dialogText);
        arguments.putInt("buttonCount", buttonCount);
        arguments.putString("ok", buttonTextOk);
        arguments.putString("cancel", buttonTextCancel);
        arguments.putInt("icon", dialogNumber);
        arguments.putBoolean("input", showInputPrompt);
        arguments.putBoolean("checkbox", showCheckBox);
        arguments.putString("checkboxText", checkBoxText);
        setArguments(arguments);
    }

    public void setupDialog(String title, String dialogText, int buttonCount,
                            String buttonTextOk, String buttonTextCancel, int dialogNumber,
                            boolean showInputPrompt) {
        setupDialog(title, dialogText, buttonCount, buttonTextOk, buttonTextCancel, dialogNumber, showInputPrompt, false, "");
    }

    public void setupDialog(String title, String dialogText, String buttonTextOk, int dialogNumber) {
        // The cancel text is empty because buttonCount 1 hides that button.
        setupDialog(title, dialogText, 1, buttonTextOk, "", dialogNumber, false, false, "");
    }

    public void setupDialog(String title, String dialogText, String buttonTextOk, String buttonTextCancel, int dialogNumber) {
        setupDialog(title, dialogText, 2, buttonTextOk, buttonTextCancel, dialogNumber, false, false, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(
                R.layout.agentry_build_in_dialog, null);
        // requestWindowFeature must come before setContentView, which Android requires for window
        // features.
        Dialog informationDialog = new Dialog(getActivity(), R.style.AgentryActivityDialog);
        informationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        informationDialog.setContentView(dialogLayout);
        TextView dialogMessage = (TextView) informationDialog.findViewById(R.id.dialog_message);
        dialogMessage.setText(arguments.getString("message"));
        TextView dialogTitle = (TextView) informationDialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(arguments.getString("title"));

        // Only the value 1 hides the cancel button; any other count, 0 included, shows it with a
        // listener.
        int buttonCount = arguments.getInt("buttonCount");
        Button dialogOK = (Button) informationDialog.findViewById(R.id.dialog_ok);
        dialogOK.setText(arguments.getString("ok"));
        // The listener is chosen here, so setOKListener must be called before the dialog is built
        // to take effect.
        if (_okListener != null) {
            dialogOK.setOnClickListener(_okListener);
        } else {
            dialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOkClick();
                }
            });
        }

        Button dialogCancel = (Button) informationDialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setText(arguments.getString("cancel"));
        if (buttonCount == 1) {
            dialogCancel.setVisibility(View.GONE);
        } else {
            dialogCancel.setVisibility(View.VISIBLE);
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClick();
                }
            });
        }
        boolean showInputPrompt = arguments.getBoolean("input");

        // The field is kept only when shown, which lets getCurrentInput return null otherwise.
        if (showInputPrompt) {
            _inputField = (EditText) informationDialog.findViewById(R.id.input_prompt_field);
            _inputField.setVisibility(View.VISIBLE);
        }

        boolean showCheckBox = arguments.getBoolean("checkbox");
        // _checkbox is assigned only here, so isCheckboxChecked needs a dialog set up with
        // showCheckBox true.
        if (showCheckBox) {
            String text = arguments.getString("checkboxText");
            _checkbox = (CheckBox) informationDialog.findViewById(R.id.dialog_checkBox);
            _checkbox.setText(text);
            _checkbox.setVisibility(View.VISIBLE);
        }
        return informationDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back presses and outside touches come here and end a running modal() with UI_CANCEL, but
        // the orientation is not released on this path.
        super.onCancel(dialog);
        onCancel();
    }

    public void onOkClick() {
        // The result is recorded before dismiss so modal() returns UI_OK once its loop sees the
        // flag.
        _screenResult = ScreenResult.UI_OK;
        _quitModal = true;
        dismiss();
        // Releases the rotation lock that showDialogFragment took before showing the dialog.
        getActivity().setRequestedOrientation(releasedOrientation());
    }

    public void onCancelClick() {
        onCancel();
        dismiss();
        getActivity().setRequestedOrientation(releasedOrientation());
    }

    /** The sensor's orientation, or the lock that AgentryClient.properties configures. */
    private int releasedOrientation() {
        Values values = Values.getInstance(getActivity());
        // Returns the configured orientation when one is locked, otherwise
        // SCREEN_ORIENTATION_SENSOR so rotation follows the device.
        return values.isScreenOrientationLocked() ? values.getScreenOrientation() : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    public void onCancel() {
        _screenResult = ScreenResult.UI_CANCEL;
        _quitModal = true;
    }

    public boolean isCheckboxChecked() {
        return _checkbox.isChecked();
    }

    /**
     * Runs a nested message loop on the current thread until the dialog is
     * closed, then returns the result.
     */
    @SuppressWarnings("unchecked")
    public ScreenResult modal() {
        // Reset so a second modal() call on the same fragment waits again instead of returning at
        // once.
        _quitModal = false;
        MessageQueue queue = null;
        Method queueNextMethod = null;
        Message nextMessage = null;
        Field targetField = null;
        Handler target = null;
        // The loop drains the caller's own looper queue, so modal() must run on a looper thread,
        // normally the main thread.
        queue = Looper.myQueue();

        @SuppressWarnings("rawtypes")
        Class c = queue.getClass();
        try {
            // MessageQueue.next is not public, so it is reached by reflection; it blocks until a
            // message is due.
            queueNextMethod = c.getDeclaredMethod("next");
            queueNextMethod.setAccessible(true);
            while (!_quitModal) {
                nextMessage = (Message) queueNextMethod.invoke(queue);
                if (nextMessage != null) {
                    // The message's Handler sits in the non-public target field, which is also
                    // read by reflection.
                    targetField = nextMessage.getClass().getDeclaredField(
                            "target");
                    targetField.setAccessible(true);
                    // get the message target - Handler
                    target = (Handler) targetField.get(nextMessage);
                    // check for dialog close message
                    if (target == null) {
                        // A message without a Handler cannot be dispatched, so the loop ends on it
                        // as well as on _quitModal.
                        _quitModal = true;
                    }
                    // pass everything to target handler's dispatchMessage()
                    if (target != null) {
                        // Dispatching here runs clicks, dismissal and other events in place, which
                        // is how the handlers above get to set _quitModal.
                        target.dispatchMessage(nextMessage);
                    }
                    try {
                        // A message still in use throws on recycle; that is logged and the loop
                        // goes on.
                        nextMessage.recycle();
                    } catch (IllegalStateException e) {
                        LOGGER.e(TAG, "The message couldn't be recycled", e);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection or dispatch failure leaves the loop and is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return _screenResult;
    }

    public boolean getQuitModal() {
        return _quitModal;
    }

    /**
     * Return a string with the latest input the user entered in or null if the
     * dialog did not display an input box
     */
    public String getCurrentInput() {
        // Null when no input box was shown; otherwise the current text, which may be empty.
        String result = null;
        if (_inputField != null) {
            result = _inputField.getText().toString();
        }
        return result;
    }

    public void setOKListener(View.OnClickListener listener) {
        _okListener = listener;
    }

}
