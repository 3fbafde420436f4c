/*
 * Shows a list of guideline cards read from the local JSON file sg_guidelines.txt and sets the
 * action bar title from it. A footer button lets the user dismiss the current guide. The file's
 * "items" array fills the shared data list that the adapter renders. The guide's "guideId" is
 * compared with the last id saved under "guide-id". The footer appears only for a guide the user
 * has not dismissed yet. Dismissing it saves that id.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvorio.samvaad.ui.OyeFragmentList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuidelinesFragment extends OyeFragmentList  {
	
	LinearLayout mGuideFooter;
	Button mGuideBtnTitle;
	String mGuideId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("GLF", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("GLA: ","onCreateView");
		View rootView = inflater.inflate(R.layout.activity_guidelines, container, false);
		super.onCreateListView(rootView, inflater);
		mRecyclerAdapter = new GuidelinesListAdaptor(mActivity, this, R.layout.guidelines_row_1, mDataList,
				mCommonViews, mCmdHandler);
		mRecyclerView.setAdapter(mRecyclerAdapter);

		mGuideFooter = (LinearLayout)rootView.findViewById(R.id.id_guide);
		mGuideBtnTitle = (Button)rootView.findViewById(R.id.id_guide_btn);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void loadData() {
	}
	
	@Override
	public void onStart() {
		// updateUI runs on every start, so the file is re-read and the list is rebuilt each time
		// the fragment becomes visible.
		super.onStart();
		updateUI();
	}	
	
	void updateUI() {
		// The footer starts hidden on each pass and is shown again only by the new-guide check
		// below.
		mGuideFooter.setVisibility(View.GONE);
		JSONObject guideObj = OyeUtils.readFromFile("sg_guidelines.txt");
		JSONArray items;
		try {
			items = guideObj.getJSONArray("items");
			// The list is cleared only after "items" is found. If a later item fails to parse, the
			// list keeps the items read before it, and the method returns without refreshing.
			mDataList.clear();
			for(int i=0;i<items.length();i++) {
				JSONObject anItem = items.getJSONObject(i);
				mDataList.add(anItem);
			}
		} catch (JSONException e) {
			Log.v("GLA:updateUI", ""+e.getMessage(), e);
			return;
		}
		String title = guideObj.optString("title");
		mActivity.getSupportActionBar().setTitle(title);
		String btnTitle = guideObj.optString("btn2Title");
		if(btnTitle!=null && btnTitle.length()>0)
			mGuideBtnTitle.setText(btnTitle);
		
		// Compare with guideId
		mGuideId = guideObj.optString("guideId");
		String lastId = OyeSharedData.read("guide-id");
		// An empty guideId returns here, before the button tag is set and before the adapter
		// refresh below.
		if(mGuideId.length()<1) return;
		
		// check option = "show"
		if(! mGuideId.equals(lastId)) {
			String option = guideObj.optString("option");
			if(option.equals("show")) {

			}
			else {
				showFooterButton();
			}
		}
		// The button carries the id of the guide it dismisses.
		mGuideBtnTitle.setTag(mGuideId);

		mRecyclerAdapter.notifyDataSetChanged();
	}
	
	private void hideFooterButton() {
		mRecyclerView.setPadding(0, 0, 0, 0);
		mGuideFooter.setVisibility(View.GONE);
		mRecyclerAdapter.notifyDataSetChanged();
	}
	
	private void showFooterButton() {
		// The 60-pixel bottom padding keeps the last card from sitting under the visible footer.
		// hideFooterButton sets it back to 0.
		mRecyclerView.setPadding(0, 0, 0, 60);
		mGuideFooter.setVisibility(View.VISIBLE);
	}

	public void actionHideGuideButton(View view) {
		hideFooterButton();
		
		// Saving the id is what keeps the footer hidden on later starts, until the file's guideId
		// changes.
		OyeSharedData.save("guide-id", mGuideId);
		OyeUtils.showInfo("Thank You.");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("GLA: ", "onPause");
	}	

	@Override
	public void onStop() {
		super.onStop();
		Log.v("GLA: ", "onStop");
	}	

	@Override
	public void onDestroy() {
		OyeUtils.unbindReferences(mActivity, R.layout.activity_guidelines);
		Log.v("GLA: ", "onDestroy");
		// The adapter is released and the list references are cleared, so the destroyed fragment
		// does not keep them alive.
		if(mRecyclerAdapter!=null) mRecyclerAdapter.onDestroy();
		mRecyclerAdapter = null;
		mRecyclerView = null;
		super.onDestroy();
	}
}
