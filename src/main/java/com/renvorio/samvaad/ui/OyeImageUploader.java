/*
 * Holds the one picture the user picked from the gallery for a post or a profile photo: loads it
 * from its content Uri downsampled to at most MAX_SIZE px on its longer side, rotates it by quarter
 * turns, hands out scaled previews and a base64 JPEG for the request form. uploadImage sends it as
 * the user's profile photo (cmd 18, type updatePhoto) through the caller's command handler.
 */
package com.renvorio.samvaad.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.OyeUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OyeImageUploader implements OyeCmdResponseHandler {
	private static final String TAG = "OIU";
	private static final int MAX_SIZE = 1024;
	private static final int JPEG_QUALITY = 85;

	private OyeCmdHandler mCmdHandler;
	private Activity mActivity;
	private Bitmap mBitmap;

	public OyeImageUploader(OyeCmdHandler cmdHandler, Activity activity) {
		mCmdHandler = cmdHandler;
		mActivity = activity;
	}

	public Bitmap loadImageFromUri(Uri uri, Activity activity) {
		mBitmap = null;
		try {
			// first pass reads only the size, to pick a power-of-two sample size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			mBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "loadImageFromUri: " + e.getMessage());
		}
		return mBitmap;
	}

	public boolean isBitmapAvailable() {
		return mBitmap != null;
	}

	public Bitmap getScaledBitmapForWidth(int width) {
		if (mBitmap == null) return null;
		int height = mBitmap.getHeight() * width / mBitmap.getWidth();
		return Bitmap.createScaledBitmap(mBitmap, width, height, true);
	}

	public void RotateImage() {
		if (mBitmap == null) return;
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
	}

	public void clearImageBitmap() {
		mBitmap = null;
	}

	public String getImageAsBase64String() {
		if (mBitmap == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public void uploadImage() {
		String imageBase64 = getImageAsBase64String();
		if (imageBase64 == null) {
			OyeUtils.showInfo("Please select a photo first");
			return;
		}
		Bundle params = new Bundle();
		params.putString("type", OyeCmdHandler.CMD_TYPE_PROFILE_PHOTO);
		params.putString("image", imageBase64);

		mCmdHandler.showProgress("Uploading Photo..");
		mCmdHandler.setForPhotoUpload();
		mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_MY_PROFILE, null, params, this);
	}

	@Override
	public void cmdResponse(JSONObject response, String result, int page) {
		if (result.equals("1")) {
			AppDataMemberProfile.setProfileFromResponse(response);
			OyeUtils.showInfo("Photo uploaded");
		}
	}

	@Override
	public void cmdResponseError(Integer errorCode, int page) {
		Log.e(TAG, "uploadImage failed: " + errorCode);
	}

	public void onDestroy() {
		mBitmap = null;
		mActivity = null;
		mCmdHandler = null;
	}
}
