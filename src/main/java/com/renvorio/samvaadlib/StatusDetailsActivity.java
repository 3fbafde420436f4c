/*
 * Hosts StatusDetailsFragment in the single-fragment layout and adds a popup listing who liked the
 * post. The nested LikeCmdResponseHandler owns that popup. actionShowLikes builds the dialog,
 * list, footer and adapter, then calls loadData, which asks OyeCmdHandler for a page and names the
 * activity's mLikeCmdHandler as the callback. cmdResponse appends the returned "likesList" entries
 * to mDataList, refreshes the adapter and moves to the next page, so later onLoadMoreData calls
 * extend the same list. onPause dismisses the popup.
 */
package com.renvorio.samvaadlib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaad.ui.StatusDetailsFragment;
import com.renvorio.samvaad.ui.StatusDetailsLikesListAdaptor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Status Details Activity implementation, extends from
 * OyeFragmentBaseActivity
 */

public class StatusDetailsActivity extends OyeFragmentBaseActivity {

	/**
	 * Created in onCreate and then used by onPause, the likes action and paging. The handler's
	 * loadData passes this field, not the handler's own this, as the response callback.
	 */
	protected LikeCmdResponseHandler mLikeCmdHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Seting default layout
		setContentView(R.layout.activity_fragment);
		Log.v("SDA", "onCreate");

		// Add Fragment
		setFragment(new StatusDetailsFragment());

		// Up Navigation
		setHomeAsUpEnabled(savedInstanceState);

		// Handlers Class
		mLikeCmdHandler = new LikeCmdResponseHandler(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("SDA", "onNewIntent");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLikeCmdHandler.onPause();
		Log.v("SDA: ", "onPause");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SDA: ", "onStop");
	}

	@Override
	protected void onDestroy() {
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("SDA: ", "onDestroy");
		// The post held in AppData is cleared only on destroy, not on pause or stop, so it stays
		// set while the activity is in the background.
		AppData.setPostStatus(null);
		super.onDestroy();
	}

	public void actionShowLikes(View v) {
		mLikeCmdHandler.actionShowLikes(v);
	}

	/**
	 * Paging relies on fields that actionShowLikes creates, so it only works after the likes popup
	 * has been opened at least once.
	 */
	public void onLoadMoreData() {
		mLikeCmdHandler.loadData();
	}

	// Like Response Handler Class

	class LikeCmdResponseHandler implements OyeCmdResponseHandler {

		private StatusDetailsActivity mContext;
		protected OyeCmdHandler mCmdHandler;
		protected ArrayList<JSONObject> mDataList;
		private LinearLayout mInitialLoading;
		protected View mListFooterLoadingView;
		protected StatusDetailsLikesListAdaptor mListAdapter;
		protected ListView mListView;
		private Dialog mDialogPopup;

		// Constructor, init the class.
		LikeCmdResponseHandler(StatusDetailsActivity context) {
			Log.d("LIKE: ", "LikeCmdResponseHandler");
			mContext = context;
		}

		/**
		 * Each call builds a new dialog, a new OyeCmdHandler and an empty mDataList, so a reopened
		 * popup starts its list from nothing instead of adding to the last one. The first request
		 * is sent only after the dialog is shown.
		 */
		public void actionShowLikes(View v) {
			Log.d("LIKE: ", "actionShowLikes");
			mDialogPopup = new Dialog(mContext);
			mDialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialogPopup.setContentView(R.layout.dialog_like);
			mDialogPopup.setCancelable(true);
			TextView headerText = (TextView) mDialogPopup
					.findViewById(R.id.id_header_text);
			headerText.setText("People who Liked this post");
			final Button closeButton = (Button) mDialogPopup
					.findViewById(R.id.btn_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogPopup.dismiss();
				}
			});

			mCmdHandler = new OyeCmdHandler(mContext);
			mDataList = new ArrayList<JSONObject>();

			// Loading
			mInitialLoading = (LinearLayout) mDialogPopup
					.findViewById(R.id.id_progressbar_view);

			// List-View
			mListView = (ListView) mDialogPopup
					.findViewById(android.R.id.list);
			mListFooterLoadingView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listview_footer_loading, mListView, false);
			// On older Android versions, footer views must be added before setAdapter. The footer
			// starts invisible, and loadData decides whether it shows.
			mListView.addFooterView(mListFooterLoadingView);
			mListFooterLoadingView.setVisibility(View.INVISIBLE);

			// ListAdapter
			mListAdapter = new StatusDetailsLikesListAdaptor(mContext,
					mDataList, mCmdHandler);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer takes the list position just past the data. With three likes,
					// tapping the footer gives position 3, and 3 > 3 fails, so the tap is ignored.
					if (mDataList.size() > position) {
						JSONObject member = mDataList.get(position);
						String type = member.optString("type");
						// Only entries of type "gup" open the member screen. Their "id" and
						// "owner" are saved first under the selected-member and selected-user
						// keys, and the popup closes after the screen starts.
						if (!type.equals("gup")) {
							OyeUtils.showInfoLong("User is not a Member");
						} else {
							OyeSharedData.save("selected-member-id",
									"" + member.optString("id"));
							OyeSharedData.save("selected-user-id",
									"" + member.optString("owner"));
							SamvaadLib.startSuperMemberActivity(mContext);
							mDialogPopup.dismiss();
						}
					}
				}
			});
			mListView.setAdapter(mListAdapter);
			mDialogPopup.show();

			loadData();
		}
	
		protected void loadData() {
			Log.d("LIKE: ", "loadData");
			String data = null;
			mCmdHandler.showProgress(false);
			// The spinner in the popup body is for the first page only; once items are listed, the
			// footer shows progress instead.
			if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_STATUS_LIKES, data, mLikeCmdHandler)) {
				// Show progress bar only if loading initial content
				if (mDataList.size() == 0) {
					mInitialLoading.setVisibility(View.VISIBLE);
				}
			}

			if (mCmdHandler.getPagination() == 0) {
				mListFooterLoadingView.setVisibility(View.INVISIBLE);
			} else {
				mListFooterLoadingView.setVisibility(View.VISIBLE);
			}
		}

		protected void onLoadMoreData() {
			loadData();
		}

		@Override
		public void cmdResponse(JSONObject response, String result, int page) {
			mListFooterLoadingView.setVisibility(View.GONE);
			mInitialLoading.setVisibility(View.GONE);
			if (result.equals("1")) {
				try {
					JSONArray data = response.getJSONArray("likesList");
					for (int i = 0; i < data.length(); i++) {
						JSONObject member = data.getJSONObject(i);
						Log.v("LIKED BY", "Member: " + member.toString());
						mDataList.add(member);
					}
				} catch (JSONException ex) {
					OyeUtils.showInfo("Bad Response! Please retry..");
					Log.e("SDA: ", "" + ex.getMessage());
					return;
				}
				mListAdapter.notifyDataSetChanged();
				// Move pagination to next page for fetching more data
				mCmdHandler.setNextPage();
			}
		}

		@Override
		public void cmdResponseError(Integer statusCode, int page) {
			mListFooterLoadingView.setVisibility(View.GONE);
			mInitialLoading.setVisibility(View.GONE);
		}

		protected void onPause() {
			// Nulling the dialog after dismissing it keeps a second pause from dismissing it
			// again.
			if (mDialogPopup != null) {
				mDialogPopup.dismiss();
			}
			mDialogPopup = null;
			Log.d("LIKE: ", "onPause");
		}
	}
}
