/*
 * Keeps the last accepted server URL in a static field backed by the AGENTRY_PREFS shared
 * preferences under LastServerURL; it is read lazily on first use and written through on every
 * set. onCreate fills the URL field with that value and lists the controller's servers. OK trims
 * and checks the field, passes it to the controller and saves it only when processInput accepts
 * it. Cancel and Back report UI_CANCEL.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.ServerSelectionModelController;
import com.pelrolio.agentry.core.mvc.ServerSelectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the core's servers or type another URL. The URL last chosen is kept
 * (in AGENTRY_PREFS) and offered first next time; a client reset clears it.
 */
public class ServerSelectionActivity extends AgentryActivityWithModelController<ServerSelectionModelController>
        implements ServerSelectionView {
    static final String TAG = "AgentryAndroidClient.ServerSelectionActivity";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    static final String LAST_SERVER_URL = "LastServerURL";

    /**
     * Null means the value has not yet been read from preferences; both accessors turn a missing
     * value into empty text.
     */
    private static String _lastServerURL;

    private EditText _serverURL;

    /**
     * Both accessors are synchronized on the class, so the cache and the preference write stay in
     * step; apply() writes the preference in the background, while the cache changes at once.
     */
    public static synchronized void setLastServerURL(String url) {
        _lastServerURL = url == null ? "" : url;
        AgentryAndroidClient.getInstance().getSharedPreferences(AgentryAndroidClient.AGENTRY_PREFS, Context.MODE_PRIVATE)
                .edit().putString(LAST_SERVER_URL, _lastServerURL).apply();
    }

    public static synchronized String getLastServerURL() {
        if (_lastServerURL == null) {
            _lastServerURL = AgentryAndroidClient.getInstance()
                    .getSharedPreferences(AgentryAndroidClient.AGENTRY_PREFS, Context.MODE_PRIVATE)
                    .getString(LAST_SERVER_URL, "");
        }
        return _lastServerURL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after the base setup, nothing is built and no
        // handler is attached.
        if (isFinishing()) {
            LOGGER.d(TAG, getClass().getName() + " is finishing in onCreate(...)");
            return;
        }
        setContentView(R.layout.server_selection);
        StackableTabToolbar topToolbar = findViewById(R.id.topToolbar);
        setUpTopToolbar(topToolbar);
        setTitle(_modelController.getTitle());

        _serverURL = (EditText) findViewById(R.id.server_url);
        _serverURL.setText(getLastServerURL());
        final List<String> servers = new ArrayList<String>();
        // The controller's servers are copied once, by index from 0 to getServerCount() - 1, so a
        // list position is that same index; a count of zero gives an empty list.
        for (int i = 0; i < _modelController.getServerCount(); i++) {
            servers.add(_modelController.getServerURL(i));
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, servers));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a server only fills the field; nothing is sent until OK.
                _serverURL.setText(servers.get(position));
            }
        });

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

    /**
     * An empty URL is not taken. A URL the core accepts is remembered as the last one.
     */
    void okClickHandler() {
        // Surrounding spaces are dropped, so a field holding only spaces counts as empty and is
        // refused without asking the controller.
        String url = _serverURL.getText().toString().trim();
        if (url.isEmpty()) {
            _serverURL.setError(getString(R.string.server_selection_empty));
            return;
        }
        _modelController.setServerURL(url);
        if (_modelController.processInput()) {
            // A refused URL leaves the stored one unchanged and the activity open, with an error
            // shown on the field.
            setLastServerURL(url);
            finish();
        } else {
            _serverURL.setError(getString(R.string.server_selection_refused));
        }
    }

    @Override
    public void onBackPressed() {
        // The Cancel button routes here as well.
        _modelController.uiComplete(ScreenResult.UI_CANCEL);
        finish();
    }
}
