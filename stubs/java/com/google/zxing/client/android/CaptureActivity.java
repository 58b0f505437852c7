/*
 * Stands in for ZXing's Barcode Scanner CaptureActivity (the Android client, which no registry
 * serves; only com.google.zxing:core is). There is no camera here: the code is typed into a text
 * field. OK returns RESULT_OK with the text in the SCAN_RESULT extra; back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setId(android.R.id.input);
        code.setSingleLine(true);
        code.setHint("Barcode");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString();
                if (text.isEmpty()) {
                    return;
                }
                setResult(RESULT_OK, new Intent(ACTION_SCAN).putExtra(SCAN_RESULT, text));
                finish();
            }
        });
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
