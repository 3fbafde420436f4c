/*
 * Posts what another app shared (stored by ShareReceiveDataFragment in AppData.getShareDataInfo:
 * text, imageUri, title) as a status in the group saved under "share-sgid". The text can be
 * edited and the photo is previewed; Post sends command CMD_SG_POSTSTATUS_SHARE with the same
 * form fields as a normal status post, addressed to all members in all states.
 */
package com.renvorio.samvaadlib;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvorio.controllers.MemberPostsController;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaad.ui.OyeImageUploader;

import org.json.JSONObject;

public class ShareDataActivity extends OyeActionBarActivity implements OyeCmdResponseHandler {

    private EditText mPostEditText;
    private ImageView mImageView;
    private OyeCmdHandler mCmdHandler;
    private OyeImageUploader mImageUploader;
    /**
     * Set in actionPostShare from whether an image was encoded, then read in cmdResponse to tell
     * MemberPostsController whether the new post carried a photo.
     */
    private boolean mPhotoAttached;
    /**
     * Holds SystemClock.elapsedRealtime values. A tap is ignored if it comes within 3000 ms of the
     * last accepted tap or of the moment the request was sent.
     */
    private long mLastClickTime = 0;
    /**
     * Seconds since the epoch, taken once in onCreate and sent as timeTag. Every post attempt from
     * the same screen instance carries the same tag.
     */
    private long mScreenTimeTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_data);
        Log.v("SDA", "onCreate");
        setHomeAsUpEnabled(savedInstanceState);
        mPostEditText = (EditText) findViewById(R.id.share_edittext);
        mImageView = (ImageView) findViewById(R.id.share_image);

        mCmdHandler = new OyeCmdHandler(this);
        mImageUploader = new OyeImageUploader(mCmdHandler, this);
        mScreenTimeTag = System.currentTimeMillis() / 1000;
        loadShareData();
    }

    private void loadShareData() {
        JSONObject info = AppData.getShareDataInfo();
        // Without stored share info there is nothing to show, so the screen closes. The return
        // keeps the code below from reading a null object.
        if (info == null) {
            OyeUtils.showInfoLong("Nothing to share");
            finish();
            return;
        }
        String title = info.optString("title");
        // optString gives an empty string when "title" is absent, and the action bar then keeps
        // its default title.
        if (title.length() > 0) {
            getSupportActionBar().setTitle(title);
        }
        mPostEditText.setText(info.optString("text"));

        // ShareReceiveDataFragment stores the Uri object itself; its string form parses back.
        Object imageUri = info.opt("imageUri");
        // The preview is shown only when the Uri decodes to an image, and it is scaled to half the
        // screen width (a 1080 px wide screen gives 540). Otherwise the image view keeps its
        // layout visibility.
        if (imageUri != null && mImageUploader.loadImageFromUri(Uri.parse(imageUri.toString()), this) != null) {
            mImageView.setImageBitmap(mImageUploader.getScaledBitmapForWidth(getResources().getDisplayMetrics().widthPixels / 2));
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public void actionPostShare(View view) {
        long now = SystemClock.elapsedRealtime();
        // Example: an accepted tap at 10,000 ms followed by one at 12,500 ms gives a difference of
        // 2,500, which is under 3000, so the second tap is dropped.
        if (now - mLastClickTime < 3000) {
            Log.e("SDA", "Double tap");
            return;
        }
        mLastClickTime = now;

        Bundle postParams = new Bundle();
        String postText = mPostEditText.getText().toString().trim();

        // A null string means no image was loaded. A photo can be posted with empty text, but a
        // text-only post needs at least one non-space character after trim.
        String imageStr = mImageUploader.getImageAsBase64String();
        mPhotoAttached = (imageStr != null);
        if (mPhotoAttached) {
            postParams.putString("image", imageStr);
        } else if (postText.length() < 1) {
            OyeUtils.showInfoLong("Too short to post");
            return;
        }

        OyeUtils.hideKeyBoard(this);

        AppData.PostInfo postInfo = AppData.PostInfo.getPostInfo();

        postParams.putString("timeTag", String.valueOf(mScreenTimeTag));
        postParams.putString("StatusStreamForm[circleNames]", "");
        postParams.putString("StatusStreamForm[contextId]", OyeSharedData.read("share-sgid"));
        postParams.putString("StatusStreamForm[context]", postInfo.context);
        postParams.putString("StatusStreamForm[status]", postText);
        postParams.putString("StatusStreamForm[verb]", postInfo.verb);
        postParams.putString("StatusStreamForm[message][title]", "");
        postParams.putString("StatusStreamForm[message][link]", "");
        postParams.putString("StatusStreamForm[message][image]", "");
        postParams.putString("StatusStreamForm[message][description]", "");
        postParams.putString("StatusStreamForm[photos]", "");
        postParams.putString("circle", "");
        postParams.putString("StatusStreamForm[superTo]", "all");
        postParams.putString("StatusStreamForm[superState]", "all");

        // Photo posts use the handler's photo-upload setting, and text posts get the extended
        // timeout instead.
        if (mPhotoAttached) {
            mCmdHandler.setForPhotoUpload();
        } else {
            mCmdHandler.setExtendedTimeOut(true);
        }
        mCmdHandler.setDefaultMessage("Update could not be posted");
        mCmdHandler.showProgress("Posting update..");
        mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_POSTSTATUS_SHARE, null, postParams, this);
        // Restarting the guard after the request goes out means taps during the next 3 s are
        // ignored too.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void cmdResponse(JSONObject response, String result, int page) {
        // Only "1" counts as success. Any other result leaves the screen open with its text and
        // photo, so the user can tap Post again.
        if (result.equals("1")) {
            MemberPostsController.onNewPost(true, mPhotoAttached);
            AppData.setDataChanged(true);
            // With the share consumed, a group picker left below this screen closes itself on its
            // next reload (ShareReceiveDataFragment.loadData).
            AppData.setShareDataInfo(null);
            OyeUtils.showInfo("Update posted");
            finish();
        }
    }

    @Override
    public void cmdResponseError(Integer errorType, int page) {
        // Errors are only logged; the screen stays open with the user's input intact.
        Log.e("SDA", "cmdResponseError: " + errorType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered as the running context only while in the foreground; onPause clears it again.
        AppData.setRunningActivityContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCmdHandler.onPause();
        AppData.setRunningActivityContext(null);
    }

    @Override
    protected void onDestroy() {
        Log.v("SDA: ", "onDestroy");
        OyeUtils.unbindReferences(this, R.layout.activity_share_data);
        mImageUploader.onDestroy();
        mCmdHandler.onDestroy();
        mCmdHandler = null;
        super.onDestroy();
    }
}
