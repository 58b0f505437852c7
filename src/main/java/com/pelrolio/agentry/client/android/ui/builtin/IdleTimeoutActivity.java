/*
 * Builds the re-login screen from the model controller's labels, hints and login image, then
 * routes its two buttons to the controller. OK hands the typed password over through
 * okClickHandler, and Exit calls onExitPressed. The password field gets focus once all views are
 * filled, and the OK button stays disabled while the core is checking the input.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.LargeImageHelper;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.core.mvc.IdleTimeoutModelController;
import com.pelrolio.agentry.core.mvc.IdleTimeoutView;

/**
 * Re-login screen shown after the idle timeout: the user enters the password again (OK) or leaves
 * the client (Exit). Back does nothing, so the screen cannot be skipped.
 */
public class IdleTimeoutActivity extends AgentryActivityWithModelController<IdleTimeoutModelController>
        implements IdleTimeoutView {
    static final String TAG = "AgentryAndroidClient.IdleTimeoutActivity";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    private EditText _passwordEditText;
    private Button _okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after the base setup, no layout or handler is set
        // up and the fields stay null.
        if (isFinishing()) {
            LOGGER.d(TAG, getClass().getName() + " is finishing in onCreate(...)");
            return;
        }
        setContentView(R.layout.idle_timeout);
        StackableTabToolbar topToolbar = findViewById(R.id.topToolbar);
        setUpTopToolbar(topToolbar);
        setTitle(getString(R.string.app_name));

        ((TextView) findViewById(R.id.UserIDLabel)).setText(_modelController.getUserIDLabelText());
        ((TextView) findViewById(R.id.UserIDHint)).setText(_modelController.getUserIDHintText());
        ((TextView) findViewById(R.id.PasswordLabel)).setText(_modelController.getPasswordLabelText());
        _passwordEditText = (EditText) findViewById(R.id.PasswordEditText);
        _passwordEditText.setHint(_modelController.getPasswordHintText());
        // The image is capped to the static image height the helper allows, and the view is hidden
        // when the controller gives no valid image.
        LargeImageHelper.setRestrictedLargeImage(getResources(), (ImageView) findViewById(R.id.LoginImage_imageView),
                _modelController.getLoginImage());

        _okButton = (Button) findViewById(R.id.OK_button);
        _okButton.setText(_modelController.getOkButtonText());
        _okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClickHandler();
            }
        });
        Button exitButton = (Button) findViewById(R.id.Cancel_button);
        exitButton.setText(_modelController.getExitButtonText());
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit skips the password check; what leaving means is decided by the controller.
                _modelController.onExitPressed();
            }
        });
        _passwordEditText.requestFocus();
    }

    /**
     * The core checks the password (a user who logged in without one gives none); a password it
     * refuses is cleared for another try.
     */
    void okClickHandler() {
        String password = _passwordEditText.getText().toString();
        // OK is disabled before the core is asked and is enabled again only after a refusal, so on
        // success this method leaves it disabled and does not finish the activity itself.
        _okButton.setEnabled(false);
        _modelController.setPassword(password);
        if (!_modelController.processInput()) {
            // After a refusal the field takes focus again and OK is re-enabled, so a second try
            // needs no extra tap.
            _passwordEditText.setText("");
            _passwordEditText.requestFocus();
            _okButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The idle lock stays until the password is entered or the client is left.
    }
}
