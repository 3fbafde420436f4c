/*
 * Edits the text of an existing status. The status is whichever id is currently stored under
 * USER_DATA_STATUS_ID in OyeSharedData; its record is fetched from StatusesController, and its
 * "post" text prefills the field. Sending posts the id and the new text through OyeCmdHandler, and
 * a successful reply may also carry gallery data, which is handed to GalleryController before the
 * screen closes. Leaving with text that differs from the loaded original asks before discarding.
 * Unlike the comment screen, no draft is kept.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.renvorio.controllers.GalleryController;
import com.renvorio.controllers.StatusesController;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PostStatusEditActivity extends OyeActionBarActivity implements OyeCmdResponseHandler {

    /**
     * Both fields are filled from the loaded record in onCreate and stay null if loading threw.
     */
    String mStatusId = null;
    String mOrigStatus = null;

    EditText mPostEditText;
    OyeCmdHandler mCmdHandler;

    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_status_edit);

        setToolbar();
        setNavigationIcon(false);

        mCmdHandler = new OyeCmdHandler(this);
        mPostEditText = (EditText) findViewById(R.id.id_editPost);
        OyeUtils.showKeyBoard(this, mPostEditText, 500);
        OyeUtils.setEditTextScrollInScrollView(mPostEditText, R.id.id_editPost);

        try {
            // The id is read from shared preferences, so it must already be stored there when this
            // screen starts. The request later uses the record's own "id".
            String currStatusId = OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID);
            JSONObject statusInfo = StatusesController.getRecordAsJSONObject(currStatusId);
            // getJSONObject throws JSONException when "message" is missing, which skips the rest
            // of this block. optString yields "" for a missing "post".
            mOrigStatus = statusInfo.getJSONObject("message").optString("post");
            mPostEditText.setText(mOrigStatus);
            mStatusId = statusInfo.optString("id");
        } catch (JSONException e){
            // After a failure mOrigStatus is null, and equals(null) is false, so every exit goes
            // through the discard dialog.
            Log.e("PSEA","onCreate",e);
        }
    }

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
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_post_edit, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleMovingAwayFromScreen();
        } else if (id == R.id.menu_send_icon) {
            actionUpdatePost(null);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void actionUpdatePost(View view) {
        // Ignore taps that come within 3 seconds of the previous one
        long currTime = SystemClock.elapsedRealtime();
        // Same 3-second guard as the comment screen: a tap 2 000 ms after the last accepted one is
        // ignored. A too-short text also restarts the window, because the time is recorded before
        // the length check.
        if (currTime - mLastClickTime < 3000){
            Log.e("PSEA","Double tap");
            return ;
        }
        mLastClickTime = currTime;

        Bundle params = new Bundle();

        String editedStatus  = mPostEditText.getText().toString().trim();
        // At least two characters are required after trimming. For example, "a " becomes "a" and
        // is refused.
        if ((editedStatus == null) || (editedStatus.length() < 2)) {
            OyeUtils.showInfo("Too short to post");
            return;
        }
        OyeUtils.hideKeyBoard(this);

        String linkUrl = null;
        params.putString("id", mStatusId);
        params.putString("status", editedStatus);
        // Requests the longer time-out and the progress display before sending. The reply reaches
        // cmdResponse because this activity is passed as the handler.
        mCmdHandler.setExtendedTimeOut(true);
        mCmdHandler.setDefaultMessage("Update could not be posted");
        mCmdHandler.showProgress(true);
        mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_POSTSTATUS_EDIT, linkUrl, params, this);
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void cmdResponse(JSONObject resultObject,
                            String status,
                            int page)
    {
        if (status.equals("1")) {
            // When the reply carries "gallery", GalleryController is updated from the whole reply
            // first, and the key is then removed from resultObject. Apart from that, only the
            // message shown differs.
            if (resultObject.has("gallery")) {
                GalleryController.sUpdateGalleryFromResponse(resultObject);
                resultObject.remove("gallery");
                OyeUtils.showInfo("Details updated");
            } else {
                OyeUtils.showInfo("Post updated");
            }
            // Data is flagged as changed on every success, unlike the comment screen, which uses
            // its "report" extra.
            AppData.setDataChanged(true);
            finish();
        }
    }

    @Override
    public void cmdResponseError(Integer errorType,
                                 int page) {
    }

    @Override public void onBackPressed() {
        handleMovingAwayFromScreen();
    }

    private void handleMovingAwayFromScreen() {
        String editedStatus = mPostEditText.getText().toString().trim();

        // The trimmed text is compared with the loaded original. Retyping exactly the original
        // closes without asking, while any other text, including an empty field, prompts.
        if (editedStatus.equals(mOrigStatus)) {
            finish();
        } else {
            showDiscardAlert();
        }
    }

    private void showDiscardAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Discard closes the screen without saving anything, and Cancel only closes the dialog.
        // setCancelable(false) stops the back key from dismissing it.
        builder.setMessage("Are you sure you want to discard changes?")
                .setCancelable(false)
                .setPositiveButton("Discard",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

	@Override
	protected void onPause() {
        super.onPause();
        Log.v("PSEA: ","onPause");
	}

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("PSEA: ","onStop");
    }

    @Override
    protected void onDestroy() {
        OyeUtils.unbindReferences(this, R.layout.activity_post_status_edit);
        Log.v("PSEA: ","onDestroy");
        super.onDestroy();
    }
}
