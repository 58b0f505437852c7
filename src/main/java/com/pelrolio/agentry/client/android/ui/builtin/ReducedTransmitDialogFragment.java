/*
 * Looks up its transmit model controller in onCreate and, when that controller is a
 * ModelControllerInterop, registers itself as its view. The TransmitView callbacks post their work
 * through runOnUi. updateUI derives the buttons, progress bar, cancelability and idle-timeout
 * waiter from the controller's state. When no controller is found the dialog dismisses itself and
 * leaves _modelController null, which the lifecycle and update methods check. OK and Cancel close
 * through complete, Back through onCancel, and destroyUI dismisses without reporting a result.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.ModelControllerInterop;
import com.pelrolio.agentry.core.mvc.TransmitModelController;
import com.pelrolio.agentry.core.mvc.TransmitView;

/**
 * Compact transmit dialog shown over the front activity: the last status line, a progress bar
 * while the transmit runs, and Start / Stop / OK / Cancel. It finds its model controller through
 * the MC_INTEROP_KEY argument, as managed activities do through their intent.
 */
public class ReducedTransmitDialogFragment extends DialogFragment
        implements TransmitView, com.pelrolio.agentry.core.mvc.View {
    static final String TAG = "AgentryAndroidClient.ReducedTransmit";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    private TransmitModelController _modelController;
    private TextView _status;
    private ProgressBar _progress;
    private Button _startButton;
    private Button _stopButton;
    private Button _okButton;
    private Button _cancelButton;

    public ReducedTransmitDialogFragment() {
    }

    public TransmitModelController getModelController() {
        return _modelController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Without arguments the ID is 0, and with arguments but no key getLong also yields 0; the
        // lookup below decides whether that ID names a controller.
        long id = getArguments() == null ? 0L : getArguments().getLong(AgentryAndroidClient.MC_INTEROP_KEY);
        Object mc = AgentryAndroidClient.getInstance().getManagedObject(id);
        // Anything other than a TransmitModelController, null included, ends the dialog, and
        // _modelController stays null.
        if (!(mc instanceof TransmitModelController)) {
            LOGGER.e(TAG, "No transmit model controller with ID = " + id);
            dismissAllowingStateLoss();
            return;
        }
        _modelController = (TransmitModelController) mc;
        if (mc instanceof ModelControllerInterop) {
            ((ModelControllerInterop) mc).setView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reduced_transmit, container, false);
        _status = (TextView) view.findViewById(R.id.loading_text);
        _progress = (ProgressBar) view.findViewById(R.id.StatusProgressBar);
        _startButton = (Button) view.findViewById(R.id.startButton);
        _stopButton = (Button) view.findViewById(R.id.stopButton);
        _okButton = (Button) view.findViewById(R.id.okButton);
        _cancelButton = (Button) view.findViewById(R.id.cancelButton);
        // The views are looked up before this check, so their fields are set even when the dialog
        // is going away; without a controller no text or handler is attached.
        if (_modelController == null) {
            return view;
        }
        _startButton.setText(_modelController.startButtonText());
        _stopButton.setText(_modelController.stopButtonText());
        _okButton.setText(_modelController.okButtonText());
        _cancelButton.setText(_modelController.cancelButtonText());
        _startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _modelController.startTransmit();
            }
        });
        _stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _modelController.cancelTransmit();
            }
        });
        _okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(ScreenResult.UI_OK);
            }
        });
        _cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(ScreenResult.UI_CANCEL);
            }
        });
        // Sets the first button states once the handlers exist; later changes arrive through
        // notifyTransmitStateChange.
        updateUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_modelController != null) {
            _modelController.onUIVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_modelController != null) {
            _modelController.onUIHidden();
        }
    }

    /**
     * Buttons follow the transmit state; while it runs, the dialog cannot be cancelled and the
     * idle timeout is held off.
     */
    void updateUI() {
        // A state change can be reported before onCreateView has assigned the buttons; then there
        // is nothing to update yet.
        if (_modelController == null || _startButton == null) {
            return;
        }
        // canCancelTransmit serves as the running flag. While running, Stop is enabled and Cancel
        // disabled, and when idle the reverse; Start and OK follow their own controller checks.
        boolean running = _modelController.canCancelTransmit();
        _startButton.setEnabled(_modelController.canStartTransmit());
        _stopButton.setEnabled(running);
        _okButton.setEnabled(_modelController.okButtonEnabled());
        _cancelButton.setEnabled(!running);
        _progress.setVisibility(running ? View.VISIBLE : View.GONE);
        // While running, Back cannot cancel the dialog, so onCancel cannot report UI_CANCEL in the
        // middle of a transmit.
        setCancelable(!running);
        if (running) {
            AgentryAndroidClient.getInstance().stopIdleTimeoutWaiter();
        } else {
            AgentryAndroidClient.getInstance().startIdleTimeoutWaiter();
        }
    }

    void complete(ScreenResult result) {
        // The result is reported before dismissing, and dismissAllowingStateLoss also works after
        // the activity has saved its state. Dismissing does not trigger onCancel, so the result is
        // reported once.
        _modelController.uiComplete(result);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (_modelController != null) {
            // Back while not running ends here, and the controller gets UI_CANCEL just as it does
            // from the Cancel button.
            _modelController.uiComplete(ScreenResult.UI_CANCEL);
        }
    }

    @Override
    public void notifyTransmitStateChange() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    @Override
    public void updateTransmitStatus(final String newValue) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A status that arrives before the view exists is dropped, not stored.
                if (_status != null) {
                    _status.setText(newValue);
                }
            }
        });
    }

    @Override
    public void destroyUI() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * View work must run on the main thread. With an attached activity, runOnUiThread runs the
     * work at once if already on that thread; otherwise the work goes to the client's handler.
     */
    private void runOnUi(Runnable work) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(work);
        } else {
            AgentryAndroidClient.getInstance().getHandler().post(work);
        }
    }
}
