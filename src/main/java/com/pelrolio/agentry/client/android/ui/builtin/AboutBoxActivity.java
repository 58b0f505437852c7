/*
 * Fills the about screen with texts from the model controller that the base class supplies, and
 * wires its controls back to that controller. A spinner position becomes the trace level, the
 * reset button calls resetClient, and OK or Back report UI_OK before finishing. All views are set
 * up in onCreate, after the base setup, and only while the activity is not already finishing.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.supportability.AgentryE2ETraceManager;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.AboutBoxModelController;
import com.pelrolio.agentry.core.mvc.AboutBoxView;

/**
 * Shows the application's name, versions and copyright, the end-to-end trace level (picked from
 * OFF to HIGH) and the client-reset command. OK or Back closes it.
 */
public class AboutBoxActivity extends AgentryActivityWithModelController<AboutBoxModelController>
        implements AboutBoxView {
    static final String TAG = "AgentryAndroidClient.AboutBoxActivity";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, the layout is not built and
        // no handler is attached.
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
        ((TextView) findViewById(R.id.about_trace_label)).setText(_modelController.getE2ETracingLevelLabelText());
        // There is one slot per level from OFF (0) to HIGH (3), so the array has four entries and
        // each index equals its level value; this lets a spinner position go straight to
        // setE2ETraceLevel.
        String[] levels = new String[AgentryE2ETraceManager.HIGH + 1];
        for (int level = AgentryE2ETraceManager.OFF; level <= AgentryE2ETraceManager.HIGH; level++) {
            levels[level] = _modelController.getE2ETracingLevelText(level);
        }
        Spinner traceLevel = (Spinner) findViewById(R.id.about_trace_level);
        traceLevel.setPrompt(_modelController.getE2ETracingLevelPickText());
        traceLevel.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, levels));
        // Shows the current level without animation, before the listener below is attached.
        traceLevel.setSelection(_modelController.getE2ETraceLevel(), false);
        traceLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 in the list is MEDIUM, so picking it sets level 2.
                _modelController.setE2ETraceLevel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Button resetButton = (Button) findViewById(R.id.about_client_reset);
        resetButton.setText(_modelController.getClientResetCommandText());
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset is left to the controller; this handler does not finish the activity.
                _modelController.resetClient();
            }
        });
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

    /**
     * OK and Back both end here, so the controller is told UI_OK in either case before the
     * activity finishes.
     */
    void close() {
        _modelController.uiComplete(ScreenResult.UI_OK);
        finish();
    }
}
