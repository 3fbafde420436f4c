/*
 * Hosts a PostStatusFragment that composes and sends a new status, and forwards the rotate-image,
 * remove-image and post actions to it. The activity adds no logic of its own beyond layout, the
 * toolbar setup and its entry and exit transitions.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

public class PostStatusActivity extends OyeFragmentBaseActivity {

    private PostStatusFragment mPostStatusFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_scrollable);
        Log.v("PSA","onCreate");
        mVerifySharePhoto = true;
        mPostStatusFragment = new PostStatusFragment();
        setFragment(mPostStatusFragment);
        setHomeAsDisabled(savedInstanceState);
        setNavigationIcon();
    }

    /**
     * Paired with pauseWithAnimation: on entry the slide_in_up and fade_out resources run, and on
     * exit fade_in and slide_out_bottom.
     */
    @Override
    public void startWithAnimation() {
        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
    }

    @Override
    public void pauseWithAnimation() {
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Each action method takes a View, the signature Android needs for click handlers bound by
     * name, and passes the call straight to the fragment.
     */
    public void actionRotateImage(View view) {
        if (mPostStatusFragment != null) mPostStatusFragment.actionRotateImage(view);
    }
    public void actionRemoveImage(View view) {
        if (mPostStatusFragment != null) mPostStatusFragment.actionRemoveImage(view);
    }
    public void actionPostStatus(View view) {
        if (mPostStatusFragment != null) mPostStatusFragment.actionPostStatus(view);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // Only passes the result on to the superclass; any handling for the fragment depends on
        // that call.
        super.onActivityResult(requestCode,resultCode,data);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.v("PSA: ","onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("PSA: ","onStop");
    }

    @Override
    protected void onDestroy() {
        OyeUtils.unbindReferences(this,R.layout.activity_fragment);
        Log.v("PSA: ","onDestroy");
        super.onDestroy();
    }
}
