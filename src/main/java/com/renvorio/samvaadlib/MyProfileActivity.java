/*
 * Shows the user's profile through a MyProfileFragment and routes button actions either to that
 * fragment (choosing, uploading or cancelling a photo) or to separate account screens for editing
 * details and password. Cancelling replaces the fragment with a new one.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvorio.account.EditAccountInfoActivity;
import com.renvorio.account.EditPasswordActivity;

public class MyProfileActivity extends OyeActionBarActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_scrollable);

        Log.v("MPA", "onCreate");
        setFragment(new MyProfileFragment());
        setHomeAsUpEnabled(savedInstanceState);
	}

	/**
	 * The View-taking action methods match the signature used for click handlers.
	 */
	public void actionChangeProfilePhoto (View v) {
		OyeUtils.onLoadImageFromGallery(mFragment);
	}

	public void actionEditProfile (View v) {
		Intent intent = new Intent(this, EditAccountInfoActivity.class);
		// REORDER_TO_FRONT brings an existing instance of the screen forward instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
	}

	public void actionChangePassword (View v) {
		Intent intent = new Intent(this, EditPasswordActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
	}

	/**
	 * Casts mFragment, so it relies on the fragment set in onCreate or actionCancelProfilePhoto
	 * still being a MyProfileFragment.
	 */
	public void actionUploadProfilePhoto(View view) {
		((MyProfileFragment)mFragment).actionUploadProfilePhoto(view);
	}

	/**
	 * Any state held by the old fragment is discarded with it.
	 */
	public void actionCancelProfilePhoto(View view) {
		// replace the fragment with a fresh one
		setFragment(new MyProfileFragment());
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	protected void onDestroy() {
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("Profile: ","onDestroy");
		super.onDestroy();
	}
}
