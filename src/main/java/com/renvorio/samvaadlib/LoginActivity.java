/*
 * Sign-in screen that either finishes a pending sign-out or signs in with the email and
 * Base64-encoded password kept in shared data. onStart picks between the two: the "auth-state"
 * value "sign-out" sends the logout command, and anything else calls doLogin with the stored
 * credentials. actionLogin stores what the user typed and then calls doLogin, which posts
 * CMD_SG_LOGIN together with device info. mLogoutInProgress tells cmdResponse and cmdResponseError
 * whether a reply belongs to logout or to login. A successful login passes the response to
 * AppData, marks the state signed in, blanks the stored code and closes the screen.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvorio.permissions.OyePermissions;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import org.json.JSONObject;

public class LoginActivity extends OyeActionBarActivity implements OyeCmdResponseHandler {

	private OyeCmdHandler mCmdHandler;
	private EditText mEmailText;
	private EditText mPasswordText;
	/**
	 * True only from a logout command that was accepted for sending until its reply or error
	 * arrives.
	 */
	private boolean mLogoutInProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setToolbar();
		mToolbar.setNavigationIcon(R.drawable.ic_launcher);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		Log.v("LA", "onCreate");
		mCmdHandler = new OyeCmdHandler(this);

		mEmailText = (EditText) findViewById(R.id.login_email);
		mPasswordText = (EditText) findViewById(R.id.login_password);
		// Pressing Enter in the password field submits like the login button; only ACTION_DOWN is
		// handled, so the key's up event does not submit a second time.
		mPasswordText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					actionLogin(v);
					return true;
				}
				return false;
			}
		});

		TextView signupNow = (TextView) findViewById(R.id.id_signup_text);
		String suText = "Not Registered? ";
		signupNow.setText(Html.fromHtml(suText + "<strong>Sign Up!</strong>"));

		final LoginActivity activity = this;
		TextView forgotPassword = (TextView) findViewById(R.id.id_forgotpassword);
		forgotPassword.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
				Intent intent = new Intent(activity, ResetPasswordActivity.class);
				startActivity(intent);
	        }
	    });
		String fpText = "Forgot Password? ";
		forgotPassword.setText(Html.fromHtml(fpText + "<a href=\"\"><strong>Click Here</strong></a>"));

		// finish() does not end onCreate, so permissions are still requested after an automatic
		// sign-in.
		if (AppData.autoSignInOnAppLaunch(this)) {
			this.finish();
		}
		OyePermissions.getAllPermissions(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		String email = OyeSharedData.read("email", "");
		if (email != null && !email.equals("")) {
			mEmailText.setText(email);
			mPasswordText.requestFocus();
		}

		// The state is changed to "signed-out" before sending, so a later onStart does not send
		// the logout again. mLogoutInProgress is set only if the command was sent, but the local
		// logout runs either way.
		String authState = OyeSharedData.read("auth-state");
		if (authState != null && authState.equals("sign-out")) {
			OyeSharedData.save("auth-state", "signed-out");
			mCmdHandler.showProgress("Signing out...");
			if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_LOGOUT, null, this)) {
				mLogoutInProgress = true;
			}
			AppData.onLogout();
		} else {
			// Tries the stored credentials; on a first launch both default to "", so doLogin does
			// nothing.
			doLogin();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		MenuItem settingsItem = menu.findItem(R.id.menu_settings);
		// The settings item shows only after actionLogin has set the "set-ip" flag to 1.
		if (settingsItem != null && OyeSharedData.readInt("set-ip", 0) != 1) {
			settingsItem.setVisible(false);
		}
		return true;
	}

	public void actionLogin(View view) {
		String email = mEmailText.getText().toString().trim();
		String password = mPasswordText.getText().toString();
		// The password is stored and sent in this encoded form; doLogin reads it back from shared
		// data as "code".
		password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
		// One fixed address only turns on the "set-ip" flag and does not sign in.
		if (email.equals("setip@media.example")) {
			OyeSharedData.saveInt("set-ip", 1);
			OyeUtils.showInfoLong("Done! Enjoy!");
		} else {
			OyeSharedData.save("email", email);
			OyeSharedData.save("code", password);
			doLogin();
		}
	}

	private boolean doLogin() {
		boolean res = false;
		String email = OyeSharedData.read("email", "");
		String code = OyeSharedData.read("code", "");
		String info = null;
		// If either value is shorter than 3 characters, nothing happens and no message appears. An
		// email of 3 to 5 characters, or a code of exactly 3, shows the too-short message. For
		// example, a 5-character email gets the message and a 2-character one is ignored.
		if (email.length() < 3 || code.length() < 3) {
			info = null;
		} else if (email.length() < 6 || code.length() < 4) {
			info = "Email or Password is too short!";
		} else {
			Bundle parms = OyeUtils.getDeviceInfo(null);
			parms.putString("email", email);
			parms.putString("password", code);
			mCmdHandler.showProgress("Signing in...");
			mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_LOGIN, null, parms, this);
			OyeUtils.hideKeyBoard(this);
			res = true;
		}
		if (info != null)
			OyeUtils.showInfo(info);
		return res;
	}

	public void actionSignUp(View view) {
		// Both the timeout and the stored registration time are in seconds. With a registration
		// time of 1000, a now of 50000 is below 87400, so sign-up is refused and the registration
		// email is filled in.
		long timeout = 24 * 60 * 60;
		long epoch = System.currentTimeMillis() / 1000;
		long regTime = OyeSharedData.readLong("registration-time", 0);

		if (epoch < (regTime + timeout)) {
			String info = "You already created an account in past 24 hours. Enter your password to sign-in.";
			OyeUtils.showInfoLong(info);
			String email = OyeSharedData.read("registration-email", "");
			mEmailText.setText(email);
			mPasswordText.setText("");
			TextView errorView = (TextView) findViewById(R.id.login_title);
			errorView.setTextColor(Color.GRAY);
			errorView.setText("Login to Samvaad");
		} else {
			Intent intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void cmdResponse(JSONObject response, String result, int page) {
		// Any reply to logout, whatever its result, clears the stored user info.
		if (mLogoutInProgress) {
			mLogoutInProgress = false;
			OyeSharedData.clearUserInfo();
			OyeUtils.showInfoLong("You have been logged out");

		} else if (!result.equals("1")) { // Login failed
			TextView errorView = (TextView) findViewById(R.id.login_title);
			errorView.setTextColor(Color.RED);
			// A failed login clears the stored user info, shows the error in red at the title and
			// scrolls back to the top so the error is seen.
			OyeSharedData.clearUserInfo();
			errorView.setText("Login failed. Check your email/password");
			ScrollView scrollView = (ScrollView) findViewById(R.id.id_login_scrollview);
			scrollView.scrollTo(0, 0);
		} else { // Successfully Logged In
			Log.v("RESPONSE:", response.toString());
			// AppData takes in the response before onLoginSuccess runs.
			AppData.getInstance().onLoginResponse(response);
			AppData.setDataChanged(true);
			AppData.onLoginSuccess(this);
			OyeSharedData.save("auth-state", "signed-in");
			// Signed in, the token serves from now on; the password's code is kept no longer.
			OyeSharedData.save("code", "");
			this.finish();
		}
	}

	@Override
	public void cmdResponseError(Integer code, int page) {
		// An error during logout still counts as logged out, and local user info is cleared.
		if (mLogoutInProgress) {
			mLogoutInProgress = false;
			OyeSharedData.clearUserInfo();
			OyeUtils.showInfo("Logged out");
		} else {
			mLogoutInProgress = false;
			TextView errorView = (TextView) findViewById(R.id.login_title);
			errorView.setTextColor(Color.RED);
			errorView.setText("Request could not be processed");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		int id = item.getItemId();

		if (id == android.R.id.home) {
			this.finish();
			res = true;
		} else if (id == R.id.menu_settings) {
			Intent intent = new Intent(this, OyePreferences.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
		}
		// Items not handled here, including settings, also go to the superclass.
		if (!res)
			res = super.onOptionsItemSelected(item);
		return res;
	}

	@Override
	protected void onDestroy() {
		Log.v("LA:", "onDestroy");
		// The command handler is released and nulled, so no reply is handled after this.
		OyeUtils.unbindReferences(this, R.layout.activity_login);
		mCmdHandler.onDestroy();
		mCmdHandler = null;
		super.onDestroy();
	}
}
