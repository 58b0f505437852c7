package com.sap.mobile.platform.client.openui.security.extensions;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrolio.agentry.client.android.R;
import com.sap.mobile.platform.client.openui.security.CredentialManagerActivity;
import com.sap.mobile.platform.core.openui.HttpHeader;

import java.nio.charset.StandardCharsets;

/**
 * An example of a customer's credential screen (the product ships none), under the name the client
 * starts: asks for the user name and password that the server's HTTP authentication challenge
 * needs (the user name of the Agentry login filled in). OK answers the challenge with a Basic
 * Authorization header; Cancel (or Back) stops the transmit.
 */
public class AgentryCredentialActivity extends CredentialManagerActivity {
    private EditText _userName;
    private EditText _password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credential_login);
        _userName = (EditText) findViewById(R.id.UserIdEditText);
        _password = (EditText) findViewById(R.id.PasswordEditText);
        String user = getModel().getAgentryUserName();
        _userName.setText(user == null ? "" : user);
        ((Button) findViewById(R.id.OK_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        ((Button) findViewById(R.id.Cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    void answer(boolean send) {
        if (send) {
            String token = _userName.getText().toString() + ":" + _password.getText().toString();
            getModel().setNextRequestHeaders(new HttpHeader[] { new HttpHeader("Authorization",
                    "Basic " + Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)) });
        }
        getModel().setContinueXmit(send);
        // The core closes the screen (destroyUI) once it has the answer.
        getModel().complete();
    }
}
