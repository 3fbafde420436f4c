/*
 * Lets the user edit first name, last name, gender and birthday, then posts them as a profile-info
 * command through OyeCmdHandler. onCreateView fills the fields from the cached profile JSON via
 * updateUI, and a shared radio listener keeps mGender in step with the checked button.
 * actionUpdateInfo validates the inputs in order and either shows an error in the title view or
 * sends the request, whose result arrives in cmdResponse or cmdResponseError. On success the
 * returned profile replaces both mProfile and the AppDataMemberProfile copy, and the form is
 * redrawn from it.
 */
package com.renvorio.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.DatePickerFragment;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountInfoFragment
	extends Fragment
	implements OyeCmdResponseHandler
{	
	/**
	 * Taken in onCreate, before onCreateView runs, so the date-picker click handler can reach its
	 * support fragment manager.
	 */
	FragmentActivity  mActivity;
	/**
	 * Created once per fragment in onCreate; both the progress indicator and the POST in
	 * actionUpdateInfo go through it, with this fragment registered as the response handler.
	 */
	OyeCmdHandler     mCmdHandler;
	private TextView  mTitleView      = null;
	private EditText  mFirstNameView  = null;
	private EditText  mLastNameView   = null;
	private TextView  mBirthdayView   = null;
	private RadioButton mRadioMaleView   = null;
	private RadioButton mRadioFemaleView = null;
	/**
	 * Holds "Male" or "Female" when set by the radio listener, or the raw gender string from the
	 * profile after updateUI; actionUpdateInfo accepts only the two exact capitalised values.
	 */
	private String      mGender;
	/**
	 * Cached profile JSON, read from AppDataMemberProfile in onCreateView and replaced by the
	 * server's profile after a successful update.
	 */
	private JSONObject  mProfile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.v("EPIF", "onCreate");
		
		mActivity  = getActivity();
		mCmdHandler = new OyeCmdHandler( mActivity );
	}
	
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View editView =  inflater.inflate(R.layout.fragment_edit_account, container, false);
		
		Button updateButton = (Button)editView.findViewById( R.id.id_updateInfo );
        updateButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick( View v ) {
                    actionUpdateInfo( v );
                }
            }
        );
        
        Button datePickerButton = (Button)editView.findViewById( R.id.id_datePicker );
        datePickerButton.setOnClickListener(
			new View.OnClickListener() 
		    {
		        public void onClick( View v ) 
		        {
		        	// The profile's birthday is copied into the registration info only when a
		        	// non-empty profile is loaded and the registration info exists with no
		        	// birthday yet; the picker opens in every case.
		        	if( mProfile != null &&  mProfile.length()  > 0 )
		        	{
		        		AppData.UserRegistrationInfo user = AppData.getUserRegistrationInfo();
		        		if( user != null )
		        		{
		        			Log.v("EPA-DP", "user not null" );
		        			if( user.birthday != null && user.birthday.length() >= 1 )
		        			{
		        			}
		        			else
		        			{
		        				user.birthday = mProfile.optString("birthday");
		        				Log.v("EPA-DP", "user.birthday: " + user.birthday );
		        			}
		        		}
		        	}
		        	
		        	// The picker is handed mBirthdayView, the same view whose text
		        	// actionUpdateInfo converts with getDateAsYMD for the request.
		        	DatePickerFragment newFragment = new DatePickerFragment();
		        	newFragment.show(mActivity.getSupportFragmentManager(), "datePicker");
		        	newFragment.attachTextView( mBirthdayView );
		        }
		    }
		);
        
        // Shared by both radio buttons; it records a gender only when the clicked button is
        // checked, choosing the value by the view's id.
        View.OnClickListener listener = 
    		new View.OnClickListener() 
        	{
        		public void onClick(View view)
        		{
        			boolean checked = ((RadioButton) view).isChecked();
        			if( checked == true )
        			{
        				int id = view.getId();
        				if( id == R.id.id_radioMale ) 
        				{
        					mGender = "Male";
        				} 
        				else if ( id == R.id.id_radioFemale ) 
        				{
        					mGender = "Female";
        				}
        		    }
        		}
        	};
        	
        mTitleView         = (TextView) editView.findViewById( R.id.id_title );
        mFirstNameView     = (EditText) editView.findViewById( R.id.id_firstname );
        mLastNameView      = (EditText) editView.findViewById( R.id.id_lastname );
        mBirthdayView      = (TextView) editView.findViewById( R.id.id_birthday );
        mRadioMaleView     = (RadioButton) editView.findViewById( R.id.id_radioMale );
        mRadioFemaleView   = (RadioButton) editView.findViewById( R.id.id_radioFemale );

        // Read before updateUI so the fields can be filled; the registration info's birthday is
        // then overwritten from this same profile each time the view is created.
        mProfile = AppDataMemberProfile.getProfile();
        
        AppData.UserRegistrationInfo userInfo = AppData.getUserRegistrationInstance( null );
        userInfo.birthday = mProfile.optString("birthday");
        
        mRadioFemaleView.setOnClickListener( listener );
        mRadioMaleView.setOnClickListener( listener );
		
        updateUI();
        return editView;
	}
	
	/**
	 * Does nothing for a null or empty profile. Gender matching ignores case, so a stored "male"
	 * checks the male button, while any other value leaves both buttons as they were.
	 */
	private void updateUI()
	{
		if( mProfile == null || mProfile.length() < 1) return;

		mFirstNameView.setText( mProfile.optString("firstname") );
		mLastNameView.setText( mProfile.optString("lastname") );
		mBirthdayView.setText( mProfile.optString("birthday" ) );
		mGender = mProfile.optString("gender" );
		if( mGender.equalsIgnoreCase("male") == true ) mRadioMaleView.setChecked( true );
		else
		if( mGender.equalsIgnoreCase("female") == true ) mRadioFemaleView.setChecked( true );
	}

	/**
	 * Validation stops at the first failure, checking first name, then last name, then gender. For
	 * example, an empty last name with no gender selected reports only the last-name message. On
	 * error the message goes to the title view and a toast, and no request is sent.
	 */
	public void actionUpdateInfo( View view ) 
	{		
		String firstname = mFirstNameView.getText().toString();
		String lastname  = mLastNameView.getText().toString();
		String title = null;
		
		if( firstname == null || firstname.length() < 1 ) title = "Enter a valid First Name";
		else
		if( lastname == null || lastname.length() < 1 ) title = "Enter a valid Last Name";
		else
		if( mGender == null || (mGender.equals("Male") == false && mGender.equals("Female") == false)  ) title = "Select Gender";

		if( title != null )
		{
			mTitleView.setText( title );
			mTitleView.setVisibility( View.VISIBLE );
			OyeUtils.showInfo( title );
		}
		else
		{
			Bundle params  = new Bundle();
			params.putString("type"     , OyeCmdHandler.CMD_TYPE_PROFILE_INFO );
			params.putString("firstname", firstname );
			params.putString("lastname" , lastname );
			params.putString("gender"   , mGender );
			
			// The birthday field's text is converted to year-month-day form before being sent.
			String birthday = OyeUtils.getDateAsYMD( mBirthdayView.getText().toString() );
			params.putString("birthday" , birthday );
			
			mCmdHandler.showProgress( "Updating Info.." );
			mCmdHandler.getJSONObjectPOST( OyeCmdHandler.CMD_MY_PROFILE,
					null,params, this );
		}
	}

	/**
	 * A response string of "1" counts as success; anything else shows the server's "message", or a
	 * default when that is missing or empty. The title view is hidden first so an error from an
	 * earlier attempt does not stay on screen.
	 */
	@Override
	public void cmdResponse( JSONObject jsonObject , String response, int tag )
	{
		mTitleView.setVisibility( View.GONE );
		if( response.equals("1") == false )
		{
			String title = jsonObject.optString("message");
			if( title.length() < 1 ) title = "Request could not be processed";
			mTitleView.setText( title );
			mTitleView.setVisibility( View.VISIBLE );
		}
		else
		{
			try 
			{
				// A success reply without a "profile" object throws here and falls to the catch
				// block, leaving the cached profile and the form unchanged.
				mProfile = jsonObject.getJSONObject("profile");
				AppDataMemberProfile.setProfile( mProfile );
				updateUI();
				OyeUtils.showInfoLong("Profile Updated");
			}
			catch (JSONException e ) 
			{
				OyeUtils.showInfoLong( "Bad Response! Please retry.." );
				mTitleView.setText( "Bad Response! Please retry.." );
				mTitleView.setVisibility( View.VISIBLE );
				Log.e( "EditProfile ", "cmdResponse: " + e.getMessage() );
			}
		}
	}

	/**
	 * This path receives only a code and tag, with no message, so a fixed text is shown.
	 */
	@Override
	public void cmdResponseError( Integer code, int tag )
	{
		mTitleView.setText( "Request could not be processed" );
		mTitleView.setVisibility( View.VISIBLE );
	}
}
