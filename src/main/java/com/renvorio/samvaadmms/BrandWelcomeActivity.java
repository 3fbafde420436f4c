/*
 * Decides at launch whether to show the one-time welcome screen or go straight on to login or the
 * brand home. The welcome shows only when App's static flag is still set and the stored
 * app-welcomed value is not 1, and showing it clears the flag. Moving on always goes through
 * showNext, either at once or after actionEnter adds the home-screen shortcut.
 */
package com.renvorio.samvaadmms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaadlib.LoginActivity;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.ShortCutActivity;

public class BrandWelcomeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		
		//
		int welcomed = OyeSharedData.readInt("app-welcomed", 0);
		// show welcome
		if(App.showWelcome() && welcomed!=1) {
			App.setShowWelcome(false);
			((TextView)findViewById(R.id.id_app_name)).setText("Mera Man Swadeshi");
			TextView tagView = (TextView)findViewById(R.id.id_tag);
			tagView.setText(Html.fromHtml("<strong>"+"The National Network"+"</strong>"));
			TextView infoView = (TextView)findViewById(R.id.id_info);
			infoView.setText(Html.fromHtml("Simple & Fastest medium to connect with "
					+ "members of Swadeshi Vichaar Manch from 29 states, "
					+ "7 UTs and 600+ districts of India. <br><br>Join us to connect with thousands "
					+ "of members already connected from across India."));
		} else { // skip welcome
			// With either condition false, no text is filled and showNext finishes this activity
			// from inside onCreate.
			showNext(); // login or brand home
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}

	private void showNext() {
		String auth_state = OyeSharedData.read("auth-state");
		// Any auth state other than signed-in goes to login; this activity is finished on both
		// paths, so back does not return to it.
		if(!auth_state.equals("signed-in")) {
			Intent intent = new Intent(BrandWelcomeActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		} else {	
			AppBrandData.showBrandHome(this, "posts");
			finish();
		}
	}
	
	/**
	 * Adds the shortcut icon and moves on from the welcome screen
	 */
	public void actionEnter(View view) {
		// The shortcut is added first because showNext finishes this activity.
		ShortCutActivity.addShortcutIcon();
		showNext();
	}//

	@Override
	protected void onDestroy() {
		OyeUtils.unbindReferences(this, R.layout.activity_welcome);
		super.onDestroy();
	}

}//BrandWelcomeActivity
