/*
 * Collects name, email, birthday, gender and password, and posts them as CMD_SG_SIGNUP through
 * OyeCmdHandler, with this activity receiving the replies. If AppData holds prefilled registration
 * info, the form shows it with the email locked and posts it straight away. Otherwise it creates a
 * "register" request for provider "renvorio" and prefills the email from the device accounts.
 * Pressing Enter in the password field or calling actionRegister validates the form, asks for
 * confirmation, Base64-encodes the password and posts again. On success, cmdResponse either turns
 * a "register" into an "update" so the user stays to set a password, or completes login and
 * finishes.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import org.json.JSONObject;

/**
 * Sign-up form: either verifies prefilled registration info and sets a password, or registers a
 * new "renvorio" account.
 */
public class SignUpActivity extends OyeActionBarActivity implements OyeCmdResponseHandler {
	/**
	 * This title is shown while prefilled info is being verified, and again after a register reply
	 * switches the request to an update.
	 */
	final String      VERIFY  = "Verify information & Set Password for Samvaad (RenvoRio)";
	
	/**
	 * The registration being edited. verifyInput copies the names and email into it, the radio
	 * clicks set its gender, and getPostParams builds the post body from it.
	 */
	AppData.UserRegistrationInfo        mUserInfo;
	private TextView                    mTitleView     = null;
	private EditText                    mFirstNameView = null;
	private EditText                    mLastNameView  = null;
	private EditText                    mEmailView     = null;
	private TextView                    mBirthdayView  = null;
	private RadioButton                 mRadioMaleView = null;
	private RadioButton                 mRadioFemaleView = null;
	private EditText                    mPasswordView  = null;

