/*
 * Receives ACTION_SEND shares (text/plain, image/*) from other apps and hosts
 * ShareReceiveDataFragment in the plain single-fragment layout with an up arrow. A new share
 * arriving while it is on top reaches the fragment through the base class's onNewIntent.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;

public class ShareReceiveDataActivity extends OyeFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Log.v("SRDA", "onCreate");
		setFragment(new ShareReceiveDataFragment());
		setHomeAsUpEnabled(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("SRDA: ", "onDestroy");
		super.onDestroy();
	}
}
