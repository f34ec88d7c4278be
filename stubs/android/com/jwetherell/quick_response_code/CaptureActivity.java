// Stand-in for the barcode scanner's capture screen: takes the code from extra "PZN_SCAN_RESULT" (or typed in) instead of the camera.
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * With a non-empty String extra {@link #EXTRA_CODE} the code is handed on at once; otherwise a
 * tiny screen asks for it. The code goes to BarcodeScannedActivity under the same extra name,
 * with FLAG_ACTIVITY_FORWARD_RESULT so its result reaches whoever started this screen for a
 * result; then this screen finishes.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_CODE = "PZN_SCAN_RESULT";
    private static final String TARGET = "de.garletix.KiOApp.Activities.BarcodeScannedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(EXTRA_CODE);
        if (code != null && code.trim().length() > 0) {
            handOn(code.trim());
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("PZN eingeben");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button submit = new Button(this);
        submit.setText("Übernehmen");
        submit.setOnClickListener(v -> {
            String typed = input.getText().toString().trim();
            if (typed.length() > 0) {
                handOn(typed);
            }
        });
        layout.addView(input);
        layout.addView(submit);
        setContentView(layout);
    }

    private void handOn(String code) {
        Intent intent = new Intent();
        intent.setClassName(this, TARGET);
        intent.putExtra(EXTRA_CODE, code);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
