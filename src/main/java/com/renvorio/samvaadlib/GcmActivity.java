/*
 * Opened from the notification GcmIntentServiceLib posts when a push message failed to send or
 * was deleted on the server. Shows a short notice and an OK button that closes it.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GcmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("GA", "onCreate");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView notice = new TextView(this);
        notice.setText("Some push notifications could not be delivered or were deleted on the server. "
                + "Open the app to see the latest updates and messages.");
        layout.addView(notice);

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);

        setContentView(layout);
    }
}
