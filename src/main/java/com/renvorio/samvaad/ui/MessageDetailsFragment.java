/*
 * Shows one conversation with a friend, newest message at position 0, and lets the user send,
 * resend, delete and copy messages. Intent extras supply a message id and a friend id, which go
 * into mUrlParams so the controller loads the matching records. A send builds a Messages object
 * with status "sending", then calls the controller after a short delay and reloads the list with
 * one extra record so the new message appears on top. Incoming broadcasts from the current friend
 * are added at the top. Unsent text is saved on pause and restored on start, keyed by the friend
 * id.
 */
package com.renvorio.samvaad.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvorio.controllers.MessagesController;
import com.renvorio.samvaad.Messages;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.UserDynamicData;

import java.util.List;

import org.json.JSONObject;

public class MessageDetailsFragment extends OyeControllerFragmentList {
	
	/**
	 * Time of the last accepted send tap, from elapsedRealtime in milliseconds; used for the 3
	 * second guard in actionPostMessage.
	 */
	private long mLastClickTime = 0;
	/**
	 * Seconds since the epoch when the screen opened or when the last send was made; each outgoing
	 * message carries the previous value as its time tag.
	 */
	private long mScreenTimeTag = 0;
	/**
	 * Taken from the intent extras; incoming broadcasts from any other sender are rejected while
	 * this is set.
	 */
	private String mFriendId;
	/**
	 * -1 means no row is chosen; set by onListItemClick and read by the context menu methods.
	 */
	private int mClickedItemIndex = -1;
	/**
	 * Row view of the clicked item, used to swap its avatar for a spinner during delete.
	 */
	private View mClickedView = null;
	private EditText mMesgText;
	private ImageButton mButton;
	private ProgressBar mProgressBar;
	private TextView mInfoText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Log.v("MDF", "onCreate");
		setHasOptionsMenu(true);
		// The "conversation" mode makes this controller serve a single thread rather than the
		// whole inbox.
		mController = new MessagesController(getActivity(), "conversation");
		mController.addUpdateListener(this);
		mScreenTimeTag = System.currentTimeMillis() / 1000;
		getExtras();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("MDF: ", "onCreateView");

	    View viewRoot = inflater.inflate(R.layout.activity_message_details, container, false);
	    
	    super.onCreateListView(viewRoot, inflater);
	  	    
		mActivity.setHomeAsUpEnabled(savedInstanceState);

		mRecyclerAdapter =
				new MessageDetailsListAdaptor(this, mDataList, mCommonViews);
		mRecyclerView.setAdapter(mRecyclerAdapter);
		
		mMesgText = (EditText)viewRoot.findViewById(R.id.id_mesg_text);
		mButton = (ImageButton)viewRoot.findViewById(R.id.id_mesg_button);
		mProgressBar = (ProgressBar)viewRoot.findViewById(R.id.id_mesg_progressBar);
		
	    mInfoText = (TextView)viewRoot.findViewById(R.id.id_make_friends);
	    // Hidden until cmdResponse finds the list empty.
	    mInfoText.setText("You have no messages.");
	    mInfoText.setVisibility(View.GONE);

