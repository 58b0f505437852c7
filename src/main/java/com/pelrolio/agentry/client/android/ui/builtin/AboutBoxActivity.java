package com.pelrolio.agentry.client.android.ui.builtin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.AboutBoxModelController;
import com.pelrolio.agentry.core.mvc.AboutBoxView;

/**
 * Shows the application's name, versions and copyright. OK or Back closes it.
 */
public class AboutBoxActivity extends AgentryActivityWithModelController<AboutBoxModelController>
        implements AboutBoxView {
    static final String TAG = "AgentryAndroidClient.AboutBoxActivity";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            LOGGER.d(TAG, getClass().getName() + " is finishing in onCreate(...)");
            return;
        }
        setContentView(R.layout.about_box);
        StackableTabToolbar topToolbar = findViewById(R.id.topToolbar);
        setUpTopToolbar(topToolbar);
        setTitle(_modelController.getTitle());

        ((TextView) findViewById(R.id.about_app_name)).setText(_modelController.getAppName());
        ((TextView) findViewById(R.id.about_app_version)).setText(_modelController.getAppPublishedVersion());
        ((TextView) findViewById(R.id.about_agentry_version)).setText(_modelController.getAgentryVersion());
        ((TextView) findViewById(R.id.about_copyright)).setText(_modelController.getCopyrightText());
        Button okButton = (Button) findViewById(R.id.OK_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    void close() {
        _modelController.uiComplete(ScreenResult.UI_OK);
        finish();
    }
}
