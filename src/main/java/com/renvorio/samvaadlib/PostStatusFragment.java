/*
 * Screen for composing a status post: the user types text, may attach a photo through
 * mImageUploader, picks a state and a member type from two spinners, and sends. actionPostStatus
 * packs the text, a base64 image and both selections into a form Bundle and hands it to
 * mCmdHandler with this fragment as the callback. cmdResponse closes the host activity on success.
 * Unsent text is saved as a draft in onPause and put back in onStart, keyed by the active SGID.
 * Leaving with text or an image pending goes through a discard confirmation first.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.renvorio.controllers.MemberPostsController;
import com.renvorio.controllers.StatusesController;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.OyeFragmentList;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the item-selected listener for both spinners, so the callbacks below tell them apart by
 * view id.
 */
public class PostStatusFragment extends OyeFragmentList implements
        AdapterView.OnItemSelectedListener {

    /**
     * State name as shown in the state spinner, or "all" when nothing is selected; turned into
     * superState when posting.
     */
    private String mZone;
    /**
     * Member type label from the second spinner; converted by AppData.getCodeForMemberRank into
     * superTo when posting.
     */
    private String mMemberType;
    private EditText mPostEditText;
    private ImageView mImageView;
    private LinearLayout mImageLL;

    /**
     * Whether the last send attempt carried an image; reset and worked out again on every attempt,
     * and read by cmdResponse to report the new post.
     */
    private boolean mPhotoAttached;

    /**
     * elapsedRealtime of the last accepted send tap, used to drop repeats that come within 3000
     * ms.
     */
    private long mLastClickTime = 0;
    /**
     * Seconds since the epoch, taken once in onCreate and sent as timeTag with every post attempt
     * from this fragment instance, so repeated attempts share one value.
     */
    private long mScreenTimeTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("PSF", "onCreate");
        // Needed so that onCreateOptionsMenu is called and the send icon appears.
        setHasOptionsMenu(true);

        mScreenTimeTag = System.currentTimeMillis() / 1000;
        mPhotoAttached = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.v("PSF: ", "onCreateView");

        View v = inflater.inflate(R.layout.activity_post_status, container, false);

        mPostEditText = (EditText) v.findViewById(R.id.post_edittext);
        OyeUtils.setEditTextScrollInScrollView(mPostEditText, R.id.post_edittext);

        mImageView = (ImageView) v.findViewById(R.id.id_image);
        mImageLL = (LinearLayout) v.findViewById(R.id.id_image_ll);
        initSpinner(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fills the state and member-type spinners from AppData lists. A Spinner reports its initial
     * position through onItemSelected once it is laid out, and that is what first sets mZone and
     * mMemberType before the user picks anything.
     */
    private void initSpinner(View v){
        //Initialize state Spinner.
        Spinner zoneSpinner = (Spinner) v.findViewById(R.id.post_spinner_states);
        zoneSpinner.setOnItemSelectedListener(this);

        List<String> categories = AppData.getNewStateList();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        zoneSpinner.setAdapter(dataAdapter);

        //Initialize membertype spinner.
        Spinner memberSpinner = (Spinner) v.findViewById(R.id.post_spinner_membertype);
        memberSpinner.setOnItemSelectedListener(this);

        categories = AppData.getNewMemberTypeList();
        dataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        memberSpinner.setAdapter(dataAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clearing first keeps items added by the host activity or by an earlier call from showing
        // next to this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_post_status, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled ids return true; any other item is passed to the superclass.
        boolean retVal = true;

        int itemId = item.getItemId();

        // The Up arrow goes through the same discard check as the back key.
        if (itemId == android.R.id.home) {
            handleMovingAwayFromScreen();
        }
        else if (itemId == R.id.menu_send_icon) {
            // No view is needed, because actionPostStatus never reads its argument.
            actionPostStatus(null);
        }
        else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Rotates the attached bitmap and redraws the preview from a newly scaled copy; does nothing
     * when there is no uploader.
     */
    public void actionRotateImage(View v){
        if (mImageUploader != null){
            mImageUploader.RotateImage();
            mImageView.setImageBitmap(mImageUploader.getScaledBitmapForWidth(100));
            mImageView.invalidate();
        }
    }

    /**
     * Clears the uploader's bitmap and hides the preview row; the uploader object itself stays in
     * place.
     */
    public void actionRemoveImage(View v){
        if (mImageUploader != null){
            mImageUploader.clearImageBitmap();

            mImageLL.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the input, builds the form and sends it. The text is trimmed, and empty text is
     * allowed only when an image is attached. The request goes out with command code 5 and this
     * fragment as the callback.
     */
    public void actionPostStatus(View v) {
        long now = SystemClock.elapsedRealtime();

        // Ignore repeated taps within 3 seconds.
        if ((now - mLastClickTime) < 3000) {
            Log.e("PSA", "Double tap");
        }
        else {
            // Stamped before the checks below, so a tap rejected as too short also blocks new taps
            // for 3 seconds.
            mLastClickTime = now;

            Bundle postParams = new Bundle();

            String postText = mPostEditText.getText().toString().trim();
            if (postText == null) {
                postText = "";
            }

            mPhotoAttached = false;
            // The image goes into the same Bundle as the form fields, as a base64 string under
            // "image".
            if (mImageUploader != null) {
                String imageStr = mImageUploader.getImageAsBase64String();

                if (imageStr != null) {
                    postParams.putString("image", imageStr);
                    mPhotoAttached = true;
                }
            }

            // With no image, an empty trimmed text shows a toast and stops before any request is
            // made.
            if (mPhotoAttached == false) {
                if ((postText == null) || (postText.equals(""))) {
                    Toast.makeText(mActivity, "Too short to post", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            OyeUtils.hideKeyBoard(mActivity);

            // Context, contextId and verb come from the shared AppData.PostInfo, not from this
            // screen.
            AppData.PostInfo postInfo = AppData.PostInfo.getPostInfo();

            postParams.putString("timeTag", String.valueOf(mScreenTimeTag));
            // Form fields this screen does not fill are sent as empty strings, so every key is
            // present.
            postParams.putString("StatusStreamForm[circleNames]", "");
            postParams.putString("StatusStreamForm[contextId]", postInfo.contextId);
            postParams.putString("StatusStreamForm[context]", postInfo.context);
            postParams.putString("StatusStreamForm[status]", postText);
            postParams.putString("StatusStreamForm[verb]", postInfo.verb);
            postParams.putString("StatusStreamForm[message][title]", "");
            postParams.putString("StatusStreamForm[message][link]", "");
            postParams.putString("StatusStreamForm[message][image]", "");
            postParams.putString("StatusStreamForm[message][description]", "");
            postParams.putString("StatusStreamForm[photos]", "");

            postParams.putString("circle", "");
            postParams.putString("StatusStreamForm[superTo]",
                    AppData.getCodeForMemberRank(mMemberType));

            // The spinner's "All States" entry and the onNothingSelected value "all" both end up
            // as superState "all"; any other state name is sent as shown.
            if(mZone.equals("All States")) {
                postParams.putString("StatusStreamForm[superState]", "all");
            }
            else {
                postParams.putString("StatusStreamForm[superState]", mZone);
            }

            String apiPath = null;
            // Photo posts and text-only posts set up the handler differently, before the shared
            // error message and progress text are set.
            if(mPhotoAttached == true){
                mCmdHandler.setForPhotoUpload();
            }
            else{
                mCmdHandler.setExtendedTimeOut(true);
            }

            mCmdHandler.setDefaultMessage("Update could not be posted");
            mCmdHandler.showProgress("Posting update..");

            // The reply arrives in cmdResponse or cmdResponseError.
            mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_POSTSTATUS, apiPath, postParams, this);

            // Stamped again after the request is queued, so the 3-second window starts from when
            // the request went out.
            mLastClickTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Only status "1" counts as success: it reports the post, clears the text, flags AppData as
     * changed and closes the screen; other statuses do nothing here. Because the text is cleared
     * first, savePostText, run from onPause, finds fewer than two characters and pushes nothing.
     */
    public void cmdResponse(JSONObject response, String responseStatus, int page){
        if (responseStatus.equals("1")) {
            MemberPostsController.onNewPost(false, mPhotoAttached);
            mPostEditText.setText("");
            AppData.setDataChanged(true);

            mActivity.finish();
        }
    }

    public void cmdResponseError(Integer errorCode, int page){
        super.cmdResponseError(errorCode, page);
    }

    /**
     * Stores the label of the chosen row in mZone or mMemberType, depending on which spinner
     * fired.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.post_spinner_states) {
            mZone = parent.getItemAtPosition(pos).toString();
        }
        else if (spinner.getId() == R.id.post_spinner_membertype) {
            mMemberType = parent.getItemAtPosition(pos).toString();
        }
    }

    /**
     * Falls back to "all" for whichever spinner lost its selection.
     */
    public void onNothingSelected(AdapterView<?> parent) {
        Spinner spinner = (Spinner) parent;

        if (spinner.getId() == R.id.post_spinner_states) {
            mZone = "all";
        }
        else if (spinner.getId() == R.id.post_spinner_membertype) {
            mMemberType = "all";
        }
    }

    /**
     * Request code 100 with RESULT_OK shows a scaled preview of the bitmap the uploader now holds
     * and reveals the preview row. Other codes, or a missing bitmap, change nothing except for a
     * log line.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case OyeConstants.PICK_IMAGE_FROM_GALLERY:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if ((mImageUploader == null) || (!mImageUploader.isBitmapAvailable())){
                        Log.v("PSA", "onActivityResult - bitmap is NULL");
                    }
                    else {
                        if (mImageView != null){
                            mImageView.setImageBitmap(mImageUploader.getScaledBitmapForWidth(100));
                            mImageLL.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Always returns true, after starting the same discard check the Up arrow uses.
     */
    public boolean onBackPressed(){
        handleMovingAwayFromScreen();

        return true;
    }

    /**
     * Finishes at once only when the trimmed text is empty and no bitmap is held; otherwise it
     * asks first.
     */
    private void handleMovingAwayFromScreen(){
        String prevInputStr = mPostEditText.getText().toString().trim();

        if ((prevInputStr != null) && (prevInputStr.length() > 0)){
            //Show confirm dialog.
            showDiscardAlert();
        }
        else if ((mImageUploader != null) && (mImageUploader.isBitmapAvailable()) ) {
            //Show confirm dialog.
            showDiscardAlert();
        }
        else {
            mActivity.finish();
        }
    }

    /**
     * The dialog is not cancelable, so the user has to pick a button. Discard clears the text
     * before finishing, so the draft save in onPause stores nothing; Cancel only closes the dialog
     * and leaves the post as it is.
     */
    private void showDiscardAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("Are you sure you want to discard this post?")
                .setCancelable(false)
                .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mPostEditText.setText("");
                        mActivity.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores the trimmed text as the "update" draft for the active SGID. Skips when there is no
     * SGID or when the text is under two characters: "a" is not saved, but "ab" is.
     */
    private void savePostText(){
        String sgId = UserData.getActiveSGID();

        if ((sgId == null) || (sgId.length() < 1)){
            return;
        }

        String postText = mPostEditText.getText().toString().trim();

        if ((postText == null) || (postText.length() < 2)){
            return;
        }

        UserDynamicData.pushInputText("update", sgId, postText);
    }

    /**
     * Puts back the "update" draft for the active SGID. It runs from onStart, after onCreateView
     * has created mPostEditText. Nothing changes when there is no SGID or no saved text.
     */
    private void loadPostText(){
        if (mPostEditText == null){
            return;
        }

        String sgId = UserData.getActiveSGID();

        if ((sgId == null) || (sgId.length() < 1)){
            return;
        }

        String savedPostStr = UserDynamicData.pullInputText("update", sgId);

        if ((savedPostStr == null) || (savedPostStr.length() < 1)){
            return;
        }

        mPostEditText.setText(savedPostStr);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Restore any saved post text.
        loadPostText();
    }

    @Override
    public void onResume() {
        Log.v("PSF: "+getFragmentId(), "onResume");

        // runOnUiThread runs the block at once when called on the UI thread, as lifecycle
        // callbacks are, so the list refresh happens before super.onResume.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For positions from 2 up to the end of the list, replaces the entry at
                // mSelectedPosition with a fresh copy fetched by its id. When the lookup returns
                // null, the entry stays removed and mSelectedPosition keeps its value.
                if ((mSelectedPosition >= 2) && (mSelectedPosition < mDataList.size())){
                    Statuses status = (Statuses) mDataList.get(mSelectedPosition);
                    status = StatusesController.getRecord(status.getId());

                    mDataList.remove(mSelectedPosition);
                    if (status != null){
                        mDataList.add(mSelectedPosition, status);
                        mSelectedPosition = -1;

                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Save the post text.
        savePostText();

        Log.v("PSA: ", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.v("PSA: ", "onStop");
    }

    @Override
    public void onDestroy() {
        // Releases the view references and the list adapter before the superclass teardown runs.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_post_status);
        Log.v("PSA: ", "onDestroy");

        if (mRecyclerAdapter != null){
            mRecyclerAdapter.onDestroy();
            mRecyclerAdapter = null;
        }
        mRecyclerView = null;

        super.onDestroy();
    }
}
