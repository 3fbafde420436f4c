/*
 * Collects the old and new password, checks their lengths, and posts them Base64-encoded as a
 * profile-password command through OyeCmdHandler on the profile command. The reply goes to
 * cmdResponse, which shows a message on failure or clears both fields on success. cmdResponseError
 * shows a fixed message when the request gets no usable reply.
 */
package com.renvorio.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;

import org.json.JSONObject;

public class EditPasswordFragment
	extends Fragment
	implements OyeCmdResponseHandler
{
	FragmentActivity  mActivity;
	OyeCmdHandler     mCmdHandler;
	private TextView  mTitleView    = null;
	private EditText  mOldPassword  = null;
	private EditText  mNewPassword  = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.v("EPF", "onCreate");

		mActivity  = getActivity();
		mCmdHandler = new OyeCmdHandler( mActivity );
	}
	
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View editView =  inflater.inflate(R.layout.fragment_edit_password, container, false);
		
		Button updateButton = (Button)editView.findViewById( R.id.id_updatePassword );
        updateButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick( View view ) {
                    actionUpdatePassword( view );
                }
            }
        );
        
        mTitleView     = (TextView) editView.findViewById( R.id.id_title );
        mOldPassword   = (EditText) editView.findViewById( R.id.id_oldPassword );
        mNewPassword   = (EditText) editView.findViewById( R.id.id_newPassword );
        
        return editView;
	}
	
	/**
	 * Both length checks always run, and the new-password check comes last, so its message wins
	 * when both fail; e.g. old "abc" with new "abcd" reports the new-password message. Minimums
	 * are 4 characters for the old password and 6 for the new one.
	 */
	public void actionUpdatePassword( View view ) 
	{
		String oldpassword = mOldPassword.getText().toString();
		String newpassword = mNewPassword.getText().toString();

		String title = null;
		if( oldpassword == null || oldpassword.length() < 4 ) title = "Old Password is too short";
		if( newpassword == null || newpassword.length() < 6 ) title = "New Password must be 6 character long";
		
		if( title != null )
		{
			mTitleView.setText( title );
			mTitleView.setVisibility( View.VISIBLE );
			OyeUtils.showInfoLong( title );
		}
		else
		{
			Bundle params  = new Bundle();
			params.putString("type"      , OyeCmdHandler.CMD_TYPE_PROFILE_PASSWORD );
			// NO_WRAP keeps each encoded value on one line with no trailing newline; getBytes uses
			// the platform default charset.
			params.putString("oldPassword", Base64.encodeToString( oldpassword.getBytes(),  Base64.NO_WRAP ) );
			params.putString("newPassword", Base64.encodeToString( newpassword.getBytes(),  Base64.NO_WRAP ) );
			
			mCmdHandler.showProgress( "Updating Password.." );
			mCmdHandler.getJSONObjectPOST( OyeCmdHandler.CMD_MY_PROFILE,
					    null,params, this );
		}
	}
	
	@Override
	public void cmdResponse( JSONObject jsonObject , String response, int tag )
	{
		// Hides any earlier error first; only a response string of "1" is treated as success, and
		// an empty server message falls back to a default text.
		mTitleView.setVisibility( View.GONE );
		if( response.equals("1") == false )
		{
			String title = jsonObject.optString("message");
			if( title.length() < 1 ) title = "Ops! Password could not be updated.";

			mTitleView.setText( title );
			mTitleView.setVisibility( View.VISIBLE );
		}
		else
		{
			OyeUtils.showInfoLong("Password Updated");
			// Fields are cleared only on success; after a failure the entered text stays in place
			// for another try.
			mOldPassword.setText( "" );
			mNewPassword.setText( "" );
		}
	}

	@Override
	public void cmdResponseError( Integer code, int tag )
	{
		mTitleView.setText( "Request could not be processed" );
 		mTitleView.setVisibility( View.VISIBLE );
	}
	
}
