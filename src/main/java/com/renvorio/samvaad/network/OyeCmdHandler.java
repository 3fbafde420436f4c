/*
 * Turns numbered server commands into REST-style URLs, sends them as JSON GET or POST requests on
 * the app's shared Volley queue, and passes each reply or failure back to an
 * OyeCmdResponseHandler. serverUrlBase looks up the command's path in cmdForType and appends
 * segments from the user's token, the active group, the fragment filter and the pagination fields.
 * getJSONObject and getJSONObjectPOST count the call, may show a progress dialog, pick a retry
 * policy and tag and enqueue the request. parseJSONResponse or cmdErrorResponse then uncounts it,
 * hides the dialog, shows a toast and calls the listener. Flags such as showProgress, the page and
 * the timeout choice are read when a request is sent, so they must be set before the send.
 */
package com.renvorio.samvaad.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaadlib.OyeConstants;
import com.renvorio.samvaadlib.OyePostRequest;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one screen: it holds that screen's progress dialog, pagination and
 * error-display settings, and these apply to every request it sends.
 */
public class OyeCmdHandler {
  final public String TAG = getClass().getSimpleName();

  //the sequence below corresponds to the sequence in url below
  public static final int CMD_SG_LOGIN = 0;
  public static final int CMD_SG_UPDATES = 1;
  public static final int CMD_SG_MEMBERS = 2;
  public static final int CMD_SG_LIKE = 3;
  public static final int CMD_SG_POSTCOMMENT = 4;
  public static final int CMD_SG_POSTSTATUS = 5;
  public static final int CMD_SG_POSTSTATUS_SHARE = 6;
  public static final int CMD_SG_STATUS = 7;
  public static final int CMD_SG_MEMBER = 8;
  public static final int CMD_SG_NEW_UPDATES = 9;
  public static final int CMD_SG_GROUPS = 10;
  public static final int CMD_SG_GROUP = 11;
  public static final int CMD_SG_JOIN = 12;
  public static final int CMD_SG_REJOIN = 13;
  public static final int CMD_SG_MESSAGES = 14;
  public static final int CMD_SG_NEWMESSAGE = 15;
  public static final int CMD_SG_ZONES_DATA = 16;
  public static final int CMD_SG_SIGNUP = 17;
  public static final int CMD_MY_PROFILE = 18;
  public static final int CMD_SG_LOGOUT = 19;
  public static final int CMD_SG_MEMBER_STATUS = 20;
  public static final int CMD_SG_MEMBERS_APPROVE = 21;
  public static final int CMD_SG_DELETE = 22;
  public static final int CMD_SG_NOTIFICATIONS = 23;
  public static final int CMD_SG_POSTSTATUS_EDIT = 24;
  public static final int CMD_SG_STATUS_LIKES = 25;
  public static final int CMD_SG_NOTIFICATIONS_COUNT = 26;
  public static final int CMD_SS_ENTITY_INFO = 27;
  public static final int CMD_RESET_PASSWORD = 28;
  public static final int CMD_CONFIRM_ACCESS_CODE = 29;
  public static final int CMD_OYE = 30;