	    return viewRoot;	    
	}
	
	@Override
	public void onNewIntentOrCreate() {
		// Extras are read again before the reload, so a newly delivered friend id takes effect.
		getExtras();
		onForceReload();
	}
	
	private void getExtras() {
		Bundle extras = mActivity.getIntent().getExtras();
		if (extras != null) {
			Log.v("MDA:onNewIntentOrCreate()", "Conversation");
			String mid = extras.getString("id");
			// Only ids longer than one character are stored; a shorter or missing id leaves any
			// earlier value in mUrlParams.
			if ((mid != null) && (mid.length() > 1)) mUrlParams.putString("mid", mid);

			mFriendId = extras.getString("friendId");
			if ((mFriendId != null) && (mFriendId.length() > 1)) mUrlParams.putString("fuid", mFriendId);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration lets showContextMenuForChild in onListItemClick open the row menu.
		registerForContextMenu(mRecyclerView);
		
	}	
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	menu.clear();
    	inflater.inflate(R.menu.menu_message_details, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {	
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns true when a draft is present and the discard dialog is being shown, so the caller
	 * knows the home action was handled.
	 */
	public boolean processOptionsItemHomeSelected() {
		boolean bResult = false;
		String postContent = mMesgText.getText().toString().trim();
		if ((postContent != null) && (postContent.length() > 0)) {
			bResult = true;
			showDiscardAlert();
		}
		return bResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	public boolean processBroadcastReceive(Context ctxt, Intent theIntent) {
		Messages message = ((MessagesController) mController).
				processBroadcastReceive(ctxt,  theIntent);
		
		if (message == null) {
			Log.v("MDF-BR", "Bad data in message");
			return false;
		} else if ((mFriendId != null) && !(mFriendId.equals(message.getFromId()))) { 
			Log.v("MDA", "FromId: " + message.getFromId() +
					" FriendId: " + mFriendId);
			return false;
		}
		
		// Index 0 holds the newest message.
		mDataList.add(0, message);
		mRecyclerAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void cmdResponse(JSONObject jsObj, String response, int action) {
		
		// Handle success here
		if (jsObj.has("friendName")) {
			String friendName = jsObj.optString("friendName");
			mActivity.getSupportActionBar().setTitle("" + friendName);
		}

		if (mDataList.size() == 0) {
			mInfoText.setVisibility(View.VISIBLE);
		} else {
			mInfoText.setVisibility(View.GONE);
		}
		
		// mScrollToTop is one-shot: it is cleared after the first scroll.
		if (mScrollToTop) {
			mRecyclerView.scrollToPosition(0);
			mScrollToTop = false;
		}
	}

	public void actionPostMessage(View view) {
		long currentClickTime = SystemClock.elapsedRealtime();
		// Taps within 3000 ms of the last send are dropped. For example, with a send at 10000 ms,
		// a tap at 12500 ms gives 2500 < 3000 and is ignored.
		if (currentClickTime - mLastClickTime < 3000L) {
			Log.e("PSA", "Double tap");
			return;
		}
		mLastClickTime = currentClickTime;
		
		String postContent = mMesgText.getText().toString().trim();
		
		// Text that is empty after trimming is not sent.
		if ((postContent != null & postContent.equals(""))) {
			return;
		}
		
		Long currentDate = System.currentTimeMillis() / 1000;
		// The temporary id is the current time in seconds, e.g. 1700000000 becomes "1700000000".
		String tid = String.valueOf(currentDate);
		
		String friendName = "";
		String friendAvatar = "";
		String name = "";
		String avatar = "";

		// Names and avatars are copied from the newest message. If it was sent to the friend, the
		// friend's details are its "to" side; otherwise they are its "from" side.
		if (mDataList.size() > 0) {
			Messages m = (Messages)mDataList.get(0);
			if (m != null) {
				if (m.getToId().equals(mFriendId)) {
					friendName = m.getToName();
					friendAvatar = m.getToPicURL();
					name = m.getFromName();
					avatar = m.getFromPicURL();
				} else {
					friendName = m.getFromName();
					friendAvatar = m.getFromPicURL();
					name = m.getToName();
					avatar = m.getToPicURL();					
				}
			}
		}

		// With no avatar found, for example on an empty conversation, the group profile's picture
		// URL is used.
		if (avatar.length() < 1) {
			avatar = OyeUtils.getValueForKey(AppDataMemberProfile.getGroupProfile(), "picURL");
		}

		String userId = AppDataMemberProfile.getUserId();
		final Messages message = new Messages();
		message.setDate("...");
		message.setFromId(userId);
		message.setFromName(name);
		message.setFromPicURL(avatar);
		message.setId(tid);
		message.setIsLast(true);
		message.setMessage(postContent);
		message.setStatus("sending");
		message.setTimestamp(MessagesController.NEW_MSG_TMP_TIMESTAMP);
		message.setToId(mFriendId);
		message.setToName(friendName);
		message.setToPicURL(friendAvatar);
		// Tags the message with the previous screen time before the tag is reset for the next
		// send.
		message.setTimeTag(Long.toString(mScreenTimeTag));
		
		mScreenTimeTag = System.currentTimeMillis() / 1000;
		
		// The new message is not added to mDataList here; it appears through the reload in
		// sendMessage.
		mMesgText.setText("");
		mRecyclerView.scrollToPosition(0);
		mRecyclerAdapter.notifyDataSetChanged();
		
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				sendMessage(message, true);
			}
		};
		// The send runs 10 ms later on this thread's looper, after the text box has been cleared.
		handler.postDelayed(r, 10);
		
		// The button is swapped for a spinner for a fixed 1 second, whether or not the request has
		// finished.
		mButton.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE); 

		Handler progressHandler = new Handler();
		Runnable hideProgress = new Runnable() {
			
			@Override
			public void run() {
				mButton.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		};
		progressHandler.postDelayed(hideProgress, 1000);
		// Restarts the 3 second guard from the end of this method.
		mLastClickTime = SystemClock.elapsedRealtime();
	}
	
	/**
	 * freshSend true reloads one extra record so the new message shows on top; the list is
	 * reloaded again at the same size once the server replies or fails.
	 */
	private void sendMessage(Messages message, boolean freshSend) 
	{
		((MessagesController)mController).sendMessage(
			message, new OyeCmdResponseHandler()
		{
			@Override
			public void cmdResponse(JSONObject jsObj, String response, int statusCode) {
				refreshScreen(false);
			}

			@Override
			public void cmdResponseError(Integer errCode, int pageNumber) {
				refreshScreen(false);
			}
		});
		// This reload runs right away, before the controller's response arrives.
		refreshScreen(freshSend);
	}
	
	private void deleteMessage(Messages message)
	{
		((MessagesController)mController).deleteMessage(
			message, new OyeCmdResponseHandler()
		{
			@Override
			public void cmdResponse(JSONObject jsObj, String response, int statusCode) {
				refreshScreen(false);
			}

			@Override
			public void cmdResponseError(Integer errCode, int pageNumber) {
				OyeUtils.showInfo("Message can not be deleted");
				refreshScreen(false);
			}
		});
	}
	
	/**
	 * Reloads page 0 with enough records to cover the current list. For example, 20 shown messages
	 * with freshSend give a page size of 21; without it, 20.
	 */
	void refreshScreen(boolean freshSend) 
	{
		// NOTE:
		// For better efficiency, try to just move it 1 step down in middle
		// instead of replacing the whole list
		int size = mDataList.size();
		int pageSize = size + (freshSend ? 1 : 0);
		int currentPage = 0;
		List<?> dataList = 
			mController.getRecords(pageSize, currentPage, mUrlParams);
		// The fetched records are added after initDataList, so they take the place of the list's
		// contents.
		initDataList();
		mDataList.addAll(dataList);

		mRecyclerAdapter.notifyDataSetChanged();
		if (freshSend) {
			mRecyclerView.scrollToPosition(0); // newest message is at position 0
		}
	}

	@Override
	public boolean onBackPressed() {
		String postContent = mMesgText.getText().toString().trim();
		if ((postContent != null) && (postContent.length() > 0)) {
			showDiscardAlert();
		}
		else {
			mActivity.finish();
		}
		// Always returns true, so the back press is handled here even when only the dialog is
		// shown.
		return true;
	}

	private void showDiscardAlert()
	{
		OyeUtils.hideKeyBoard(mActivity);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("Are you sure you want to discard this message?")
		       .setCancelable(false)
		       .setPositiveButton("Discard", 
		    		   new DialogInterface.OnClickListener() 
		       {
				public void onClick(DialogInterface dialog, int id) 
				{
				       	// With the draft cleared, saveMessageText in onPause has nothing to store.
				       	mMesgText.setText("");
			        	mActivity.finish();
			    }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		       {
			       public void onClick(DialogInterface dialog, int id) {
			        }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void saveMessageText() {
		if ((mFriendId == null) || (mFriendId.length() < 1)) 
			{
			return;}
		String postContent = mMesgText.getText().toString().trim();
		// Drafts shorter than 2 characters are not saved.
		if ((postContent != null) && (postContent.length() >= 2)) {
			UserDynamicData.pushInputText("message", mFriendId, postContent);
		}
	}

	private void loadMessageText() {
		// Skips the restore when there is no text box or no friend id to key the draft by.
		if ((mMesgText == null) || (mFriendId == null) || (mFriendId.length() < 1)) return;
		String message = UserDynamicData.pullInputText("message", mFriendId);
		if ((message != null) && (message.length() >= 1)) {
			mMesgText.setText(message);
		}
	}
	
	@Override
	public void onListItemClick(RecyclerView list, View v, int position) {
		super.onListItemClick(list, v, position);
		// Positions outside the list are ignored.
		if ((position < 0) ||
		    (position >= mDataList.size())) {
			return; // null click can happen
		}
		mClickedView = v;
		mClickedItemIndex = position;
		mRecyclerView.showContextMenuForChild(v);
		Log.v("MDF:onListItemClick()", "Position = " + mClickedItemIndex);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if ((mClickedItemIndex < 0) ||
		    (mClickedItemIndex >= mDataList.size())) {
			return; // null click can happen
		}

	    MenuInflater inflater = mActivity.getMenuInflater();
	    inflater.inflate(R.menu.cmenu_conversation_row, menu);
	    
		Messages message = (Messages)mDataList.get(mClickedItemIndex);
		String status = message.getStatus();
		// Resend is offered only for messages whose status is "failed".
		if ((status == null) ||
				(!status.equals("failed"))) {
			menu.removeItem(R.id.id_conv_resend);
		}
		
		Log.v("MDF:onCreateContextMenu()", "Position = " + mClickedItemIndex);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns false when this fragment is not visible, so another fragment receiving the same
		// callback can handle it.
		if (!getUserVisibleHint()) return false;
		boolean bResult = false;
		if ((mClickedItemIndex < 0) ||
		    (mClickedItemIndex >= mDataList.size())) {
			bResult = super.onContextItemSelected(item);
		} else if (mClickedView == null) {
			bResult = super.onContextItemSelected(item);
		} else {
			Log.v("MDF:onContextItemSelected()", "Position = " + mClickedItemIndex);
			
			Messages message = (Messages)mDataList.get(mClickedItemIndex);
			int itemId = item.getItemId();
			if (itemId == R.id.id_conv_copy) {
				OyeUtils.copyTextToClipBoard(mActivity, message.getMessage());
				showToast("Text copied to Clipboard");
				bResult = true;
			} else if (itemId == R.id.id_conv_delete) {
				// The row shows a spinner instead of the avatar until refreshScreen rebinds it
				// after the delete.
				mClickedView.findViewById(R.id.img_user).setVisibility(View.GONE);
				mClickedView.findViewById(R.id.id_progressbar).setVisibility(View.VISIBLE);
				deleteMessage(message);
				bResult = true;
			} else if (itemId == R.id.id_conv_resend) {
				// A resend does not add a row, so the reload keeps the current size.
				sendMessage(message, false);
				bResult = true;
			}
			else {
				bResult = super.onContextItemSelected(item);
			}
		}
		return bResult;
	}

	@Override
	public void onStart() {
		super.onStart();
		loadMessageText();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveMessageText();
		Log.v("MDA: ", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("MDA: ", "onStop");
	}

	@Override
	public void onDestroy() {
		// The update listener is removed before super.onDestroy so the controller stops calling
		// back into this fragment.
		OyeUtils.unbindReferences(mActivity, R.layout.activity_message_details);
		Log.v("MDA: ", "onDestroy");
		mController.removeUpdateListener(this);
		super.onDestroy();
	}
}
