/*
 * Abstract base for list screens: it holds the rows in mDataList, drives reloads from the fragment
 * lifecycle, and turns long-presses and context-menu picks into share, copy, comment, message,
 * call, SMS and email actions. onCreate builds the command handler and common views. onStart
 * either reloads through onReload, which resets pagination and calls loadData, or only calls
 * checkNewUpdates. Subclasses fill the list by overriding loadData and receive server results
 * through cmdResponse and cmdResponseError. mItemLongClickedView is the state shared between the
 * long-press, menu-building and menu-selection methods, and onStop writes the list to a file when
 * mWriteToFileOnExit is set.
 */
package com.renvorio.samvaad.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaad.uiutils.RecyclerItemClickListener;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.LoginActivity;
import com.renvorio.samvaadlib.MessageDetailsActivity;
import com.renvorio.samvaadlib.OyeConstants;
import com.renvorio.samvaadlib.OyeFragmentBaseActivity;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.PostCommentActivity;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.SamvaadLib;
import com.renvorio.samvaadlib.ViewTagInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Common Fragment base class for list screens.
 * Extends Fragment
 * 
 * Common UI components/UI logic are defined in this class
 */
public abstract class OyeFragmentList extends Fragment implements OyeCmdResponseHandler, RecyclerItemClickListener.OnItemClickListener {
	/**
	 * Built from the runtime class, so log lines from a subclass carry the subclass name.
	 */
	public final String TAG = getClass().getSimpleName(); 
	protected OyeFragmentBaseActivity mActivity;
	protected boolean mOnRestart = false;
	protected RecyclerView mRecyclerView;
	protected OyeRecyclerAdaptor mRecyclerAdapter;
	protected View mListHeaderInfoView;
	protected TextView mListHeaderInfoText;
	/**
	 * Set by onForceReload and cleared by the base loadData.
	 */
	protected boolean mForceReload = false;
	protected View mListFooterLoadingView;
	protected LinearLayout mInitialLoading;
	protected OyeCmdHandler mCmdHandler;
	protected JSONObject mDummyObjectJSON;
	protected OyeCommonViews mCommonViews;
	/**
	 * Gates saveDataListToFile; it is false unless set, so only screens that set it persist their
	 * list.
	 */
	protected boolean mWriteToFileOnExit;
	/**
	 * Passed to PostCommentActivity as the "report" extra.
	 */
	protected boolean mReportOnComment= false;
	protected View mInfoLine;
	protected TextView mInfoText;
	protected String mParent = "";
	protected String mEntity = "";
	protected String mCategory = "";
	/**
	 * Used in log tags; once it holds an id longer than two characters, setFragmentId will not
	 * replace it.
	 */
	private String mFragmentId= ""; 
	protected String mFragmentType= ""; 
	public void setFragmentType(String type) {
		mFragmentType = type;
	}
	public void setEntityName(String name) {
		if(null != name) {
			mEntity = name;
		}
	}
	/**
	 * When true, the next time the fragment becomes visible it calls loadData and clears this
	 * flag.
	 */
	protected boolean mFragmentIsDead= false;
	/**
	 * showToast and showToastLong stay silent while this is false, so hidden pages raise no
	 * toasts.
	 */
	protected boolean mFragmentActive= true;

	/**
	 * Seconds between update checks on restart; onCreate sets it to 60.
	 */
	protected long mCheckForUpdatesInterval;
	/**
	 * Epoch seconds of the last update check; onStart compares it against the interval.
	 */
	private long mLastResponseTime;
	private boolean mCheckForUpdates = false;
	protected OyeImageUploader mImageUploader;
	public void setCheckForUpdates(boolean flag) {
		mCheckForUpdates = flag;
	}
	/**
	 * Marks the fragment hidden and stale so that setUserVisibleHint(true) triggers a fresh
	 * loadData.
	 */
	public void setFragmentDead() {
		mFragmentActive= false;
		mFragmentIsDead= true;
	}
	public void resetFragmentId() {
		mFragmentId = "";
	}
	public void setFragmentId(String fragmentId) {
		// Accepts a new id only while the current one is shorter than 2 characters and the new one
		// is longer than 2: "" then "abc" is taken, "abc" then "xyz" is ignored, and "ab" is never
		// taken. Call resetFragmentId to allow a replacement.
		if((mFragmentId.length() < 2) && (fragmentId.length() > 2)) {
			mFragmentId= fragmentId;
		}
	}
	public String getFragmentId() {
		return mFragmentId;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("OFL: " + mFragmentId,"onCreate");
		// The host activity must be an OyeFragmentBaseActivity or this cast throws.
		mActivity = (OyeFragmentBaseActivity)getActivity();
		// A page that is already visible when created registers itself as the active fragment.
		if(getUserVisibleHint()) {
			mActivity.setActiveFragment(this);
		}
		mCmdHandler = new OyeCmdHandler(mActivity);
		mCommonViews = new OyeCommonViews(mActivity,this);
		mDummyObjectJSON = new JSONObject();
		// Seconds, matching the unit of mCheckForUpdatesInterval.
		mLastResponseTime = System.currentTimeMillis()/1000;
		mCheckForUpdatesInterval = 60;
	}


