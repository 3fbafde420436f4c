/*
 * Password reset screen. The user enters an email, filled in from shared data when one is stored,
 * and actionResetPassword, from the button or the Enter key, sends it through mCmdHandler. The
 * reply updates the same layout in place: a failure shows the server's message as a red title,
 * while a success replaces the form with the returned title and message and swaps the reset button
 * for a continue button that closes the screen.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import org.json.JSONObject;

public class ResetPasswordActivity extends OyeActionBarActivity
        implements OyeCmdResponseHandler {

    /**
     * Created in onCreate with this activity as its owner and released in onDestroy; replies come
     * back to cmdResponse and cmdResponseError.
     */
    private OyeCmdHandler mCmdHandler;
    private EditText mEmailText;

    private TextView mTitleView;
    private TextView mDescriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        setHomeAsUpEnabled(savedInstanceState);

        mCmdHandler = new OyeCmdHandler(this);

        mEmailText = (EditText) findViewById(R.id.id_reset_email);
        mTitleView = (TextView) findViewById(R.id.id_reset_title);
        mDescriptionView = (TextView) findViewById(R.id.id_reset_details);

        // Enter on key-down submits the form; returning true consumes the key so the EditText does
        // not handle it as well.
        mEmailText.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        Log.w("mEmailText.setOnKeyListener", "1111");
                        actionResetPassword(view);
                        return true; // Means we have handled the event.
                    }
                }

                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            retVal = true;

            this.finish();
        }
        else{
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Fills in the stored "email" value from OyeSharedData each time the screen starts, so it
     * replaces whatever was typed whenever a stored value exists.
     */
    public void onStart(){
        super.onStart();

        // Get email from user data shared prefs
        String oldEmail = OyeSharedData.read("email", "");
        if((oldEmail != null) && (oldEmail.length() > 0)){
            mEmailText.setText(oldEmail);
        }
    }

    /**
     * An invalid email only shows a message. A valid one is appended to the path "/email/" and
     * sent with command code 28, and the keyboard is hidden after the request is queued.
     */
    public void actionResetPassword(View v) {

        String linkURL;
        String email = mEmailText.getText().toString();

        if (!OyeUtils.isValidEmail(email)) {
            String info = "Please enter a valid email address";
            OyeUtils.showInfoLong(info);
        }
        else {
            linkURL = "/email/"+email;

            mCmdHandler.showProgress("Connecting...");
            mCmdHandler.getJSONObject(OyeCmdHandler.CMD_RESET_PASSWORD, linkURL, this);

            OyeUtils.hideKeyBoard(this);
        }
    }

    public void actionOK(View v) {
        this.finish();
    }

    /**
     * The "message" field feeds both branches. On any status other than "1" it becomes the title,
     * in opaque red (ARGB 0xFFFF0000), and the scroll view jumps to the top so it can be seen. On
     * "1" it becomes the description under the server's "title".
     */
    public void cmdResponse(JSONObject response, String responseStatus, int page){

        String notificationStr = response.optString("message");

        if (!responseStatus.equals("1")) {
            mTitleView.setTextColor(0xFFFF0000);
            mTitleView.setText(notificationStr);

            ScrollView scrollView = (ScrollView) findViewById(R.id.id_reset_scrollview);
            scrollView.scrollTo(0,0);
        }
        else {
            Log.v("RESPONSE:", response.toString());

            String title = response.optString("title");
            mTitleView.setText(title);

            mDescriptionView.setText(notificationStr);
            mDescriptionView.setVisibility(View.VISIBLE);

            // Success hides the email field and the reset button and shows the continue button,
            // whose actionOK closes the screen.
            mEmailText.setVisibility(View.GONE);

            Button btn;

            btn = (Button)findViewById(R.id.id_btn_reset);
            btn.setVisibility(View.GONE);

            btn = (Button)findViewById(R.id.id_btn_continue);
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handler errors show a fixed red title; the form stays usable for another try.
     */
    public void cmdResponseError(Integer errorCode, int page){
        mTitleView.setTextColor(0xFFFF0000);
        mTitleView.setText("Request could not be processed");
    }

    @Override
    protected void onDestroy() {
        Log.v("RPA:", "onDestroy");

        OyeUtils.unbindReferences(this, R.layout.activity_reset_password);
        mCmdHandler.onDestroy();
        mCmdHandler = null;

        super.onDestroy();
    }
}
