/*
 * Provides the dialog UI for a TransmitActivity. Once the host activity exists, it takes the
 * host's TransmitModelController, stores the screen size in ScreenDimension, widens the dialog to
 * full width, and wires the config spinner, buttons and online/offline radios to that controller.
 * Each call to updateUI reads the controller state again and sets button enablement, the progress
 * bar, the client idle timeout and the spinner from it. When start and cancel are both enabled,
 * updateUI hides the dialog and opens an alert with the last four status texts, offering Retry or
 * OK. Start and stop go to the controller; OK and Cancel report a result and finish the host.
 */
package com.vallelia.retail.servicemanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vallelia.retail.servicemanager.util.ScreenDimension;
import com.vallelia.retail.servicemanagerv2.R;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.builtin.TransmitActivity;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.NoSelSpinnerAdapter;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.TransmitModelController;

import java.util.ArrayList;

public class TransmitDialogFragment extends DialogFragment implements View.OnClickListener {

    private View mView;
    /**
     * Host activity, set in onActivityCreated or through setmActivity; the OK/Cancel handlers
     * finish it.
     */
    private TransmitActivity mActivity;
    private TextView mStatusText;
    private TransmitModelController _modelController;
    private Button _startButton;
    private Button _okButton;
    private Button _cancelButton;
    private RadioGroup _onlineOfflineLayout;
    private RadioButton _onlineButton;
    private RadioButton _offlineButton;
    /**
     * True while updateUI sets the radio checks from code, so the change listener does not send
     * them back to the controller.
     */
    private boolean _ignoreChanges;
    private Button _stopButton;
    private ProgressBar mProgressBar;
    private Spinner _spinner;
    private ConfigSpinner _configSpinner;
    private AlertDialog alertDialog;
    /**
     * With the next three fields, holds the four latest status texts, newest here and oldest in
     * lastTolastToPreviousStatus; the failure alert shows them.
     */
    private String status = " ";
    private String previousStatus = " ";
    private String lastToPreviousStatus = " ";
    private String lastTolastToPreviousStatus = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        // Back presses and outside touches do not close the dialog; the buttons and the alert are
        // the ways out.
        setCancelable(false);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_layout_dialog, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a TransmitActivity, or this cast throws ClassCastException.
        mActivity=(TransmitActivity)getActivity();
        _modelController=((TransmitActivity)getActivity()).getModelController();
        // Order matters: the width in initDialogView reads ScreenDimension set here, and
        // initListeners needs the buttons that initDialogControls looks up.
        setScreenDimensions();
        initDialogView();
        initDialogControls();
        initListeners();
    }

    private void setScreenDimensions(){
        Dialog dialog=getDialog();
        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Static fields, so the size recorded here is what setDialogMinimumWidth and
        // setDialogMinimumHeight read.
        ScreenDimension.SCREEN_HEIGHT=metrics.heightPixels;
        ScreenDimension.SCREEN_WIDTH=metrics.widthPixels;
    }
    private void initDialogView(){
       // A factor of 1.0 makes the minimum width the full screen width, e.g. 1080 px on a 1080
       // px-wide display.
       setDialogMinimumWidth(mView,1.0);
    }

    protected void setDialogMinimumHeight(View layout, double percentage) {
        LinearLayout mainLayout=(LinearLayout) layout.findViewById(R.id.dialog_layout);
        // The cast truncates, e.g. 1920 * 0.45 = 864.0 gives 864 px.
        int minimumHeight = (int) (ScreenDimension.SCREEN_HEIGHT * percentage);
        mainLayout.setMinimumHeight(minimumHeight);
    }


    protected void setDialogMinimumWidth(View layout, double percentage) {
        LinearLayout mainLayout=(LinearLayout) layout.findViewById(R.id.dialog_layout);
        int minimumWidth = (int) (ScreenDimension.SCREEN_WIDTH * percentage);
        mainLayout.setMinimumWidth(minimumWidth);
    }

    public void initDialogControls() {

        // Config spinner.
        _configSpinner = new ConfigSpinner();
        // init also looks up _spinner, so updateUI can use _spinner only after this line.
        _configSpinner.init(_modelController);



        //Status
        mStatusText=mView.findViewById(R.id.loading_text);


        _startButton=(Button)mView.findViewById(R.id.startButton);
        mProgressBar=(ProgressBar)mView.findViewById(R.id.StatusProgressBar);
        String startButtonText = _modelController.startButtonText();
        // A null label from the controller keeps the text from the layout; the same holds for each
        // button below.
        if (startButtonText != null) {
            _startButton.setText(startButtonText);
        }

        // OK button.
        _okButton=(Button)mView.findViewById(R.id.okButton);
        String okButtonText = _modelController.okButtonText();
        if (okButtonText != null) {
            _okButton.setText(okButtonText);
        }


        // Cancel button.
        _cancelButton=(Button)mView.findViewById(R.id.cancelButton);
        String cancelButtonText = _modelController.cancelButtonText();
        if (cancelButtonText != null) {
            _cancelButton.setText(cancelButtonText);
        }

        // Stop button.
        _stopButton=(Button)mView.findViewById(R.id.stopButton);
        String stopButtonText = _modelController.stopButtonText();
        if (stopButtonText != null) {
            _stopButton.setText(stopButtonText);
        }

        // Online/Offline buttons.
        _onlineButton=(RadioButton)mView.findViewById(R.id.online);
        _offlineButton=(RadioButton)mView.findViewById(R.id.offline);
        _onlineOfflineLayout=(RadioGroup)mView.findViewById(R.id.online_offline);
        _onlineOfflineLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!_ignoreChanges) {
                    // The offline radio selects offline mode; any other checked id means online.
                    _modelController.workOffline(checkedId == R.id.offline);
                    updateUI();
                }
            }

        });

    }

    public TextView getStatusTextView() {
        return mStatusText;
    }

    public void notifyTransmitStateChange() {
        updateUI();

    }

    public void updateTransmitStatus(String statusText) {
        showTransmitStatus(statusText);
    }


       /**
        * Shifts the history one step: after "A" to "E" in turn, the four fields hold "B", "C", "D"
        * and "E".
        */
       void showTransmitStatus(String statusText){
           lastTolastToPreviousStatus = lastToPreviousStatus;
           lastToPreviousStatus = previousStatus;
           previousStatus = status;
           status = statusText;
           mStatusText.setText(statusText);
       }

    public void updateUI() {
        _startButton.setEnabled(_modelController.canStartTransmit());
        _stopButton.setEnabled(_modelController.canCancelTransmit());
        // While a transmit can be stopped, the idle timeout waiter is paused; otherwise the
        // timeout is reloaded in seconds from ClientAppManagerInterop and the waiter restarted.
        if(_stopButton.isEnabled()){
            AgentryAndroidClient.getInstance().stopIdleTimeoutWaiter();
        }else{
            AgentryAndroidClient.getInstance().setIdleTimeoutValue(ClientAppManagerInterop.getInstance()
                    .getIdleTimeoutValueSecs());
            AgentryAndroidClient.getInstance().startIdleTimeoutWaiter();
        }
        // Cancel is enabled exactly when the transmit cannot be cancelled, and the progress bar is
        // visible only while Cancel is disabled.
        _cancelButton.setEnabled(!_modelController.canCancelTransmit());
        if(_cancelButton.isEnabled()){
            mProgressBar.setVisibility(View.GONE);
        }else if(!_cancelButton.isEnabled()){
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Both enabled means nothing is running and a start is possible; the dialog is hidden, not
        // dismissed, so startClickHandler can show it again.
        if(_startButton.isEnabled() && _cancelButton.isEnabled()){
            getDialog().hide();
            if(mActivity != null)
                startStopDialog();

        }
        _okButton.setEnabled(_modelController.okButtonEnabled());
        // The config choice is locked while a transmit can be cancelled or once OK is enabled.
        _spinner.setEnabled(!_modelController.canCancelTransmit()&& !_modelController.okButtonEnabled());

        _configSpinner.setSpinnerSelection(_modelController);

        // Show or hide the online/offline radio buttons.
        if (_modelController.canSelectOnlineOffline()) {
            // Guards the programmatic setChecked calls below from the change listener; it is reset
            // to false before leaving this branch.
            _ignoreChanges = true;
            _onlineOfflineLayout.setVisibility(View.VISIBLE);
            _onlineButton.setText(_modelController.onlineButtonText());
            _offlineButton.setText(_modelController.offlineButtonText());
            if (_modelController.workOffline()) {
                _onlineButton.setChecked(false);
                _offlineButton.setChecked(true);
            } else {
                _offlineButton.setChecked(false);
                _onlineButton.setChecked(true);
            }
            _ignoreChanges = false;
        } else {
            _onlineOfflineLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.startButton:
                startClickHandler();
                break;
            case R.id.okButton:
                okClickHandler();
                break;
            case R.id.cancelButton:
                cancelClickHandler();
                break;
            case R.id.stopButton:
                stopClickHandler();
                break;
        }

    }

    public void startClickHandler() {
        // Shows the dialog again, since updateUI may have hidden it, before asking the controller
        // to start.
        getDialog().show();
        _modelController.startTransmit();
    }

    public void stopClickHandler() {

        // Only asks the controller to cancel; the buttons change when updateUI runs again.
        _modelController.cancelTransmit();
    }

    public void cancelClickHandler() {
        // Reports the result to the controller before finishing the host, which takes this dialog
        // down with it.
        _modelController.uiComplete(ScreenResult.UI_CANCEL);
        mActivity.finish();
    }

    public void okClickHandler() {
        _modelController.uiComplete(ScreenResult.UI_OK);
        mActivity.finish();
    }


    /**
     * Pairs a config key, which is sent to the controller, with a value, which the spinner shows.
     */
    private class Entry {

        private String _key;
        private String _value;

        Entry(String key, String value) {
            _key = key;
            _value = value;
        }

        public String getKey() {
            return _key;
        }

        public String getValue() {
            return _value;
        }

    }


    /**
     * Mirrors the controller's list of transmit configs in _spinner and sends the user's choice
     * back.
     */
    private class ConfigSpinner {

        NoSelSpinnerAdapter _adapter;

        ArrayList<Entry> _list = new ArrayList<Entry>();
        private String _noSelection;

        public String getEntryKey(int position) {
            // Out-of-range positions give null, e.g. position 3 in a three-entry list.
            if (position >= 0 && position < _list.size()) {
                Entry entry = _list.get(position);
                return entry.getKey();
            } else {
                return null;
            }

        }

        public String getNoSelection() {
            return _noSelection;
        }

        public void init(final TransmitModelController modelController) {
            _noSelection = modelController.pleaseSelectConfigText();
            String noSelection = _noSelection;
            // A prompt of only whitespace is treated as no prompt, so the adapter gets null.
            if (noSelection != null && noSelection.trim().length() == 0) {
                _noSelection = null;
            }
            // Clearing first keeps a repeated init from duplicating entries.
            _list.clear();
            int count = modelController.configCount();
            for (int i = 0; i < count; i++) {
                String key = modelController.configKeyAtPosition(i);
                String value = modelController.configValueAtPosition(i);
                _list.add(new Entry(key, value));
            }

            _spinner =(Spinner)mView.findViewById(R.id.config_spinner);
            _adapter = new NoSelSpinnerAdapter(mActivity, new NoSelSpinnerAdapter.NoSelSpinnerAdapterParams() {

                @Override
                public int getCount() {
                    return _list.size();
                }

                @Override
                public String getNoSelectionString() {
                    return getNoSelection();
                }

                @Override
                public String getValue(int position) {
                    Entry entry = _list.get(position);

                    return entry.getValue();
                }

            }, _spinner);

            // The adapter's touch listener feeds the isInOnTouch flag checked in onItemSelected.
            _spinner.setOnTouchListener(_adapter.generateOnTouchListener());

            _spinner.setAdapter(_adapter);
            _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A selection counts only while the adapter reports a touch in progress; that
                    // flag is cleared on the first accepted one, and other selections are ignored.
                    if (_adapter.isInOnTouch()) {
                        if (id >= 0) {
                            _adapter.clearInOnTouch();
                            // The row id is used as the list index; a null key means it fell
                            // outside the list.
                            String key = getEntryKey((int) id);
                            if (key != null) {
                                // After the controller takes the new key, updateUI brings the rest
                                // of the controls in line with it.
                                modelController.transmitConfigToUse(key);
                                updateUI();
                            }
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            setSpinnerSelection(modelController);

        }

        public void setSpinnerSelection(TransmitModelController modelController) {

            // With no configs the spinner is hidden and the selection is not touched.
            if (_list.size() == 0) {
                _spinner.setVisibility(View.GONE);
            } else {
                _spinner.setVisibility(View.VISIBLE);
                String key = modelController.transmitConfigToUse();
                // Stays -1 when the key is null, empty or unmatched; for key "B" in [A, B, C] the
                // loop sets 1.
                int position = -1;

                if (key != null && key.length() > 0) {
                    for (int i = 0; i < _list.size(); i++) {
                        Entry entry = _list.get(i);
                        if (entry.getKey().equals(key)) {
                            position = i;
                            break;
                        }
                    }
                }

                _adapter.setSelection(_spinner, position);
                _adapter.notifyDataSetChanged();
            }
        }

    }

    @SuppressLint("InflateParams")
    private void startStopDialog(){

        // Retry uses the positive slot and OK the negative slot.
        final int buttonRetry = DialogInterface.BUTTON_POSITIVE;
        final int buttonOK = DialogInterface.BUTTON_NEGATIVE;

        // The activity resumes (or turns) while the alert shows: it stays the only one.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        // Themed from the host activity so the alert can be shown in its window.
        alertDialog =  new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog)).create();
        alertDialog.setCancelable(false);

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.view_custom_alert_title, null);
        alertDialog.setCustomTitle(view);
        // Four lines, oldest first; lastTolastToPreviousStatus starts as "" and the others as " ".
        alertDialog.setMessage(lastTolastToPreviousStatus+"\n"+lastToPreviousStatus+"\n"+previousStatus+"\n"+status);
        alertDialog.setButton(buttonRetry, "Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes the alert, then startClickHandler shows the hidden dialog and starts a
                // new transmit.
                dialogInterface.dismiss();
                startClickHandler();
            }
        });
        alertDialog.setButton(buttonOK, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK on the alert reports UI_CANCEL and finishes the host; it is not the dialog's
                // OK button.
                cancelClickHandler();
            }
        });
        alertDialog.setIcon(R.drawable.action);

        // Shows only while the host is neither finishing nor destroyed, because a dialog cannot be
        // shown on a dead activity window.
        if(!alertDialog.isShowing() && (!mActivity.isDestroyed() && !mActivity.isFinishing())) {
            alertDialog.show();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initListeners(){
        // All four buttons go through onClick, which dispatches on the view id.
        _okButton.setOnClickListener(this);
        _startButton.setOnClickListener(this);
        _stopButton.setOnClickListener(this);
        _cancelButton.setOnClickListener(this);
    }

    public TransmitActivity getmActivity() {
        return mActivity;
    }

    /**
     * Replaces the host used by the handlers; onActivityCreated overwrites it.
     */
    public void setmActivity(TransmitActivity mActivity) {
        this.mActivity = mActivity;
    }

    public TransmitModelController get_modelController() {
        return _modelController;
    }

    /**
     * Replaces the controller every handler and updateUI talk to; onActivityCreated overwrites it.
     */
    public void set_modelController(TransmitModelController _modelController) {
        this._modelController = _modelController;
    }

}