  /**
   * Indexed directly by the CMD_ constants, so element i must be the path for the constant whose
   * value is i; adding a command means appending both at the same position. An id outside 0..30
   * throws ArrayIndexOutOfBoundsException in serverUrlBase. The two post-status commands share one
   * path and differ only in which id serverUrlBase appends.
   */
  public static final String[] cmdForType =
      new String[]{"/om/auth/m/sgu",              // CMD_SG_LOGIN
                   "/om/s_wall/m/sgu",            // CMD_SG_UPDATES
                   "/om/s_members/m/sgu",         // CMD_SG_MEMBERS
                   "/om/s_like/m/sgu",            // CMD_SG_LIKE
                   "/om/s_comment/m/sgu",         // CMD_SG_POSTCOMMENT
                   "/graphObject/post/m/sgu",     // CMD_SG_POSTSTATUS
                   "/graphObject/post/m/sgu",     // CMD_SG_POSTSTATUS_SHARE
                   "/om/s_status/m/sgu",          // CMD_SG_STATUS
                   "/om/s_member/m/sgu",          // CMD_SG_MEMBER
                   "/om/s_wallLatest/m/sgu",      // CMD_SG_NEW_UPDATES
                   "/om/s_groups/m/sgu",          // CMD_SG_GROUPS
                   "/om/s_group/m/sgu",           // CMD_SG_GROUP
                   "/om/s_join/m/sgu",            // CMD_SG_JOIN
                   "/om/s_rejoin/m/sgu",          // CMD_SG_REJOIN
                   "/om/s_messages/m/sgu",        // CMD_SG_MESSAGES
                   "/om/s_newMessage/m/sgu",      // CMD_SG_NEWMESSAGE
                   "/om/s_vdata/m/sgu",           // CMD_SG_ZONES_DATA
                   "/om/s_signup",                // CMD_SG_SIGNUP
                   "/om/profile",                 // CMD_MY_PROFILE
                   "/om/logout",                  // CMD_SG_LOGOUT
                   "/om/s_memberStatus/m/sgu",    // CMD_SG_MEMBER_STATUS
                   "/om/s_membersApprove/m/sgu",  // CMD_SG_MEMBERS_APPROVE
                   "/om/delete/m/sgu",            // CMD_SG_DELETE
                   "/om/s_notifications/m/sgu",   // CMD_SG_NOTIFICATIONS
                   "/om/s_statusEdit/m/sgu",      // CMD_SG_POSTSTATUS_EDIT
                   "/om/s_statusLikes/m/sgu",     // CMD_SG_STATUS_LIKES
                   "/om/s_notificationsCount/m/sgu",  // CMD_SG_NOTIFICATIONS_COUNT
                   "/om/s_entityInfo/m/sgu",      // CMD_SS_ENTITY_INFO
                   "/om/resetPassword/m/sgu",           // CMD_RESET_PASSWORD
                   "/om/accessCode/m/sgu",           // CMD_CONFIRM_ACCESS_CODE
                   "/om/oye/m/sgu"                // CMD_OYE
      };    // end-cmd-for-type

  public static final String CMD_TYPE_PROFILE_INFO = "updateProfile";
  public static final String CMD_TYPE_PROFILE_PASSWORD = "updatePassword";
  public static final String CMD_TYPE_PROFILE_PHOTO = "updatePhoto";

  /**
   * Timeouts in milliseconds given to Volley's DefaultRetryPolicy. Photo uploads get no retry, the
   * others one retry. The backoff multiplier is 1, so the retry's timeout doubles: a default
   * request can wait 5000 + 10000 ms before its error arrives.
   */
  public static final int DEFAULT_TIMEOUT_MS = 5000;
  public static final int EXTENDED_TIMEOUT_MS = 40000;
  public static final int TIMEOUT_FOR_PHOTO_UPLOAD_MS = 60000;

  /**
   * Reloaded from UserData on every URL build, so a token or group chosen after construction is
   * picked up.
   */
  protected String mToken;
  protected String mActiveSGID;
  /**
   * Zero-based page index. The server offset is limit times page: page 2 with limit 7 gives offset
   * 14.
   */
  protected int mPaginationPage;
  protected int mPaginationLimit;

  /**
   * Used for the progress dialog and the network class. The dialog's back-key handler casts it to
   * Activity.
   */
  protected Context mContext;

  private static final String OYE_SERVER_IP = "http://chat-server.example";
  /**
   * Static and shared by all instances and the static image loaders; serverURL() overwrites it
   * from preferences.
   */
  public static String mServer = "http://chat-server.example";
  public static String mPhotoUrlPath = "/cdn/show/id/";

  /**
   * Text for the next progress dialog; the flag below is cleared by _hideDialog after each
   * response.
   */
  protected String mProgress;
  protected boolean showProgress;
  protected ProgressDialog mDialog;
  /**
   * Key passed to AppData to get the rank and state codes that filter update, member and members
   * URLs.
   */
  protected String mFragmentFilter;
  protected RequestQueue mAppRequestQueue;
  protected String mDefaultMessage;

  private boolean mExtendedTimeOut;
  /**
   * Number of requests sent and not yet answered. Both callbacks decrement it only while it is
   * positive, so it never drops below zero.
   */
  private int mCallsInProgress;
  private boolean mIsPhotoUpload;

  /**
   * Tag of the most recently sent command id. Before any send it is CMD_OYE's tag.
   * cancelAllRequests and onDestroy cancel only requests carrying this tag.
   */
  protected String mCmdReqTag;

