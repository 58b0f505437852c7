/*
 * Base login activity that, when created, obtains the shared credential manager model and
 * registers itself with it. Subclasses reach that model through getModel.
 */
package com.sap.mobile.platform.client.openui.security;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;

public abstract class CredentialManagerActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _model = AgentryAndroidClient.getInstance().getAgentryCredentialManager();
        _model.registerActivity(this);
    }
    
    public CredentialManagerModel getModel()
    {
        // Null until onCreate has run.
        return _model;
    }
    
    private CredentialManagerModel _model;
}
