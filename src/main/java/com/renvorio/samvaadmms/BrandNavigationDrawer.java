/*
 * Supplies the brand's navigation drawer. One method builds the list of section headers and titled
 * items with icons, and the other maps a tapped position to the screen it opens. The position
 * checks treat 6 and 9 as headers, which matches counting every list entry, headers included. So
 * the built list and the position chain must be changed together.
 */
package com.renvorio.samvaadmms;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvorio.navdrawer.NavDrawerItem;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaadlib.SamvaadLib;

import java.util.ArrayList;

public class BrandNavigationDrawer implements AppBrandData.OyeCustomDrawer {

	@Override
	public ArrayList<NavDrawerItem> navigationDrawerItems(Activity activity) {
        // nav drawer titles
        String[] menuTitles = activity.getResources()
        		.getStringArray(R.array.app_drawer_array);
        //
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        // Header entries take only a label and carry no icon.
        navDrawerItems.add(new NavDrawerItem("THE NATIONAL NETWORK"));
        navDrawerItems.add(new NavDrawerItem(menuTitles[0], R.drawable.ic_action_home));
        // Only videos, messages and notifications get a third string argument; the other items use
        // the two-argument form.
        navDrawerItems.add(new NavDrawerItem(menuTitles[1], R.drawable.ic_action_videos, "videos"));
        navDrawerItems.add(new NavDrawerItem(menuTitles[2], R.drawable.ic_action_members));
        navDrawerItems.add(new NavDrawerItem(menuTitles[3], R.drawable.ic_action_messages, "messages"));
        navDrawerItems.add(new NavDrawerItem(menuTitles[4], R.drawable.ic_action_notification, "notifications"));
        navDrawerItems.add(new NavDrawerItem("ACCOUNT & SETTINGS"));
        navDrawerItems.add(new NavDrawerItem(menuTitles[5], R.drawable.ic_action_account));
        navDrawerItems.add(new NavDrawerItem(menuTitles[6], R.drawable.ic_action_settings));
        navDrawerItems.add(new NavDrawerItem("INFO"));
        navDrawerItems.add(new NavDrawerItem(menuTitles[7], R.drawable.ic_action_guidelines));
        navDrawerItems.add(new NavDrawerItem(menuTitles[8], R.drawable.ic_action_help));
        navDrawerItems.add(new NavDrawerItem(menuTitles[9], R.drawable.ic_action_about));
        // menuTitles[10] is the highest index read, so app_drawer_array needs at least 11 entries
        // or building the list throws.
        navDrawerItems.add(new NavDrawerItem(menuTitles[10], R.drawable.ic_action_power));
		return navDrawerItems;
	}
	
	@Override
	public boolean startActivity(int position, Context context) {
		Log.v("BND:startActivity()", "Postision = "+position);
	    // Positions 1 to 3 all open the brand home and differ only in the tab name passed.
	    if(position==0) {//profile
	        SamvaadLib.startMyProfileActivity(context);
	    } else if(position==1) {//home
	    	AppBrandData.showBrandHome(context, "posts");
	    } else if(position==2) {//videos
	    	AppBrandData.showBrandHome(context, "videos");
	    } else if(position==3) {//members
	    	AppBrandData.showBrandHome(context, "members");
	    } else if(position==4) {//messages
	    	SamvaadLib.startMessagesActivity(context);
	    } else if(position==5) {//notifications
	    	SamvaadLib.startNotificationsActivity(context);
	    } else if(position==6) {// section header, nothing to start
	    } else if(position==7) {//account
	        SamvaadLib.startMyProfileActivity(context);
	    } else if(position==8) {//settings
	        SamvaadLib.startOyePreferences(context);
	    } else if(position==9) {// section header, nothing to start
	    } else if(position==10) {//guidelines
	    	SamvaadLib.startGuidelinesActivity(context);
	    } else if(position==11) {
	    	SamvaadLib.startHelpActivity(context);
	    } else if(position==12) {
	        SamvaadLib.startAboutActivity(context);
	    } else if(position==13) {
	    	// Logout is the last entry, index 13 of the 14 built above.
	    	SamvaadLib.onLogout(context);
	    } 
      // True comes back for every position, including headers and values outside 0 to 13, which
      // start nothing.
      return true;
	}

}