  protected boolean mAddBrandGroupId;
  /**
   * When true, showToast shows nothing. The listener is still called on both success and error.
   */
  protected boolean mIgnoreError;

  /**
   * Cached once in init. It is appended as /acv/ only when positive.
   */
  protected int mACV;

  /**
   * constructor
   * @param context
   */
  public OyeCmdHandler(Context context) {
    // init does not set the progress text, so it is set here first.
    mProgress = "Loading data...";

    init(context);
  }

  /**
   * True while any request sent by this instance still waits for a response or error.
   */
  public boolean callInProgress(){
    return (mCallsInProgress > 0);
  }
  /**
   * Resets all per-request state to defaults and rebinds to the given context. The progress text
   * and any open dialog are left as they are.
   */
  public void init(Context context){
    mCmdReqTag = OyeConstants.getCmdReqTag(OyeCmdHandler.CMD_OYE);
    mContext = context;
    mFragmentFilter = "browse";
    showProgress = false;  // show dialog explicitly
    mCallsInProgress = 0;  // no commands have been sent
    mPaginationPage = 0;
    // Page size sent as /limit/ in every paginated URL.
    mPaginationLimit = 7; // default 7
    mExtendedTimeOut = false;
    mIsPhotoUpload = false;
    mDefaultMessage = "Request could not be processed";
    // The queue is shared app-wide. Requests are told apart only by their tag.
    mAppRequestQueue = AppData.getAppCmdRequestQueue();
    mProgressDialogCancelable = true;
    mProgressDialogFinishActivity = true;
    mAddBrandGroupId = false;
    mIgnoreError = false;
    // get and cache app code version
    mACV = OyeUtils.getAppCodeVersion();
  }

  public void addBrandGroupId(boolean bgid){
    mAddBrandGroupId = bgid;
  }

  public void setIgnoreError(boolean flag){
    mIgnoreError = flag;
  }

  public void setDefaultMessage(String mesg){
    mDefaultMessage = mesg;
  }

  public void setExtendedTimeOut(boolean extended){
    mExtendedTimeOut = extended;
  }

  public void setForPhotoUpload(){
    mIsPhotoUpload = true;
  }

  /**
   * Going back to page 0 also re-enables the GET progress dialog and the "info" toast, since both
   * are gated on page 0.
   */
  public void resetPagination(){
    mPaginationPage = 0;
  }

  public int getPagination(){
    return mPaginationPage;
  }

  public void setPage(int pg){
    mPaginationPage = pg;
  }
  /**
   * The URL is built from the current page at send time, so advance the page before requesting the
   * next one.
   */
  public void setNextPage(){
    mPaginationPage++;
  }

  public void resetToken(){
    mToken= UserData.getToken();
  }

  /**
   * Relative paths get mServer in front: "/cdn/show/id/5" becomes mServer + "/cdn/show/id/5".
   * Anything starting with "http", including "https", is passed through as is. A null url throws
   * NullPointerException.
   */
  private static String getImageURL(String url) {
    String theUrl=url;
    if (!url.startsWith("http",0)) {
      theUrl=mServer+url;
    }
    return theUrl;
  }

  public void setFragmentFilter(String fl){
    mFragmentFilter = fl;
  }

  /**
   * The dialog appears only on the next send, and a response clears the flag, so call this again
   * before each request that should show one.
   */
  public void showProgress(String msg){
    mProgress = msg;
    showProgress = true;
  }

  public void showProgress(boolean onOff){
    showProgress = onOff;
  }

  /**
   * build server url
   * @param cmdid
   * @param linkUrl - add this to the url to provide options.
   */
  private String getServerUrl (int cmdid, String linkUrl) {

    return serverUrlBase(cmdid, linkUrl);
  }