	/**
	 * Rows are Statuses objects for status rows and JSONObjects for comments and file-loaded
	 * entries; the casts in the menu and share code depend on the row type.
	 */
	protected List<Object> mDataList = new ArrayList<Object>(); 

	/** Instance state is intentionally not saved. */
	public void onSaveInstanceState(Bundle bundle) {
	}
/**
 * A pager calls this when a page is shown or hidden. Hiding a page makes it inactive and tells the
 * command handler to ignore errors, so only the visible page reacts to failures.
 */
public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	if (isVisibleToUser) {
		Log.v("OFL: " + mFragmentId,"Visible - Active");
		mFragmentActive= true;
		// A pager shows its current page before the page is created; onCreate then makes it active.
		if(mActivity != null) {
			mActivity.setActiveFragment(this);
		}
		if(mCmdHandler != null) {
			mCmdHandler.setIgnoreError(false);
		}
		if(mFragmentIsDead) {
			mFragmentIsDead= false;
			loadData();
		}
	}
	else {
		Log.v("OFL: " + mFragmentId,"Invisible - Inactive");
		mFragmentActive= false;
		if(mCmdHandler != null) {
			mCmdHandler.setIgnoreError(true);
		}
	}
}
	/**
	 * Sets up the recycler view and the loading indicators from the given layout.
	 * @param view
	 * @param inflater
	 */
	public void onCreateListView(View view,LayoutInflater inflater){

		// The layout must contain R.id.list; the progress views may be missing, since later code
		// null-checks the footer view.
		mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
		LinearLayoutManager llm = new LinearLayoutManager(mActivity);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(llm);
		
		mInitialLoading = (LinearLayout) view.findViewById(R.id.id_progressbar_view);
		mListFooterLoadingView = view.findViewById(R.id.pb_loading);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = (OyeFragmentBaseActivity)getActivity();
		// Keeps the soft keyboard hidden when the list screen opens.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	protected View mItemLongClickedView;
	protected boolean mListHasHeader;
	protected boolean mScrollToTop;
	/**
	 * Remembers the pressed view for the context-menu methods. It returns false for comment rows
	 * whose item has "admin" true, and for member rows that have a phone when the group status is
	 * "Active"; the existing comments say those cases are handled by the context menu. Other rows
	 * return true.
	 */
	public boolean onItemLongClick(View v, int position) {
		mItemLongClickedView = v;
		if(mItemLongClickedView.getId() == R.id.status_update_row_id) {
			return true;
		}
		else if(mItemLongClickedView.getId() == R.id.status_comment_row_id) {
			ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
			// The tag position is checked against the list before the cast, because the list can
			// be cleared or reloaded while the view is still on screen.
			if(tag.mPosition >= 0 && tag.mPosition < mDataList.size()) {
				JSONObject comment = (JSONObject) mDataList.get(tag.mPosition);
				boolean admin = comment.optBoolean("admin",false);
				// For a non-admin comment the long-press copies the comment text at once, with no
				// menu.
				if(!admin) {
					actionCommentCopy(mItemLongClickedView);
				}
				else {
					return false; // handled by context menu
				}
			}
			else {
				Log.e("OFL:onItemLongClick()","IndexOutOfBound:" + tag.mPosition);
			}
		}
		else if(mItemLongClickedView.getId() == R.id.super_member_row_id) {
			JSONObject sGroup= AppDataMemberProfile.getGroupProfile();
			if(sGroup.optString("status").equals("Active")) {
				ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
				if((tag != null) && (tag.mPhone != null)) {
					return false;// handled by Contextmenu
				}
			}
		}
		return true;
	}
	
	/// Context menu for Members
	private void onCreateContextMenuMember(ContextMenu menu) {
		ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
		if(tag != null) {
			MenuInflater inflater = mActivity.getMenuInflater();
			inflater.inflate(R.menu.cmenu_member_row, menu);
			menu.setHeaderTitle("Contact member");
			if((tag.mPhone == null) || (tag.mPhone.length() < 10) ) {
				menu.removeItem(R.id.id_call);
				menu.removeItem(R.id.id_sms);
			}
			if((tag.mEmail == null) || 
					(tag.mEmail.length() < 6) ||  
					(tag.mEmail.equals("null@null.com"))) {
				menu.removeItem(R.id.id_email);
			}
		}
	}

	private void onCreateContextMenuStatus(ContextMenu menu) {
		MenuInflater inflater = mActivity.getMenuInflater();
		inflater.inflate(R.menu.cmenu_status_row, menu);
		// choose like text
		ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
		// The like item's title comes from the row's Statuses object, so it reads like or unlike
		// to match the item.
		if(tag.mPosition >= 0 && tag.mPosition < mDataList.size()) {
			Statuses theUpdate = (Statuses) mDataList.get(tag.mPosition);

			MenuItem likeText = menu.findItem(R.id.id_like);
			likeText.setTitle(theUpdate.getBtnLike());
		}
		else {
			String mesg ="Index out of bound - ";
			Log.e("OFL: ononCreateContextMenuStatus: ",mesg + tag.mPosition);
		}
	}

	private void onCreateContextMenuComment(ContextMenu menu) {
		ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
		if(tag.mPosition >= 0 && tag.mPosition < mDataList.size()) {
			JSONObject comment = (JSONObject) mDataList.get(tag.mPosition);
			boolean admin = comment.optBoolean("admin",false);

			MenuInflater inflater = mActivity.getMenuInflater();
			inflater.inflate(R.menu.cmenu_comment_row, menu);
			MenuItem item = menu.findItem(R.id.id_comment_delete);
			// The delete entry is shown only for comments flagged "admin".
			if(admin) {
				item.setVisible(true);
			}
			else{
				item.setVisible(false);
			}
		}
		else {
			Log.e("OFL:onCreateContextMenuComment()","IndexOutOfBound:" + tag.mPosition);
		}
	}

	/**
	 * The menu is chosen by the id of the view stored in onItemLongClick; if no view was stored,
	 * only the super call adds items.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if(mItemLongClickedView != null) {
			if(mItemLongClickedView.getId() == R.id.status_update_row_id) {
				onCreateContextMenuStatus(menu);
			}
			else if(mItemLongClickedView.getId() == R.id.status_comment_row_id) {
				onCreateContextMenuComment(menu);
			}
			else if(mItemLongClickedView.getId() == R.id.super_member_row_id) {
				onCreateContextMenuMember(menu);
			}
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// Fragments in the same activity are offered context-menu selections in turn, so a hidden
		// page returns false to let the visible page handle the item.
		if(!getUserVisibleHint()) {
			handled = false;
		}
		else {
			int menuItemIndex = item.getItemId();
			if(menuItemIndex == R.id.id_comment) {
				if(mItemLongClickedView != null) {
					actionComment(mItemLongClickedView);
				}
				// Each branch clears the stored view after acting, so a later menu cannot act on a
				// stale row.
				mItemLongClickedView = null;
			}
			else if(menuItemIndex == R.id.id_comment_delete) {
				Log.v("onContextItemSelected","IN 10");
				if(mItemLongClickedView != null) {
					actionCommentDelete(mItemLongClickedView);
				}
				mItemLongClickedView = null;
			} else if(menuItemIndex == R.id.id_copy_comment) {
				Log.v("onContextItemSelected","IN 10");
				if(mItemLongClickedView != null) {
					actionCommentCopy(mItemLongClickedView);
				}
				mItemLongClickedView = null;
			}else if(menuItemIndex == R.id.id_share) {
				if(mItemLongClickedView != null) {
					actionShare(mItemLongClickedView);
				}
				mItemLongClickedView = null;
			}
			else if(menuItemIndex == R.id.id_message) {
				if(mItemLongClickedView != null) {
					actionSendMessage(mItemLongClickedView);
				}
				mItemLongClickedView = null;
			}
			else if(menuItemIndex == R.id.id_call) {
				if(mItemLongClickedView != null) {
					actionPhoneCall(mItemLongClickedView);
				}
				mItemLongClickedView = null;
			} else if(menuItemIndex == R.id.id_sms) {
				if(mItemLongClickedView != null) {
					actionSendSMS(mItemLongClickedView);
				}
				mItemLongClickedView = null;
			} else if(menuItemIndex == R.id.id_email) {
				if(mItemLongClickedView != null) {
					actionEmail(mItemLongClickedView);
				}
				mItemLongClickedView = null;
			}
			else {    
				// Unknown items are passed to Fragment's default handling.
				handled = super.onContextItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Marks that the next onStart follows a restart, so the list is only
	 * reloaded if AppData has changed.
	 */
	public void onRestart() {
		Log.v("OFL: " + mFragmentId,"On Restart");
		// Fragment has no onRestart callback of its own, so this flag is only set when something
		// calls this method before onStart.
		mOnRestart = true;
	}

	@Override
	public void onStart() {
		Log.v("OFL: " + mFragmentId,"onStart, mOnRestart=" + mOnRestart);
		// On a restart with unchanged AppData, nothing reloads; at most an update check runs. For
		// example, with a last time of 1000 and an interval of 60, a start at 1061 checks and
		// stores 1061, while a start at 1060 does nothing. Any other start runs a full onReload
		// and clears the changed flag.
		if (mOnRestart && (!AppData.isDataChanged())) {
			if(mCheckForUpdates) {
				long timeSeconds = System.currentTimeMillis()/1000;
				if(timeSeconds  > (mLastResponseTime + mCheckForUpdatesInterval)) {
					mLastResponseTime = timeSeconds;
					checkNewUpdates();
				}
			}
		} else {
			Log.v("OFL: " + mFragmentId,"onStart()->onReload()");
			onReload();
			AppData.setDataChanged(false);
		}
		// Reset on every start, so the next start without onRestart reloads again.
		mOnRestart = false;
		super.onStart();
	}

	public void onForceReload() {
		Log.v("OFL: " + mFragmentId,"onForceReload()");
		// The current list is written out before it is cleared, so the file keeps the last data.
		saveDataListToFile();
		mDataList.clear();
		mForceReload = true;
		mScrollToTop = true;
		if(mRecyclerAdapter != null) {
			// Shows the empty list at once, before the new data arrives.
			mRecyclerAdapter.notifyDataSetChanged();
		}
		// The Handler binds to the calling thread's looper, so this must run on a looper thread.
		// The 1 ms post runs onReload after the current message has finished.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				onReload();
			}
		};
		handler.postDelayed(r, 1);
	}

	// It is called in OnReload or OnForceReload
	// Derived Classes can do special handling of DataList On Reload
	protected void initDataList() {
		mDataList.clear();
	}


	public void onReload(){
		Log.v("OFL: " + mFragmentId,"onReload...1");
		// Resets the selection, the adapter's last-viewed marker and pagination, so the following
		// loadData asks for the first page and the list scrolls to the top.
		if (mDataList!=null) {
			initDataList();
			mSelectedPosition  = -1;
			if(mRecyclerAdapter != null) {
				mRecyclerAdapter.resetLastViewed(0);
			}
			mScrollToTop = true;
			mCmdHandler.resetPagination();
			if(mRecyclerAdapter != null) {
				mRecyclerAdapter.onReload();
				mRecyclerAdapter.notifyDataSetChanged();
			}
			// Signed-out users still load data when the concrete class is named
			// "SuperGroupsFragment" or "SuperGroupFragment"; every other screen only shows a
			// toast.
			if (AppData.isSignedIn()) {
				loadData();
			} else {
				String activity = this.getClass().getSimpleName();
				if ((activity != null) && (activity.equals("SuperGroupsFragment") || activity.equals("SuperGroupFragment"))) {
					loadData();
				} else {
					Log.w("OFL:onReload","You are not signed in");
					showToast("You are not signed in");
				}
			}
			// Rebuilds the options menu so it reflects the new state.
			ActivityCompat.invalidateOptionsMenu(mActivity);
		}
	}
	protected void showToast(String message) {
		if(mFragmentActive) {
			OyeUtils.showInfo(message);
		}
	}
	protected void showToastLong(String message) {
		if(mFragmentActive) {
			OyeUtils.showInfoLong(message);
		}
	}

	public void onLoadMoreData() {
		// Pagination is not reset here, so the subclass's loadData continues from the current page
		// and the scroll position is kept.
		mScrollToTop = false;
		loadData();
	}

	/**
	 * Subclasses override this to send the actual request; the base version only clears
	 * mForceReload.
	 */
	protected void loadData() {
		Log.v("OFL: " + mFragmentId,"loadData...");
		mForceReload = false;
	}

	/**
	 * Hook called from onStart on a restart once the interval has passed; the base version does
	 * nothing.
	 */
	protected void checkNewUpdates() {

	}

	/**
	 * Returns false and shows a toast for a null member id. Otherwise it opens the message screen
	 * with the "friendId" extra; REORDER_TO_FRONT brings an existing instance of that activity
	 * forward instead of stacking a new one.
	 */
	public boolean onSendMessage(String memberId) {
		boolean sent = false;
		if(memberId == null) {
			showToast("Some error");
			sent = false;
		}
		else {
			Intent intent = new Intent(mActivity, MessageDetailsActivity.class);
			intent.putExtra("friendId",memberId);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			sent = true;
		}
		return sent;
	}

	public void actionSendMessage(View label) {
		// The tag is read without a null check, so rows that reach this must carry a ViewTagInfo.
		ViewTagInfo tag = (ViewTagInfo) label.getTag();
		onSendMessage(tag.mProfileId);
	}

	public void actionPhoneCall(View label) {
		ViewTagInfo tag = (ViewTagInfo) label.getTag();
		SamvaadLib.startPhoneCallActivity(mActivity,tag.mPhone);
	}

	public void actionEmail(View label) {
		ViewTagInfo tag = (ViewTagInfo) label.getTag();
		if(tag !=null) {
			this.onSendEmail(tag.mEmail);
		}
		
	}
	public void onSendEmail(String emailID) {
		// The chooser lets the user pick the mail app; the recipient, subject and footer text are
		// prefilled.
		String[] aEmailList = { emailID};

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New Mail..");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n---\nvia Samvaad");
		emailIntent.setType("plain/text");
		startActivity(Intent.createChooser(emailIntent,"Send your email in:"));
	}

	public void actionSendSMS(View label) {
		ViewTagInfo tag = (ViewTagInfo) label.getTag();
		if(tag != null) {
			// ACTION_VIEW with the SMS MIME type and the "address" extra opens a messaging app
			// addressed to the row's phone.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);

			smsIntent.putExtra("address", tag.mPhone);

			smsIntent.setType("vnd.android-dir/mms-sms");
			startActivity(smsIntent);
		}
	}

	/**
	 * Row that was last sent to PostCommentActivity; onReload sets it back to -1.
	 */
	protected int mSelectedPosition= -1;
	public void actionComment(View buttonLabel){
		// Only active members may comment; others get an explanatory dialog
		JSONObject sGroup= AppDataMemberProfile.getGroupProfile();
		String actorStatus= sGroup.optString("status");
		// An empty status means the profile is not known and the user is sent to refresh Home. Any
		// other status apart from "Active" is treated as pending approval.
		if(!actorStatus.equals("Active")) {
			String title;
			String message;
			if(actorStatus.length()>0) {
				title= "Membership Pending!";
				message= "You can post Comments after membership approval. Membership approval may take a few minutes to few hours. Please try after some time.";
			}
			else {
				title= "Membership status unknown!";
				message= "Please go to Home screen. Refresh on Home and retry..";
			}
			new AlertDialog.Builder(mActivity)
			  .setTitle(title)
			  .setMessage(message)
			  .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      }
			  })
			  .setIcon(R.drawable.icon_dialog_alert)
			  .show();
		}
		else {
			ViewTagInfo tag = (ViewTagInfo) buttonLabel.getTag();
			// The row position is kept so the subclass can find the item that was commented on.
			mSelectedPosition  = tag.mPosition;
			Intent intent = new Intent(mActivity, PostCommentActivity.class);
			intent.putExtra("id", tag.mItemId);
			intent.putExtra("report", mReportOnComment);
			startActivity(intent);
		}
	}

	public void actionCommentCopy(View label){
		Log.v("actionCommentCopy","IN 0");
		ViewTagInfo tag = (ViewTagInfo) label.getTag();
		if(tag != null) {
			Log.v("actionCommentCopy","IN 1");
			// The comment text is read from "message" → "status"; nothing is copied when it is
			// null or empty.
			JSONObject comment = (JSONObject) mDataList.get(tag.mPosition);
			Log.v("actionCommentCopy","Comment: " + comment.toString());
			JSONObject message = comment.optJSONObject("message");
			String text;
			if(message != null) {
				text = OyeUtils.getValueForKey(message, "status");
				if((text != null) && (text.length() > 0)) {
					copyTextToClipBoard(text,true);
				}
			}
		}
	}

	public void actionCommentDelete(final View view) {
		// Not cancelable, so the user must pick Delete or Cancel; the view is final so the
		// listener can pass it to actionCommentDeleteConfirm.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("Delete Comment?")
		.setCancelable(false)
		.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				actionCommentDeleteConfirm(view);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	public void actionCommentDeleteConfirm(View buttonLabel) {
		ViewTagInfo tag = (ViewTagInfo) buttonLabel.getTag();
		if(tag != null) {
			// The row position is sent in the URL; cmdResponse later removes the row at the "pos"
			// read from the response. For example, item "42" at position 5 gives
			// "/action/delete/node/comment/id/42/pos/5".
			String linkUrl = "/action/delete/node/comment/id/" + tag.mItemId +  "/pos/" + tag.mPosition;
			mCmdHandler.showProgress(true);
			mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_DELETE,linkUrl,this);
		}
	}

	
	/**
	 * Sends a GET that counts one share for the status; the response and any error are only
	 * logged. For example, item "42" gives serverURL + "/om/s_statusShare/id/42/token/" + the user
	 * token.
	 */
	private void updateMobileShareCount(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();
		if(tag != null) {
			String statusId = tag.mItemId;
			if ((null != statusId) && (statusId.length() >= 1)) {
				final String theUrl = OyeCmdHandler.serverURL() + "/om/s_statusShare" +
						"/id/" + statusId + 
						"/token/" + UserData.getToken();
				Log.v("MSC","Increment");
				final RequestQueue requestQueue = AppData.getAppCmdRequestQueue();

				// The background task only adds the request to the Volley queue, which runs it
				// itself; doInBackground returns null, so onPostExecute logs "null".
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, theUrl, null,
								new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.v("MSC","response");
							}

						}, 
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.v("MSC","error");
							}
						});

						requestQueue.add(jr);

						return null;
					}

					@Override
					protected void onPostExecute(final String msg) {
						Log.i(TAG, "" + msg);
					}
				}.execute((Void) null, (Void) null, (Void) null);
			}

		}
	}
	
	
	private String getTextToShare(View view) {
		try {
			ViewTagInfo tag = (ViewTagInfo) view.getTag();
			if(tag == null) {
				return null;
			}
			// Assumes the row is a Statuses whose message is a JSON string. It prefers "post",
			// falls back to "status", and copies the result to the clipboard as a side effect; a
			// JSON failure returns null.
			Statuses theUpdate = (Statuses) mDataList.get(tag.mPosition);
			JSONObject theMessage = new JSONObject(theUpdate.getMessage());
			if (theMessage != null) {
				String s = theMessage.optString("post");
				if ((s == null) || (s.length() <= 0)) {
					s = theMessage.optString("status");
				}
				copyTextToClipBoard(s,true);
				return s;
			}
		} catch (JSONException e) {
			Log.e("OFL: " + mFragmentId,"getTextToShare: " + "Failed to extract text");
		}
		return null;
	}
	private Uri getSharableURIForBitMap(Bitmap theBmp) {
		setShareImageFile();

		try {
			FileOutputStream fileOutPutStream = new FileOutputStream(mShareImageFile);
			// PNG is lossless, so the quality argument of 100 has no effect. A write failure is
			// only printed, and the URI is returned anyway.
			theBmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
			fileOutPutStream.flush();
			fileOutPutStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}        
		//return the Uri from the file created
		Uri imageURI = Uri.parse("file://"+mShareImageFile.getAbsolutePath());
		return imageURI;
	}

	/**
	 * Static, so every instance shares one file, and each image share overwrites the file left by
	 * the previous one.
	 */
	private static File mShareImageFile;
	/**
	 * Deletes the previous share file and points at "oye_shared_file.png" in the external storage
	 * root; it returns true in every case.
	 */
	private boolean setShareImageFile() {

		//delete any previous created image file before creating a new one over it
		if(mShareImageFile != null) {
			mShareImageFile.delete();
			mShareImageFile =null;
		}
		String fileName = "oye_shared_file";
		File root = Environment.getExternalStorageDirectory(); 
		mShareImageFile = new File(root, "/" + fileName + ".png");
		return true;
	}
	
	private void onActionShareImage(View view, Bitmap bitmap) {
		
	    // Called before the image is saved, so the text is also copied to the clipboard.
	    String shareText = getTextToShare(view);
	    Uri theUri = getSharableURIForBitMap(bitmap);
	    
	    Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    sendIntent.putExtra(Intent.EXTRA_STREAM, theUri);
	    sendIntent.setType("image/*");
	    // Lets the receiving app read the file URI.
	    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.text_action_send_to)));
	    // Counts the share as soon as the chooser is started, whatever the user picks.
	    updateMobileShareCount(view);
	}
	protected void copyTextToClipBoard(String text,boolean showToast) {
		if(text == null) {
			text = "";
		}
		// Appends the brand's via text, and a null text becomes "". Nothing is copied when the
		// "AutoCopy" preference is off; the default is on.
		String theText = text + AppBrandData.getViaText();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
		boolean autoCopy= sp.getBoolean("AutoCopy", true);
		if(autoCopy) {
			OyeUtils.copyTextToClipBoard(mActivity, theText);
			if(showToast) {
				showToast("Text copied to Clipboard");
			}
		}
	}
	public void actionShare(View view) {
		try
		{
		  theActionShare(view);		
		}
		catch (ActivityNotFoundException anfe)
		{
		  // startActivity throws ActivityNotFoundException when no app can take the share intent.
		  Toast.makeText(mActivity, "Ops! No apps to perform tha task", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void theActionShare(View view) {
		ImageView image;
		// A LinearLayout row carries its image view in the tag; other views are searched for
		// R.id.postphoto.
		if (view instanceof LinearLayout) {
			ViewTagInfo tag = (ViewTagInfo) view.getTag();
			if(tag == null) {
				return;
			}
			image = tag.imageView;
		}
		else {
			image= (ImageView) view.findViewById(R.id.postphoto);
		}
		// The image path is used only when the image is visible and its drawable yields a bitmap;
		// otherwise the row's text is shared instead.
		if((image != null) && (image.getVisibility() == View.VISIBLE)) {			
			BitmapDrawable bmd=(BitmapDrawable) image.getDrawable();
			if(bmd != null) {
				Bitmap bitmap= bmd.getBitmap();
				if (bitmap != null) {
					onActionShareImage(view, bitmap);
					return;
				}
			}
		}
		String shareText = getTextToShare(view); 
		if ((shareText != null) && (shareText.length() > 0)) {
			// The via text is added here as well as in the clipboard copy made by getTextToShare.
			shareText = shareText + AppBrandData.getViaText();
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.text_action_send_to)));
			updateMobileShareCount(view);
			}
		else {
			showToast("Nothing to share");
		}
	}

	/**
	 * The empty default turns off loadFromFile; subclasses return a file name to enable caching.
	 */
	public String getDataFilename(){
		return "";
	}

	public String getDataListName(){
		return "list";
	}

	void saveDataListToFile() {
		// Writes only when the flag is set and the list has at least one row. The file holds one
		// object keyed by getDataListName, for example {"list":[...]}.
		if( mWriteToFileOnExit && (mDataList != null) && (mDataList.size() >= 1) )  {
			try {
				JSONArray list = new JSONArray();
				for(int i = 0;i < mDataList.size(); i++) {
					list.put(mDataList.get(i));
				}
				JSONObject obj  =new JSONObject();
				obj.put( getDataListName(), list);
				OyeUtils.writeToFile(getDataFilename(), obj);
				Log.d("DMF: onStop()","Write in File - OK");
			} catch (JSONException e) {
				Log.w("DMF: onStop()","Failed to write in File");
			}
		}
	}
	
	public boolean loadFromFile() {
		boolean loaded = false;
		// Reads only when a file name is set and the list is empty, so it never merges cached rows
		// into live ones.
		if(getDataFilename().length() >= 1) {
			if(mDataList.size() > 0) {
				Log.w("OFL: " + mFragmentId,"loadFromFile(): " + getDataFilename() + ", DataList Size: " + mDataList.size());
			}
			else {
				try {
					JSONObject response  = OyeUtils.readFromFile(getDataFilename());
					JSONArray entries = response.getJSONArray(getDataListName());
					for(int count = 0; count < entries.length(); count ++) {
						JSONObject anEntry = entries.getJSONObject(count);
						mDataList.add(anEntry);
					}
					// Returns true only when at least one entry was added. A JSONException returns
					// false, but any entries added before the failure stay in the list.
					if(mDataList.size() > 0) {
						if(mRecyclerAdapter != null) {
							mRecyclerAdapter.notifyDataSetChanged();
							mRecyclerView.scrollToPosition(0);
						}
						mScrollToTop = false;
						loaded = true;
					}
				} catch (JSONException e) {
				}
			}
		}
		return loaded;
	}

	/**
	 * Hides the list footer spinner and the handler's progress indicator when a command fails.
	 */
	public void cmdResponseError(Integer errorType,int cmdId) {
		if(mListFooterLoadingView != null) {
			mListFooterLoadingView.setVisibility(View.GONE);
		}
		mCmdHandler.showProgress(false);
	}

	public void cmdResponse(JSONObject response,String status,int cmdId) {
		// Only the "delete" action is handled here; other responses are left to subclasses.
		String theAction = response.optString("action", "none");
		if (theAction.equals("delete")) {
			boolean found= false;
			try {
				int pos= response.getInt("pos");
				// Removes the row only when pos is greater than 1 and inside the list. For
				// example, pos 5 with 10 rows removes row 5; pos 1, an out-of-range pos or a
				// missing "pos" reloads the whole list instead.
				if ((pos> 1) && (pos < mDataList.size())) {
					mDataList.remove(pos);
					if(mRecyclerAdapter != null) {
						mRecyclerAdapter.notifyDataSetChanged();
					}
					found= true;
				}
			} catch (JSONException e) {
			}
			if (!found) {
				onReload();
			}
		}
	}

	public void actionSearch(View label) {
	}

	public void actionShowHide(View label) {
	}

	public void onListItemClick(RecyclerView l, View v, int pos) {
	}

	public void actionUploadProfilePhoto(View theImageView) {
	}

	public void onRadioButtonClicked(View v) {
	}

	public void onPause() {
		super.onPause();
		Log.v("OFL: " + mFragmentId,"onPause");
		mCmdHandler.onPause();
		mCommonViews.onPause();
		// Clears the app-wide running context while the screen is paused.
		AppData.setRunningActivityContext(null);
	}

	public void onStop() {
		super.onStop();
		Log.v("OFL: " + mFragmentId,"onStop");
		mCmdHandler.onStop();
		// Persists the list on every stop, subject to the checks in saveDataListToFile.
		saveDataListToFile();
	}

	public void onDestroy() {
		Log.v("OFL: " + mFragmentId,"onDestroy");
		// Clears the rows and releases the helper objects before dropping the view references.
		mDataList.clear();
		if(mCommonViews != null) {
			mCommonViews.onDestroy();
		}
		if(mImageUploader != null) {
			mImageUploader.onDestroy();
		}
		if(mCmdHandler != null) {
			mCmdHandler.onDestroy();
		}
		if(mRecyclerAdapter != null) {
			mRecyclerAdapter.onDestroy();
		}
		mDummyObjectJSON = null;
		mRecyclerView = null;
		System.gc();
		super.onDestroy();
	}

	public void onActivityResult(
			int requestCode, // The request code passed to startActivityForResult()
			int resultCode,  // Activity specific result code (OK, canceled, etc)
			Intent data) {     // Incoming data
		switch (requestCode) {
			case OyeConstants.PICK_IMAGE_FROM_GALLERY:
				// On a successful gallery pick, the uploader is created on first use and reused
				// afterwards. The returned intent must carry the image URI.
				if(resultCode == Activity.RESULT_OK){  
					if(mImageUploader == null) {
						mImageUploader = new OyeImageUploader(mCmdHandler,mActivity);
					}
					Uri imageUri = data.getData();
					mImageUploader.loadImageFromUri(imageUri,mActivity);
				}
				break;
		}
	}
	
	
	@SuppressLint("InlinedApi")
	protected boolean verifyAccessToNotification() {
		boolean signedIn= false;
		// if not signed in, open Login and return false - else return true
		if (!AppData.isSignedIn()) {
			// Login
			Intent intent= new Intent(mActivity, LoginActivity.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			signedIn= true;
		}
		return signedIn;
	}
	
	/**
	 * Builds two plain-text send intents. It starts the first activity whose class name equals the
	 * listed name, then the first whose name contains the listed word, so up to two activities can
	 * be launched.
	 */
	void shareAll() {
		// Twitter
	      Intent shareIntentTwitter = new Intent(Intent.ACTION_SEND);
	      shareIntentTwitter.setType("text/plain");
	      shareIntentTwitter.putExtra(android.content.Intent.EXTRA_SUBJECT, AppBrandData.getViaText());
	      shareIntentTwitter.putExtra(android.content.Intent.EXTRA_TEXT, 
	                                  "Share this text");
	      PackageManager pm = mActivity.getPackageManager();
	      List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntentTwitter, 0);
	      for(int i=0;i<activityList.size();i++){
	    	  ResolveInfo app = activityList.get(i);
	          if("com.twitter.android.PostActivity".equals(app.activityInfo.name)){
	                  ActivityInfo activity=app.activityInfo;
	                  ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
	                  shareIntentTwitter.addCategory(Intent.CATEGORY_LAUNCHER);
	                  shareIntentTwitter.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|
	                                             Intent.FLAG_ACTIVITY_NEW_TASK);
	                  shareIntentTwitter.setComponent(name);
	                  startActivity(shareIntentTwitter);
	                  break;
	          }    
	      }
	      
	      // FB
	      Intent shareIntent = new Intent(Intent.ACTION_SEND);
	      shareIntent.setType("text/plain");
	      shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppBrandData.getViaText());
	      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
	           "Share this text");
	      PackageManager pmFb = mActivity.getPackageManager();
	      List<ResolveInfo> activityListFb = pmFb.queryIntentActivities(shareIntent, 0);
	      for(int i=0;i<activityListFb.size();i++){
	    	  ResolveInfo app = activityListFb.get(i);
	          if (app.activityInfo.name.contains("facebook")){

	                  ActivityInfo activity=app.activityInfo;
	                  ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
	                  shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	                  shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|
	                                      Intent.FLAG_ACTIVITY_NEW_TASK);
	                  shareIntent.setComponent(name);
	                  startActivity(shareIntent);
	                  break;
	         }    
	    }
	}
	
	public boolean onBackPressed() {
		// Returns false so the host activity goes on with its own back handling; subclasses return
		// true to consume the press.
		return false;
	}

	@Override
	public void onItemClick(View view, int position) {
		Log.v("OFL:onItemClick()","position = "+position);
	    // Forwards recycler taps to the onListItemClick hook, which does nothing in the base
	    // class.
	    onListItemClick(mRecyclerView, view, position);
	}
	@Override
	public void onItemLongPress(View view, int position) {
    	Log.v("OFL:onItemLongPress()","position = "+position);
	}
	public void onNewIntentOrCreate(){}
	
}