	OyeCmdHandler                       mCmdHandler    = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sign_up);
		setHomeAsUpEnabled(savedInstanceState);
		
		mCmdHandler = new OyeCmdHandler(this);
		mCmdHandler.setExtendedTimeOut(true);
		
		mTitleView = (TextView) findViewById(R.id.id_title);
		mFirstNameView = (EditText) findViewById(R.id.id_firstname); 
		mLastNameView = (EditText) findViewById(R.id.id_lastname);
		
		mEmailView = (EditText) findViewById(R.id.id_email);
		mRadioMaleView = (RadioButton) findViewById(R.id.id_radio_male);
		mRadioFemaleView = (RadioButton) findViewById(R.id.id_radio_female);

		mBirthdayView = (TextView) findViewById(R.id.id_birthday);
		
		mPasswordView = (EditText) findViewById(R.id.id_password);

		mPasswordView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean processed = false;
				
			    // Matching only ACTION_DOWN means a single Enter press submits once instead of
			    // once for the down event and again for the up event. Returning true consumes the
			    // key.
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			    	actionRegister(v);
			    	processed = true;
			    }
			    return processed;
			}
		});

		mUserInfo = AppData.getUserRegistrationInfo();
		if (mUserInfo != null) {
			mTitleView.setText(VERIFY);
			
			mFirstNameView.setText(mUserInfo.firstName); 
			mLastNameView.setText(mUserInfo.lastName); 
			
			mEmailView.setText(mUserInfo.email); 
			mEmailView.setEnabled(false);
			mEmailView.setFocusable(false);
			
			mBirthdayView.setText(mUserInfo.birthday);
			
			// Normalizes the case so that verifyInput's exact check for "Male" or "Female" passes;
			// for example, "MALE" checks the male radio button and becomes "Male". Any other value
			// leaves both buttons unchecked, and submitting then asks the user to select a gender.
			if (mUserInfo.gender.equalsIgnoreCase("male")) {
				mRadioMaleView.setChecked(true);
				mUserInfo.gender = "Male";
			} else if (mUserInfo.gender.equalsIgnoreCase("female")) {
				mRadioFemaleView.setChecked(true);
				mUserInfo.gender = "Female";
			}

			// The prefilled info is posted right away, before any password is entered, and the
			// form stays open for a later submission.
			startRegistrationProcess();
		} else {
			mUserInfo = AppData.getUserRegistrationInstance("renvorio");
			mUserInfo.request = "register";
			mEmailView.setText(OyeUtils.getUsernameFromAccounts());
		}
	}

	private void startRegistrationProcess() {
		Log.v("SiUA", "In startRegistrationProcess");

		if (mUserInfo != null) {
			String               strUrl = null;
			Bundle               params = mUserInfo.getPostParams();
			         
			// Adds the device details to the registration parameters before the post.
			params = OyeUtils.getDeviceInfo(params);
			mCmdHandler.showProgress("Connecting to server..");

			mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_SIGNUP, strUrl, params, this);
			OyeUtils.hideKeyBoard(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void showDatePickerDialog(View v) {
		if (mUserInfo == null) {
			Log.v("SUA", "showDatePickerDialog is null");
		} else {
			Log.v("SUA", "showDatePickerDialog is NOT null");
		}
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
		// The picker writes the chosen date into mBirthdayView.
		newFragment.attachTextView(mBirthdayView);
	}
	
	/**
	 * result "1" means success; any other value shows the server's message, or a default when it is
	 * empty.
	 */
	public void cmdResponse(JSONObject response, String result, int page) {
		String message = result;
		boolean finish = true;
		
		if (result.equals("1") == false) {
			message = response.optString("message");
			// optString returns "" when there is no message, so the generic text is used instead.
			if (message.length() < 1) {
				message = "Request could not be processed";
			}

			mTitleView.setTextColor(Color.RED);

			mTitleView.setText(message);

			ScrollView scrollView = (ScrollView) findViewById(R.id.id_signup_scrollview);
			// Scrolls back to the top so that the red message in the title can be seen.
			scrollView.scrollTo(0, 0);
		} else {
			OyeSharedData.save("email", mUserInfo.email);
			// A register reply signs the user in. Unless the provider is "renvorio" or the server
			// reports passwordChanged "true", the screen stays open and becomes an "update"
			// request so a password can be set.
			if (mUserInfo.request.equals("register")) {
				AppData.getInstance().onLoginResponse(response);
				OyeSharedData.save("auth-state", "signed-in");
				String passwordChanged = response.optString("passwordChanged");
				// For example, a provider other than "renvorio" with passwordChanged "false" keeps
				// the screen open. The request becomes "update" and the provider "renvorio", so
				// the next submission posts a password update instead of a new registration.
				if (mUserInfo.provider.equals("renvorio") || ((passwordChanged != null) && (passwordChanged.equals("true")))) {
					finish = true;
				} else {
					Log.e("SiUA", "Will stay on sign-up screen");
					finish = false;
					mUserInfo.request = "update";
					mUserInfo.provider = "renvorio";
					mCmdHandler.resetToken();
					mTitleView.setText(VERIFY);
				}
			}
			
			// Every successful reply that is not a register, such as an update, reaches this point
			// with finish still true.
			if (finish) {
				AppData.onLoginSuccess(this);
				
				// Stored in whole seconds; for example, 5999 ms becomes 5.
				long time = System.currentTimeMillis() / 1000;
				OyeSharedData.saveLong("registration-time", time);
				OyeSharedData.save("registration-email", mUserInfo.email);
				
				finish();
			}
		}		
	}
	
    /**
     * A transport error only shows a message, and the form stays as it was so the user can submit
     * again.
     */
    public void cmdResponseError(Integer errorCode, int page) {
    	mTitleView.setTextColor(Color.RED);
    	mTitleView.setText("Request could not be processed");
    }
	
	/**
	 * The checks run in order and report only the first failure. Gender must be exactly "Male" or
	 * "Female", as set by onRadioButtonClicked or the normalization in onCreate. The password
	 * needs at least 6 characters, so "abc12" fails and "abc123" passes. A failure is shown in the
	 * red title and through OyeUtils.showInfoLong.
	 */
	private boolean verifyInput(View v) {
		boolean success = false;
		String  message = null;

		mUserInfo.firstName = mFirstNameView.getText().toString();
		mUserInfo.lastName = mLastNameView.getText().toString();
		
		mUserInfo.email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        if ((mUserInfo.firstName == null) || (mUserInfo.firstName.length() < 1)) {
        	message = "Please enter your First Name";
        } else if ((mUserInfo.lastName == null) || (mUserInfo.lastName.length() < 1)) {
        	message = "Please enter your Last Name";
        } else if (OyeUtils.isValidEmail(mUserInfo.email) == false) {
        	message = "Please enter a valid email address";
        } else if ((mUserInfo.gender == null ||
        		  ((mUserInfo.gender.equals("Male") == false) &&
        		   (mUserInfo.gender.equals("Female") == false)))) {
        	message = "Select Gender";
        } else if (password == null || password.length() < 6) {
        	message = "Password must be at least 6 character long";
        } else {
        	success = true;
        }

        if (message != null) {
        	mTitleView.setTextColor(Color.RED);
        	mTitleView.setText(message);
        	
        	OyeUtils.showInfoLong(message);
			ScrollView scrollView = (ScrollView) findViewById(R.id.id_signup_scrollview);
			scrollView.scrollTo(0, 0);
        }
        
        return success;
	}
	
	public void onRegisterConfirmed() {
        String password = mPasswordView.getText().toString();
        
    	String encodedPassword = null;
		// getBytes uses the platform default charset, which is UTF-8 on Android. NO_WRAP keeps the
		// output on one line, so "secret" becomes "c2VjcmV0".
		byte[] passwordBytes = password.getBytes();
		encodedPassword = Base64.encodeToString(passwordBytes, Base64.NO_WRAP);
    	mUserInfo.password = encodedPassword;
		
		startRegistrationProcess();
	}

	
    public void onRadioButtonClicked(View view) {
    	// Is the button now checked?
    	boolean checked = ((RadioButton) view).isChecked();
    	
    	// Check which radio button was clicked
    	int id = view.getId();
    	// The gender changes only when a button becomes checked, so an unchecked event leaves the
    	// earlier value in place.
    	if (id == R.id.id_radio_male) {
    		if (checked) {
    			mUserInfo.gender = "Male";
    		}
    	} else if (id == R.id.id_radio_female) {
    		if (checked) {
    			mUserInfo.gender = "Female";
    		}
    	}
    }

	public void actionRegister(View v) {
		if (verifyInput(v)) {
			OyeUtils.hideKeyBoard(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog warns that the email is final because the server keeps it after
			// registration. Cancel closes the dialog and leaves the form open for editing.
			builder.setMessage("Continue registration with " + mUserInfo.email + "? You can not change it after registration.")
			       .setCancelable(false)
			       .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   onRegisterConfirmed();
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onDestroy() {
		Log.v("LA:", "onDestroy");
		OyeUtils.unbindReferences(this, R.layout.activity_sign_up);
		mCmdHandler.onDestroy();
		mCmdHandler = null;
		AppData.clearUserRegistrationInfo();
		super.onDestroy();
	}
}