  public static String serverURL(){
    String ipNum = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext()).getString("prefServerIP", "");
    if (ipNum.length() > 1) {
      mServer = "http://"+ipNum;
    }
    return mServer;
  }

  /**
   * create a server url given a base command
   * @param cmdid
   * @param linkUrl
   * @return
   */
  private String serverUrlBase (int cmdid, String linkUrl){

    mToken = UserData.getToken();
    mActiveSGID = UserData.getActiveSGID();

    // Called for its side effect on mServer; the return value is not needed here.
    serverURL();

    String theUrl;

    // The login URL gets only the path, an optional /group/ brand code and /acv/. Token, network
    // class and linkUrl are not added.
    if (cmdid == CMD_SG_LOGIN) {
      theUrl = mServer + cmdForType[cmdid];
      // add brand code
      String bcode = AppBrandData.getGroupCode();
      if (bcode.length()>1) {
        theUrl = theUrl + "/group/"+bcode;
      }
      if (mACV>0) {
        theUrl = theUrl + "/acv/"+mACV;
      }
    } else {

      // Example with acv 12, token T, no linkUrl, filters "all", page 1, for CMD_SG_UPDATES:
      // mServer + "/om/s_wall/m/sgu/acv/12/net/<net>/token/T/id/<sgid>/page/1/limit/7/offset/7".
      theUrl = mServer + cmdForType[cmdid];
      // add acv
      if (mACV>0) {
        theUrl = theUrl + "/acv/"+mACV;
      }

      //add network type
      theUrl = theUrl + "/net/" + OyeUtils.getNetworkClass(mContext);
      if ((mToken != null) && (mToken.length() > 0)) {
        theUrl = theUrl + "/token/" + mToken;
      }

      // The caller's segments come before the command-specific ones and must begin with "/" to
      // form a valid path.
      if (linkUrl != null) {
        theUrl = theUrl + linkUrl;
      }


      String theRank;
      String theState;
      int offset;

      // Commands without a case here get no segments beyond the common ones.
      switch (cmdid) {

        case CMD_SG_UPDATES:
        case CMD_SG_NEW_UPDATES:
          theUrl = theUrl + "/id/" + mActiveSGID;
          theRank = AppData.getFragmentRankCode(mFragmentFilter);
          theState = AppData.getFragmentStateCode(mFragmentFilter);

          // "all" means no filter, so the segment is omitted. Updates send the state as /local/,
          // while members send it as /state/.
          if (!theRank.equals("all")) theUrl = theUrl + "/rank/" + theRank;
          if (!theState.equals("all")) theUrl = theUrl + "/local/" + theState;

          // Only the full wall is paginated. The newest-updates request carries just the id and
          // filters.
          if (cmdid == CMD_SG_UPDATES) {
            offset = mPaginationLimit * mPaginationPage;
            theUrl = theUrl + "/page/" + mPaginationPage +
                "/limit/" + mPaginationLimit +
                "/offset/" + offset;
          }

          break;

        case CMD_SG_MEMBERS:
          theUrl = theUrl + "/id/" + mActiveSGID;
          theRank = AppData.getFragmentRankCode(mFragmentFilter);
          theState = AppData.getFragmentStateCode(mFragmentFilter);

          if (!theRank.equals("all")) theUrl = theUrl + "/rank/" + theRank;
          if (!theState.equals("all")) theUrl = theUrl + "/state/" + theState;

          offset = mPaginationLimit * mPaginationPage;
          theUrl = theUrl + "/page/" + mPaginationPage +
              "/limit/" + mPaginationLimit +
              "/offset/" + offset;

          break;

        case CMD_SG_STATUS_LIKES:
        case CMD_SG_STATUS: {
          // The status id must already be stored under "selected-status-id" in OyeSharedData.
          theUrl = theUrl + "/id/" + OyeSharedData.read("selected-status-id");
          offset = mPaginationLimit * mPaginationPage;
          theUrl = theUrl + "/page/" + mPaginationPage +
              "/limit/" + mPaginationLimit +
              "/offset/" + offset;
        }
        break;

        case CMD_SG_POSTSTATUS:
          theUrl = theUrl + "/id/" + mActiveSGID;
          break;

        case CMD_SG_POSTSTATUS_SHARE:
          // Uses the group chosen for sharing, stored as "share-sgid", instead of the active
          // group.
          theUrl = theUrl + "/id/" + OyeSharedData.read("share-sgid");
          break;

        case CMD_SG_GROUP:
          theUrl = theUrl + "/id/" + UserData.getActiveSGID();
          break;

        case CMD_SG_MESSAGES:
          offset = mPaginationLimit * mPaginationPage;
          theUrl = theUrl + "/page/" + mPaginationPage +
              "/limit/" + mPaginationLimit +
              "/offset/" + offset;
          break;

        case CMD_SG_NOTIFICATIONS:
          offset = mPaginationLimit * mPaginationPage;
          theUrl = theUrl + "/page/" + mPaginationPage +
              "/limit/" + mPaginationLimit +
              "/offset/" + offset;
          break;

        case CMD_SG_LOGOUT:
          // The registration id is sent only when one is stored. The default "" makes the length
          // check skip it.
          String rid = OyeSharedData.read("gcm-registration-id","");
          if (rid.length()>0) {
            theUrl = theUrl + "/rid/" + rid;
          }
          break;

        case CMD_SG_NOTIFICATIONS_COUNT:
          theUrl = theUrl + "/id/" + mActiveSGID;
          break;

        case CMD_SG_MEMBER: {
          // Unlike the members list, the rank is appended even when it is "all", whenever a filter
          // is set.
          if (mFragmentFilter != null) {
            theRank = AppData.getFragmentRankCode(mFragmentFilter);
            theUrl = theUrl + "/rank/" + theRank;
          }

          offset = mPaginationLimit * mPaginationPage;
          theUrl = theUrl + "/page/" + mPaginationPage +
              "/limit/" + mPaginationLimit +
              "/offset/" + offset;
        }

        break;

        case CMD_SS_ENTITY_INFO:
          theUrl = theUrl + "/status/active";
          break;

      }
    }
    return theUrl;
  }

  // ---------------------------------------------------------------------------
  // G E T   C O M M A N D S
  // ---------------------------------------------------------------------------
  /**
   * send a command via http GET
   * @param cmdid
   * @param linkUrl
   * @param listener
   * @return
   */
  public boolean getJSONObject(int cmdid, String linkUrl, final OyeCmdResponseHandler listener) {

    // Returns false only when offline. In that case nothing is counted or enqueued and the
    // listener is never called.
    boolean sent = false;

    if (!OyeUtils.isNetworkAvailable()) {
      showToast("You are offline", false);
    } else {
      // Counted before building the URL. Exactly one of the two callbacks decrements it.
      mCallsInProgress +=1; // command has been sent

      String theUrl = getServerUrl(cmdid, linkUrl);
      // keep the session token out of the log
      Log.v("OCH:GET()", "URL: " +theUrl.replaceAll("/token/[^/]*", "/token/***"));

      // Captured so the callbacks report the page this request was for, even if the caller
      // advances the page before the reply arrives.
      final int page = mPaginationPage;

      JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, theUrl, null,
          new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

              parseJSONResponse(listener, response, page);

            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               cmdErrorResponse(listener, error, page);
            }
          });

      // GET shows the dialog only for the first page, so loading more pages does not block the
      // screen. Any old dialog is dismissed first so mDialog always refers to the one on screen.
      if (showProgress && mPaginationPage == 0) {
        if (mDialog != null) {
          mDialog.dismiss();
        }
        showCmdProgressDialog();
      }

      // The photo-upload flag wins over the extended flag. Neither is cleared after a send, so
      // both keep applying to later requests from this instance.
      if (mIsPhotoUpload) {
        RetryPolicy rp = new DefaultRetryPolicy(TIMEOUT_FOR_PHOTO_UPLOAD_MS,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jr.setRetryPolicy(rp);
      } else if (mExtendedTimeOut){
        RetryPolicy rp = new DefaultRetryPolicy(EXTENDED_TIMEOUT_MS,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jr.setRetryPolicy(rp);
      } else {
        RetryPolicy rp = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jr.setRetryPolicy(rp);
      }

      // Overwrites the stored tag, so later cancels target this command id.
      mCmdReqTag = OyeConstants.getCmdReqTag(cmdid);
      jr.setTag(mCmdReqTag);

      // Shared by all requests. With overlapping requests, an error's elapsed time counts from the
      // latest send.
      mLastReqStartTime = System.currentTimeMillis();
      // mAppRequestQueue is null after onDestroy, so no request may be sent after it.
      mAppRequestQueue.add(jr);
      sent = true;
    }

    return sent;
  }

  public void showCmdProgressDialog(){
    // The context must be an Activity for the dialog window. The back key dismisses the dialog and
    // finishes the activity. Returning true consumes every key while it is shown.
    mDialog = ProgressDialog.show(mContext, "", mProgress);
    mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
        if (key == KeyEvent.KEYCODE_BACK) {
          mDialog.dismiss();
          ((Activity)mContext).finish();
        }
        return true;
      }
    });
  }

  // ---------------------------------------------------------------------------
  // P O S T   C O M M A N D S
  // ---------------------------------------------------------------------------
  boolean mProgressDialogCancelable;
  boolean mProgressDialogFinishActivity;

  /**
   * Same flow as getJSONObject, but the Bundle is posted as the body and the dialog is shown for
   * any page. Returns false only when offline.
   */
  public boolean getJSONObjectPOST(int cmdid, String url, Bundle params, final OyeCmdResponseHandler listener) {

    boolean sent = true;

    if (!OyeUtils.isNetworkAvailable()) {
      showToast("You are offline", false);
      sent = false;
    } else {
      mCallsInProgress +=1;
      // command has been sent
      String theUrl = getServerUrl(cmdid, url);

      // keep the session token and the parameters' values, such as passwords, out of the log
      Log.v("OCH:POST()", "URL: " +theUrl.replaceAll("/token/[^/]*", "/token/***") + ", PARAMS:" + params.keySet());

      Log.v("OCH:POST()", "URL-PARAMS: " + params.keySet());

      final int page = mPaginationPage;

      OyePostRequest jr = new OyePostRequest(Request.Method.POST, theUrl, params,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                   parseJSONResponse(listener, response, page);
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                   cmdErrorResponse(listener, error, page);
                }
              });

      // Unlike GET, this ignores the page number.
      if (showProgress) {
        if (mDialog != null) {
          mDialog.dismiss();
        }
        showCmdProgressDialog();
      }

      if (mIsPhotoUpload) {
        RetryPolicy rp = new DefaultRetryPolicy(TIMEOUT_FOR_PHOTO_UPLOAD_MS,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jr.setRetryPolicy(rp);
      } else if (mExtendedTimeOut){
        RetryPolicy rp = new DefaultRetryPolicy(EXTENDED_TIMEOUT_MS,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jr.setRetryPolicy(rp);
      } else {
        RetryPolicy rp = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jr.setRetryPolicy(rp);
      }

      mCmdReqTag = OyeConstants.getCmdReqTag(cmdid);
      jr.setTag(mCmdReqTag);

      mLastReqStartTime = System.currentTimeMillis();
      mAppRequestQueue.add(jr);
    }

    return sent;
  }


  /**
   * display a server image loaded off the disk cache
   *
   * @param networkImageView
   */
  public static void loadDiskImage(final String url, NetworkImageView networkImageView){
      // Same URL rule as loadImage, but uses the disk-cache loader rather than the default one.
      String imageUrl = getImageURL(url);
    networkImageView.setImageUrl(imageUrl, AppData.getImageDiskLoader());
      Log.i("OCH:loadDiskImage()", "URL: " +imageUrl);
  }

  /**
   * display a server image
   * @param url
   * @param networkImageView
   */
  public static void loadImage(String url, NetworkImageView networkImageView){

    ImageLoader imageLoader = AppData.getImageLoader();

    String imageUrl = getImageURL(url);
    networkImageView.setImageUrl(imageUrl, imageLoader);
  }

  // ---------------------------------------------------------------------------
  // C O M M O N   R E S P O N S E   H A N D L E R S
  // ---------------------------------------------------------------------------

  private void parseJSONResponse(OyeCmdResponseHandler listener, JSONObject response, int page){

    // The dialog is hidden before anything else, so it closes even if parsing fails.
    _hideDialog();

    if (mCallsInProgress>0) mCallsInProgress -=1; // command has been responded to

    try {

      // A reply without a "jsonResponse" object throws JSONException. That shows the parse-error
      // toast and skips the listener, but the call is already uncounted.
      JSONObject responseObject = response.getJSONObject("jsonResponse");

      // optString yields "" when "result" is missing, and that falls into the default-message
      // branch. "1" means success without a toast. The listener still runs in all three cases.
      String result = responseObject.optString("result");

      if (result.equals("info")){

        Log.v("Response", "" + response.toString());

        String message = responseObject.optString("message");
        if (message.length() < 1) message = "Request could not be processed";

        // Server "info" messages are toasted only for page 0, so paging does not repeat them.
        if (mPaginationPage == 0) showToast(message, true);

      } else if (!result.equals("1")) {

        Log.v("Response", "" + response.toString());

        showToast(mDefaultMessage, true);

      }

      // A "logout" trigger restarts the app. The listener is skipped only when the context is an
      // Activity; otherwise control falls through and the listener is still called.
      if (responseObject.optString("trigger").equals("logout")){

        AppData.restartApp(mContext);
        if (mContext instanceof Activity) {
          ((Activity)mContext).finish();
          return;
        }
      }

      // invoiker must inspect responseObject and decide which call-back method to invoke.

      if (listener != null) {
        // The listener gets the inner "jsonResponse" object, not the whole reply, along with the
        // captured page.
        listener.cmdResponse(responseObject, result, page);
      } else {
        Log.e("OCH:parseJSONRespone()", "No Response Handler!!!");
      }

    } catch (JSONException e) {
      showToast("Error - Failed to parse response", true);
      Log.e("OCH:parseJSONRespone: ", "" + e.getMessage());
    }
  }

  /**
   * Set by both send methods and read only by cmdErrorResponse.
   */
  long mLastReqStartTime;
  /**
   * Handle Volley Errors here.
   * @param listener
   * @param error
   */
  public void cmdErrorResponse (OyeCmdResponseHandler listener, VolleyError error, int page) {

    _hideDialog();

    // command has been responded to
    if (mCallsInProgress>0) mCallsInProgress -=1;

    long timeNow = System.currentTimeMillis();
    // Integer division by 100 gives tenths of a second: 2350 ms elapsed becomes 23.
    long elapsedTime = (timeNow - mLastReqStartTime)/100;

    String errMessage = "";
    // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it must be
    // tested first or it would get the "Network lost" text.
    if (error instanceof TimeoutError) {
      errMessage = "Request timed out, please retry.";
    } else if (error instanceof ServerError) {
      errMessage = "Request could not be processed.";
    } else if (error instanceof NoConnectionError) {
      errMessage = "No connection, please retry.";
    } else if (error instanceof NetworkError) {
      errMessage = "Network lost, please retry.";
    } else if (error instanceof ParseError) {
      errMessage = "Bad data, please retry.";
    } else {
      errMessage = "Network problem, please retry."; //general catch-all
    }

    // For example: "Request timed out, please retry. (51)".
    errMessage += " (" + elapsedTime + ")";

    showToast(errMessage, false);

    // log this errors
    Log.e("OCH:onErrorResponse ", error.getMessage() + " OErr:"+errMessage+" ET:"+elapsedTime);

    // invoiker must inspect error and decide which call-back method to invoke.
    if (listener != null) {
      // The same code, 404, is passed for every kind of failure; the listener cannot tell them
      // apart.
      listener.cmdResponseError(404, page);
    }

  }


  // ---------------------------------------------------------------------------
  // C L E A N   U P   A N D   H O U S E K E E P I N G
  // ---------------------------------------------------------------------------

  private void _hideDialog(){
    // Also clears showProgress, so the next request shows a dialog only if one is asked for again.
    if (mDialog != null) {
      mDialog.dismiss();
    }
    showProgress = false;
  }

  public void cancelAllRequests(){
    // Cancels only requests with the last command's tag. Cancelled requests get neither callback,
    // so mCallsInProgress is not decremented for them.
    if (mCmdReqTag != null) mAppRequestQueue.cancelAll(mCmdReqTag);
  }

  public void onPause(){
    // just remove the small progress bar...control may return before network events return.
    _hideDialog();
  }

  public void onStop(){
  }

  public void onDestroy() {
    // Remove all outstanding requests for this cmd group id.
    if (mCmdReqTag != null) mAppRequestQueue.cancelAll(mCmdReqTag);
    // clean up progress dialog
    if (mDialog != null)  mDialog.dismiss();
    mDialog = null;
    mAppRequestQueue = null;
  }

  // ---------------------------------------------------------------------------
  // M I S C E L L A N E O U S   S U P P O R T   R O U T I N E S
  // ---------------------------------------------------------------------------

  private void showToast(String message, boolean alertAlways){
    // Every toast first closes the progress dialog. mIgnoreError then suppresses only the toast,
    // not the dialog hiding.
    _hideDialog();
    if (!mIgnoreError) {
      if (alertAlways) {
        OyeUtils.showInfo(message);
      } else {
        OyeUtils.showConditional(message);
      }
    }
  }

}
