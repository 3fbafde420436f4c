/*
 * Lets the user write a comment on one status, given by the "id" intent extra, and send it to the
 * server through OyeCmdHandler, which reports back to cmdResponse. Text that is typed but not sent
 * is kept as a draft through UserDynamicData: onPause saves it and onStart restores it, keyed by
 * the status id. Leaving with text present asks for confirmation. A successful post and a
 * confirmed discard both empty the field before finish(), so the onPause save that follows stores
 * nothing.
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

import com.renvorio.controllers.StatusesController;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import org.json.JSONObject;

public class PostCommentActivity extends OyeActionBarActivity implements OyeCmdResponseHandler {

    private String mStatusId;
    /**
     * Passed to AppData.setDataChanged after a successful post. It comes from the optional
     * "report" extra and is false when that extra is absent.
     */
    private boolean mReportOnDataChange;

    EditText mPostEditText;
    OyeCmdHandler mCmdHandler;

    private long mLastClickTime = 0;
    /**
     * Seconds since the epoch, taken once in onCreate. Every post from this screen instance sends
     * the same value as "timeTag".
     */
    private long mScreenTimeTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        Log.v("PCA","onCreate");
        mPostEditText = (EditText) findViewById(R.id.comment_editText);
        OyeUtils.setEditTextScrollInScrollView(mPostEditText,R.id.comment_editText);
        setToolbar();
        setNavigationIcon(false);
        OyeUtils.showKeyBoard(this, mPostEditText, 500);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        mCmdHandler = new OyeCmdHandler(this);
        mScreenTimeTag = System.currentTimeMillis() / 1000;
        getExtras();
    }

    private void getExtras() {
        // Reset first so that a missing bundle and a missing "id" both lead to the "Bad Post"
        // path.
        mStatusId = null;
        // Checking for bundled data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mStatusId = extras.getString("id");
            mReportOnDataChange = extras.getBoolean("report",false);
        }
        if (mStatusId == null) {
            OyeUtils.showInfoLong("Bad Post");
            finish();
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
		menuInflater.inflate(R.menu.menu_send, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleMovingAwayFromScreen();
        } else if (id == R.id.menu_send_icon) {
            actionPostComment(null);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void actionPostComment(View view) {
        // Ignore taps that come within 3 seconds of the previous one
        long currTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is not affected by wall-clock changes. Example: after an accepted tap at
        // 10 000 ms, a tap at 12 500 ms is dropped (2 500 < 3 000) while one at 13 100 ms goes
        // through. The window restarts even when the comment then turns out empty.
        if (currTime - mLastClickTime < 3000){
            Log.e("PSA","Double tap");
            return;
        }
        mLastClickTime = currTime;

        OyeUtils.hideKeyBoard(this);
        Bundle params;
        String linkUrl = null;
        String comment = mPostEditText.getText().toString().trim();
        // The text is trimmed first, so a comment made only of spaces sends nothing.
        if ((comment == null) || (comment.length() < 1)) return;
        params = new Bundle();
        params.putString("timeTag",String.valueOf(mScreenTimeTag));
        params.putString("id",mStatusId);
        params.putString("node", "statusStream");
        params.putString("comment",comment);
        mCmdHandler.setDefaultMessage("Comment could not be posted");
        mCmdHandler.showProgress("Posting comment..");
        // The reply is delivered to this activity's cmdResponse or cmdResponseError.
        mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_POSTCOMMENT, linkUrl, params, this);
        // Restarts the 3-second window from the moment the request was handed off rather than from
        // the tap.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void cmdResponse(JSONObject resultObject,
                            String status,
                            int page)
    {
        // Only status "1" is acted on. Any other status leaves the screen and its text as they
        // are.
        if (status.equals("1")) {
            OyeUtils.showInfo("Comment posted");
            AppData.setDataChanged(mReportOnDataChange);
            StatusesController.onCommentAdded(mStatusId);
            // Emptying the field before finish() stops the onPause draft save from storing the
            // comment that was just posted.
            mPostEditText.setText("");
            finish();
        }
    }

    @Override
    public void cmdResponseError(Integer errorType,
                                 int page) {
    }

    @Override
    public void onBackPressed() {
        handleMovingAwayFromScreen();
    }

    private void handleMovingAwayFromScreen() {
        String newComment = mPostEditText.getText().toString().trim();
        // Text made only of whitespace counts as empty, so the screen closes without asking.
        if ((newComment == null) || (newComment.length() <= 0)) {
            finish();
        } else {
            showDiscardAlert();
        }
    }

    private void showDiscardAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With setCancelable(false) the back key can't dismiss the dialog, so the user must pick a
        // button. Cancel only closes the dialog and keeps the text.
        builder.setMessage("Are you sure you want to discard this comment?")
                .setCancelable(false)
                .setPositiveButton("Discard",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cleared so that onPause saves no draft for a discarded comment.
                        mPostEditText.setText("");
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

    private void saveCommentText() {
        String newComment = mPostEditText.getText().toString().trim();
        // Text shorter than two characters after trimming is not pushed at all, so whatever
        // UserDynamicData already holds for this status is left unchanged.
        if ((newComment == null) || (newComment.length() < 2)) return;
        UserDynamicData.pushInputText("comment",
                                      mStatusId,
                                      newComment);
    }

    private void loadCommentText() {
        String lastComment =
                UserDynamicData.pullInputText("comment",mStatusId);
        if ((lastComment == null) || (lastComment.length() <= 0)) return;
        mPostEditText.setText(lastComment);
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Registers this activity as the current one in AppData; onPause clears it again.
        AppData.setRunningActivityContext(this);
	}

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so a stored draft for this status fills the
        // field on first show as well as when the screen returns to the foreground.
        if (mPostEditText != null) loadCommentText();
    }

	@Override
	protected void onPause() {
        super.onPause();
        saveCommentText();
        mCmdHandler.onPause();
        AppData.setRunningActivityContext(null);
	}

    @Override
    protected void onStop() {
        super.onStop();
        mCmdHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v("PCA: ", "onDestroy");
        OyeUtils.unbindReferences(this, R.layout.activity_post_comment);
        mCmdHandler.onDestroy();
        mCmdHandler = null;
        super.onDestroy();
    }
}
