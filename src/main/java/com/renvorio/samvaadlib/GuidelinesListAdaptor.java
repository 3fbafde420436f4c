/*
 * Renders each guideline card from a JSONObject in the shared list. It inflates guidelines_row_1
 * for every row and shows or hides the image, title and description depending on whether the item
 * has a non-empty value for each.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.OyeCommonViews;
import com.renvorio.samvaad.ui.OyeFragmentList;
import com.renvorio.samvaad.ui.OyeRecyclerAdaptor;
import com.renvorio.samvaad.ui.ViewHolderGuidelines;

import java.util.List;

import org.json.JSONObject;

public class GuidelinesListAdaptor extends OyeRecyclerAdaptor {

	public GuidelinesListAdaptor(Context context, OyeFragmentList frag,
			int rowResource, List<Object> dataList,
			OyeCommonViews commonViews, OyeCmdHandler cmdHandler) {
		// Only the fragment, data list and common views are handed on. The context, row resource
		// and command handler arguments are not kept.
		super(frag, dataList, commonViews);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.guidelines_row_1, parent, false);
		ViewHolderGuidelines holder = new ViewHolderGuidelines(v);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		super.onGetView(position);
		// The cast relies on the list holding only the JSONObjects that
		// GuidelinesFragment.updateUI adds.
		JSONObject item = (JSONObject)mDataList.get(position);
		ViewHolderGuidelines holder = (ViewHolderGuidelines)vh;
		String img;
		String txt;
		img = item.optString("image");
		// optString yields "" for a missing key, so an item without "image" takes the GONE branch.
		// Each field sets visibility in both branches, because holders are recycled and would
		// otherwise keep the previous row's state.
		if(img.length()>0) {
			holder.mImage.setVisibility(View.VISIBLE);
			OyeCmdHandler.loadImage(img, holder.mImage);
		}
		else holder.mImage.setVisibility(View.GONE);
		
		txt = item.optString("title");
		if(txt.length()>0) { holder.mTitle.setText(txt); holder.mTitle.setVisibility(View.VISIBLE); }
		else holder.mTitle.setVisibility(View.GONE);

		txt = item.optString("description");
		if(txt.length()>0) { holder.mDescription.setText(txt); holder.mDescription.setVisibility(View.VISIBLE); }
		else holder.mDescription.setVisibility(View.GONE);
	}

}
