/*
 * Fills a navigation drawer list from a list of NavDrawerItem rows, where position 0 is a profile
 * header and every other position is either a section heading or a clickable entry. getView
 * inflates one of two layouts, keeps a ViewHolderNavDrawerItem in the tag of entry rows, and fills
 * each row from its item plus counters read through OyeSharedData. When the member profile is not
 * yet available, the header asks AppDataMemberProfile to load it with this adapter as the
 * callback, and onProfileLoaded redraws the list so the header can show the name and avatar.
 */
package com.renvorio.navdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.ViewHolderNavDrawerItem;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.R;
import com.renvorio.volley.images.CircularNetworkImageView;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter implements AppDataMemberProfile.LoadProfileResponse {
	private Context mContext;
	private ArrayList<NavDrawerItem> mNavDrawerItems;
	/**
	 * Static, so one value is shared by every adapter instance; each new adapter resets it to
	 * false, a heading row sets it true and the next entry row sets it back to false.
	 */
	private static boolean mTopItem;   
 
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.mContext = context;
        this.mNavDrawerItems = navDrawerItems;
        mTopItem = false;  
    }
    
    @Override
    public int getCount() {
    	return mNavDrawerItems.size();
    }
    
    @Override
    public Object getItem(int position) {
    	return mNavDrawerItems.get(position);
    }
    
    @Override
    public long getItemId(int position) {
    	return position;
    }
    
	/**
	 * Position 0 gets its own type, so the list hands the header view back only for position 0,
	 * and only entry views, which carry a holder tag, for the other positions.
	 */
	@Override
	public int getItemViewType(int position) {
		return (position==0) ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ViewHolderNavDrawerItem holder=null;
        // Only freshly inflated entry rows get a holder here; a recycled row keeps its earlier
        // tag, which is read further down.
        if (convertView == null) {
        	final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	if (position==0) {
        		convertView = inflater.inflate(R.layout.row_drawer_header, parent, false);
        	} else {
        		convertView = inflater.inflate(R.layout.row_drawer_item, parent, false);
        		holder = new ViewHolderNavDrawerItem(convertView);
                convertView.setTag(holder);
        	}
        } 
        if (position==0) {
        	TextView titleView = (TextView) convertView.findViewById(R.id.title);
            // Until the profile is loaded, the title and avatar keep their inflated state;
            // onProfileLoaded later triggers a redraw that takes the else branch.
            if (!AppDataMemberProfile.isProfileAvailable()) {
            	// start loading the profile
            	AppDataMemberProfile.loadProfile(mContext, this);
            } else {
                // load profile picture
            	CircularNetworkImageView avatar = (CircularNetworkImageView)convertView.findViewById(R.id.avatar);
            	String url = AppDataMemberProfile.getPicURL();
            	// Only a URL of more than one character is passed to the image loader; otherwise
            	// the avatar keeps its layout default.
            	if (url.length() > 1) {
            		// set the avatar view
                    OyeCmdHandler.loadImage(url, avatar);
            	}
            	// set the name
                titleView.setText(AppDataMemberProfile.getName());
            }
        } else  {
        	if (null==holder)
            	holder = (ViewHolderNavDrawerItem) convertView.getTag();
            NavDrawerItem item = mNavDrawerItems.get(position);
            String header = item.getHeader(); 
            // Both layouts live in one row view, so each branch sets both visibilities; a recycled
            // row would otherwise keep the layout shown for its previous item.
            if ((null!=header) && (header.length() > 0)) {
            	mTopItem = true;
            	holder.mHeaderLayout.setVisibility(View.VISIBLE);
            	holder.mItemLayout.setVisibility(View.GONE);
            	holder.mHeaderText.setText(header);
            } else {
            	holder.mHeaderLayout.setVisibility(View.GONE);
            	holder.mItemLayout.setVisibility(View.VISIBLE);
                if (mTopItem) {
                }
            	mTopItem = false;
            	// set icon
            	holder.mItemImg.setImageResource(item.getIcon());
                // Set the name
            	holder.mItemTitle.setText(item.getTitle());
                // Set the count
            	String tag = item.getTag();
                // Hidden first so a recycled row never keeps a badge from an earlier item; rows
                // with no tag return here with the badge hidden.
                holder.mItemCount.setVisibility(View.GONE);
                if (null==tag || tag.length() < 1) return convertView;
                
                if (tag.equals("messages")) {
            		// The stored count is shown as text unchanged, so "5" shows a badge reading 5,
            		// while the default "0" or an empty value leaves it hidden; the notifications
            		// and videos branches use the same test.
            		String value = OyeSharedData.read("message-count", "0");
            		if (value.length() > 0 && !value.equals("0")) {
            			holder.mItemCount.setVisibility(View.VISIBLE);
            			holder.mItemCount.setText(value);
            		}
            	} else if (tag.equals("notifications")) {
            		String value = OyeSharedData.read("notification-count", "0");
            		if (value.length() > 0 && !value.equals("0")) {
            			holder.mItemCount.setVisibility(View.VISIBLE);
            			holder.mItemCount.setText(value);
            		}
            	} else if (tag.equals("videos")) {
            		String value = OyeSharedData.read("video-count", "0");
            		if (value.length() > 0 && !value.equals("0")) {
            			holder.mItemCount.setVisibility(View.VISIBLE);
            			holder.mItemCount.setText(value);
            		}
            	} 
            }
        }        
        return convertView;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	// Positions 6 and 9 report disabled, so the list does not treat them as clickable; this
    	// depends on the order of the supplied item list.
    	return (position != 6 && position != 9);
    }

	@Override
	public void onProfileLoaded() {
		// Called by AppDataMemberProfile once loading finishes; the redraw makes getView read the
		// now available profile for the header.
		notifyDataSetChanged();
	} 
 }
