/*
 * Builds the password-change form from the controller's title and labels and keeps the three
 * fields and the message view for okClickHandler. OK runs local checks first and, only when they
 * pass, hands both passwords to the controller and calls processInput. A success finishes the
 * activity without calling uiComplete, while Cancel and Back call uiComplete with UI_CANCEL. Every
 * refusal goes through refuse.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.PasswordChangeModelController;

/**
 * Asks for the old password and the new one twice. An empty field or two different new passwords
 * are refused here with a message; otherwise the passwords go to the core, which may refuse them
 * too. Cancel or Back closes the screen without a change.
 */
public class PasswordChangeActivity extends AgentryActivityWithModelController<PasswordChangeModelController> {
    static final String TAG = "AgentryAndroidClient.PasswordChangeActivity";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    private EditText _oldPassword;
    private EditText _newPassword;
    private EditText _repeatPassword;
    private TextView _message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after the base setup, nothing is built and the
        // fields stay null.
        if (isFinishing()) {
            LOGGER.d(TAG, getClass().getName() + " is finishing in onCreate(...)");
            return;
        }
        setContentView(R.layout.password_change);
        StackableTabToolbar topToolbar = findViewById(R.id.topToolbar);
        setUpTopToolbar(topToolbar);
        setTitle(_modelController.getTitle());

        ((TextView) findViewById(R.id.OldPasswordLabel)).setText(_modelController.getOldPasswordLabelText());
        ((TextView) findViewById(R.id.NewPasswordLabel)).setText(_modelController.getNewPasswordLabelText());
        ((TextView) findViewById(R.id.RepeatPasswordLabel)).setText(_modelController.getConfirmPasswordLabelText());
        _oldPassword = (EditText) findViewById(R.id.OldPasswordEditText);
        _newPassword = (EditText) findViewById(R.id.NewPasswordEditText);
        _repeatPassword = (EditText) findViewById(R.id.RepeatPasswordEditText);
        _message = (TextView) findViewById(R.id.password_change_message);

        Button okButton = (Button) findViewById(R.id.OK_button);
        okButton.setText(_modelController.getOkButtonText());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClickHandler();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.Cancel_button);
        cancelButton.setText(_modelController.getCancelButtonText());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void okClickHandler() {
        String oldPassword = _oldPassword.getText().toString();
        String newPassword = _newPassword.getText().toString();
        // Emptiness is checked before the match, and the repeat field is never checked for
        // emptiness on its own: old "a", new "b", repeat "" fails as a mismatch, not as empty.
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            refuse(R.string.password_change_empty);
        } else if (!newPassword.equals(_repeatPassword.getText().toString())) {
            refuse(R.string.password_change_mismatch);
        } else {
            // Only the old and the new password go to the controller; the repeat value is used
            // only in the check above.
            _modelController.setOldPassword(oldPassword);
            _modelController.setNewPassword(newPassword);
            // processInput decides the outcome. True closes the screen here; false shows the
            // refusal message.
            if (_modelController.processInput()) {
                finish();
            } else {
                refuse(R.string.password_change_refused);
            }
        }
    }

    /**
     * Shows why the input was not taken and clears the new passwords for another try.
     */
    void refuse(int messageId) {
        // The same message view serves all three refusals, so each call replaces the previous
        // text.
        _message.setText(messageId);
        _message.setVisibility(View.VISIBLE);
        _newPassword.setText("");
        _repeatPassword.setText("");
        // Focus goes to the new-password field, the first of the two cleared ones; the old
        // password stays as typed.
        _newPassword.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // The Cancel button routes here too, so both report UI_CANCEL before finishing.
        _modelController.uiComplete(ScreenResult.UI_CANCEL);
        finish();
    }
}
