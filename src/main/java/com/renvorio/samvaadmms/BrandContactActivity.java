/*
 * Shows the contact screen: fixed email, phone and address text, with the email and phone images
 * acting as buttons. Each tap first plays a short blink on the tapped image, then either starts
 * the email screen through SamvaadLib or places a call directly. The up button finishes the
 * activity, and onDestroy releases the layout's references before the activity is torn down.
 */
package com.renvorio.samvaadmms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.SamvaadLib;

public class BrandContactActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("ACA", "onCreate");
		setContentView(R.layout.activity_aap_contact);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		TextView emailText = (TextView) findViewById(R.id.id_email_text);
		emailText.setText("Send email, share ideas or report activities.\ncontact@party.example");
		ImageView btnEmail = (ImageView) findViewById(R.id.id_email_img);
		btnEmail.setImageResource(R.drawable.join_email);
		final ImageView emailImageView = btnEmail;
		final Context activity = BrandContactActivity.this;
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fades from opaque to transparent over 100 ms, then one REVERSE repeat fades
				// back, so the blink lasts 200 ms in all.
				final AlphaAnimation blinkanimation= new AlphaAnimation(1, 0);
				blinkanimation.setDuration(100); // duration - 100 ms
				blinkanimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
				blinkanimation.setRepeatCount(1); // repeat animation once
				blinkanimation.setRepeatMode(Animation.REVERSE); //
				
				emailImageView.startAnimation(blinkanimation); // start animating
	    	    // startAnimation does not block, so the email screen starts while the blink is
	    	    // still running.
	    	    SamvaadLib.startSendEmailActivity(activity, "E:contact@party.example");
			}
		});
		TextView phoneText = (TextView) findViewById(R.id.id_phone_text);
		phoneText.setText("Click to call party helpdesk.\n+91 5550100100");
		ImageView btnPhone = (ImageView) findViewById(R.id.id_phone_img);
		btnPhone.setImageResource(R.drawable.join_phone);
		final ImageView phoneImageView = btnPhone;
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final AlphaAnimation blinkanimation= new AlphaAnimation(1, 0);
				// Same blink at half the speed: 50 ms out and 50 ms back.
				blinkanimation.setDuration(50); // duration - 50 ms
				blinkanimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
				blinkanimation.setRepeatCount(1); // repeat animation once
				blinkanimation.setRepeatMode(Animation.REVERSE); //
				
				phoneImageView.startAnimation(blinkanimation); // start animating
				String phoneURI = "tel:+91 5550100100";
				
				// ACTION_CALL dials at once with no confirmation step, and on Android it needs the
				// CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(phoneURI));
				startActivity(callIntent);
			}
		});
		TextView addressText = (TextView) findViewById(R.id.id_address_text);
		addressText.setText("Address Line 1, \nAddress Line 1, \nAddress Line 3, Delhi 110011");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v("ACA"+":onOptionItemSelected", "Entered...");
		int id = item.getItemId();
		// This is the up arrow enabled in onCreate; finishing returns to the previous screen
		// rather than launching a parent.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		// Called before super.onDestroy, while this activity's views from the layout still exist.
		OyeUtils.unbindReferences(this, R.layout.activity_aap_contact);
		Log.v("ACA: ", "onDestroy");
		super.onDestroy();
	}

}
