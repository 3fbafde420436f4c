package com.renvorio.samvaadlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaad.ui.OyeImageUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment implements OyeCmdResponseHandler
{
	protected Activity mActivity;
	protected OyeCmdHandler mCmdHandler;
	protected OyeImageUploader mImageUploader;

	NetworkImageView mPhotoView;
	TextView mNameView;
	TextView mEmailView;
	TextView mHeadline;
	TextView mBirthdayView;
	RelativeLayout mBtnMainPanel;
	LinearLayout mBtnSubPanel;
	ImageButton mRotateButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("MPF", "onCreate");
		
		setHasOptionsMenu(true);
		
		mActivity = getActivity();
		mCmdHandler = new OyeCmdHandler(mActivity);
		mImageUploader = new OyeImageUploader(mCmdHandler, mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.v("MPF: ", "onCreateView");
		
		View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
		
		mBtnMainPanel = (RelativeLayout) rootView.findViewById(R.id.btn_main_panel);
		mBtnSubPanel = (LinearLayout) rootView.findViewById(R.id.btn_sub_panel);
		
		mPhotoView = (NetworkImageView) rootView.findViewById(R.id.id_profile_photo);
		
		mNameView = (TextView) rootView.findViewById(R.id.id_profile_name);
		mEmailView = (TextView) rootView.findViewById(R.id.id_profile_email);
		mHeadline = (TextView) rootView.findViewById(R.id.id_profile_headline);
		mBirthdayView = (TextView) rootView.findViewById(R.id.id_profile_birthday);
		
		mBtnMainPanel.setVisibility(View.VISIBLE);
		mBtnSubPanel.setVisibility(View.GONE);
		
		mRotateButton = (ImageButton)rootView.findViewById(R.id.id_rotatePhoto);
		mRotateButton.setVisibility(View.GONE);
		mRotateButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mImageUploader.RotateImage();
					mPhotoView.setImageBitmap(mImageUploader.getScaledBitmapForWidth(300));
					mPhotoView.invalidate();
			
				}
			}
		);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// refresh menu button
		menu.clear();
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int id = item.getItemId();
		
		if(id == R.id.menu_refresh)
		{
			loadData();
			handled = true;
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onStart()
	{
		Log.v("MPF:onStart()", "Fragment...");
		
		if (!updateUI())
			loadData();
		
		super.onStart();
	}
	
	protected void loadData()
	{
		Log.v("MPF:loadData", "Fragment...");
		mCmdHandler.showProgress(true);
		// 18: my-profile command
		mCmdHandler.getJSONObject(OyeCmdHandler.CMD_MY_PROFILE, null, this);
		Log.v("MPF:loadData", "Fragment...3");
	}

	@Override
	public void cmdResponse(JSONObject json, String status, int reqCode)
	{
		if (status.equals("1"))
		{
			try
			{
				JSONObject jsonProfile = json.getJSONObject("profile");
				AppDataMemberProfile.setProfile(jsonProfile);
				updateUI();
				
				mBtnMainPanel.setVisibility(View.VISIBLE);
				mBtnSubPanel.setVisibility(View.GONE);
				mRotateButton.setVisibility(View.GONE);
			}
			catch (JSONException e)
			{
				OyeUtils.showInfo(OyeConstants.CMD_PARSE_NOK_MESG);
				Log.e("Profile:cmdResponse: ", "" + e.getMessage());
			}
		}
	}

	@Override
	public void cmdResponseError(Integer non200ResponseCode, int reqCode)
	{
	}

	public void actionUploadProfilePhoto(View view)
	{
		String imageBase64 = mImageUploader.getImageAsBase64String();
		if (imageBase64 != null)
		{
			Bundle params = new Bundle();
			params.putString("type", "updatePhoto");
			params.putString("image", imageBase64);
			
			mCmdHandler.showProgress("Uploading Profile Photo..");
			mCmdHandler.setExtendedTimeOut(true);
			mCmdHandler.setForPhotoUpload();
			mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_MY_PROFILE, null, params, this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
		case OyeConstants.PICK_IMAGE_FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK)
			{
				Uri selectedImage = data.getData();
				mImageUploader.loadImageFromUri(selectedImage, mActivity);
				
				if (mImageUploader.isBitmapAvailable() == false)
				{
					Log.e("MPA", "onActivityResult - bitmap is NULL");
				}
				else
				{
					mPhotoView.setImageBitmap(mImageUploader.getScaledBitmapForWidth(300));
					mPhotoView.setVisibility(View.VISIBLE);
					
					mBtnMainPanel.setVisibility(View.GONE);
					mBtnSubPanel.setVisibility(View.VISIBLE);
					mRotateButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private boolean updateUI()
	{
		boolean status = false;
		
		Log.v("MPF:updateUI()", "Fragment...1");
		if (AppDataMemberProfile.isProfileAvailable())
		{
			Log.v("MPF:updateUI()", "Fragment...2");
			
			mNameView.setText(AppDataMemberProfile.getName());
			mEmailView.setText(AppDataMemberProfile.getEmail());
			mBirthdayView.setText(AppDataMemberProfile.getBirthday());
			
			String text = AppDataMemberProfile.getHeadline();
			if (text != null && text.length() > 1) {
				mHeadline.setText(text);
				mHeadline.setVisibility(View.VISIBLE);
			} else
				mHeadline.setVisibility(View.GONE);
			
			String picURL = AppDataMemberProfile.getPicURL();
			if (picURL != null && picURL.length() > 10)
			{
				mPhotoView.setVisibility(View.VISIBLE);
				OyeCmdHandler.loadImage(picURL, mPhotoView);
			}
			else
				mPhotoView.setVisibility(View.GONE);
			
			Log.v("MPF:updateUI()", "Fragment...3");
			status = true;
		}
		
		return status;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.v("Profile: ", "onPause");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.v("Profile: ", "onStop");
	}

	@Override
	public void onDestroy()
	{
		OyeUtils.unbindReferences(mActivity, R.layout.fragment_my_profile);
		Log.v("Profile: ", "onDestroy");

		if (mImageUploader != null)
			mImageUploader.onDestroy();
		
		if (mCmdHandler != null)
			mCmdHandler.onDestroy();
		
        System.gc();
        
		super.onDestroy();
	}
}
