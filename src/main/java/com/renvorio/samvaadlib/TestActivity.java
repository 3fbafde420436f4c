/*
 * Screen for trying out image upload: the upload button hands off to OyeImageUploader. The gallery
 * menu item lets the user pick an image, whose bitmap is loaded through the same uploader and
 * shown in the image view. The uploader is built in onCreate on a command handler made for this
 * activity, so both exist before any click.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.OyeImageUploader;

public class TestActivity extends Activity {

	private Button upload;
	/**
	 * Request code that ties the gallery chooser started in onOptionsItemSelected to its result in
	 * onActivityResult.
	 */
	private static final int PICK_IMAGE=1;
	
	private ImageView mImageView;
	private Bitmap bitmap;

	private OyeImageUploader mImageUploader;
	OyeCmdHandler mCmdHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
        mCmdHandler = new OyeCmdHandler(this);
		mImageUploader = new OyeImageUploader(mCmdHandler, this);
		
		mImageView=(ImageView)findViewById(R.id.id_image);
		
		upload=(Button)findViewById(R.id.id_upload);
		
		//uploading the image on click
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageUploader.uploadImage();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_test, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		
		int id = item.getItemId();
		if (id == R.id.ic_menu_gallery) {
			try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }
            catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Test: Exception",Toast.LENGTH_LONG).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a PICK_IMAGE result with RESULT_OK is used; a cancelled pick or a null bitmap
	    // leaves the image view as it was.
	    switch(requestCode) {
	    case PICK_IMAGE:
	        if(resultCode == RESULT_OK){

	            //getting the image Uri
	            Uri imageUri = data.getData();
	            bitmap = mImageUploader.loadImageFromUri(imageUri, this);
	            if (bitmap != null) {
	            	mImageView.setImageBitmap(bitmap);
	            }
	        }
	    }
	}
}
