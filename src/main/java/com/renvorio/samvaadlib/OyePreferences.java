/*
 * Builds the settings screen from the user_preferences XML plus preferences added in code: a
 * clipboard checkbox, an optional server-address field, and one notification checkbox per active
 * community. onCreate builds the list. onPostCreate then inserts the app toolbar above it, by
 * climbing view parents on API 14 and later or by rebuilding the content view on older releases.
 * Notification checkboxes are keyed by group id, so each stores a per-group boolean.
 */
package com.renvorio.samvaadlib;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppDataCommunities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OyePreferences extends PreferenceActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.user_preferences);

        // The XML must define categories keyed "settings" and "notifications"; the added
        // preferences go into those.
        PreferenceCategory settingPrefs = (PreferenceCategory)getPreferenceScreen().findPreference("settings");
        
        CheckBoxPreference cbp = new CheckBoxPreference(this);
        cbp.setTitle("Copy Text to Clipboard");
        cbp.setKey("AutoCopy");
        cbp.setDefaultValue(true);
        cbp.setSummaryOff("Do Not Copy");
        cbp.setSummaryOn("Yes, when I share Image or Text");
        settingPrefs.addPreference(cbp);

        // The server-address field appears only when the shared int "set-ip" is 1; the default 0
        // hides it.
        if ( OyeSharedData.readInt("set-ip", 0) == 1 ) { // Configurable EndPoint;
            EditTextPreference etp = new EditTextPreference(this);
            etp.setTitle(R.string.text_server_ip_name);
            etp.setKey("prefServerIP");
            etp.setSummary(R.string.text_server_ip_summary);
            settingPrefs.addPreference(etp);
        }

        PreferenceCategory notificationPrefs = (PreferenceCategory)getPreferenceScreen().findPreference("notifications");
        setDynamicNotificationPreferences(notificationPrefs);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause so leaving the screen slides it down, mirroring the slide-up entry in
        // onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        LinearLayout root;
        View toolbarView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View content = findViewById(android.R.id.list); // Preference list on 4.0 and above
            // Climbs three levels from the list to the LinearLayout holding the preference screen.
            // This relies on the platform's layout nesting, and the toolbar is inserted as its
            // first child.
            root = (LinearLayout) content.getParent().getParent().getParent();
            toolbarView = LayoutInflater.from(this).inflate(R.layout.apptoolbar, root, false);
            root.addView(toolbarView, 0); // insert at top
        } else {
            // On older releases the list is detached and re-added with the toolbar after it. The
            // toolbar therefore draws on top, and the list's top padding equals the toolbar height
            // so no item sits under it.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ListView lv = (ListView) content.getChildAt(0);
            content.removeAllViews();
            
            toolbarView = LayoutInflater.from(this).inflate(R.layout.apptoolbar, content, false);

            
            int height;
            TypedValue tv = new TypedValue();
            // The height comes from the theme's actionBarSize, converted to pixels. If that
            // attribute doesn't resolve, the inflated view's current height is used.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            } else {
                height = toolbarView.getHeight();
            }
            lv.setPadding(0, height, 0, 0);
            
            content.addView(lv);
            content.addView(toolbarView);
        }




        Toolbar toolbar = (Toolbar)toolbarView.findViewById(R.id.toob_bar);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setTitle("Settings");

        // Set the icon for Navigation (which here, acts as Up)
        toolbar.setNavigationIcon(R.drawable.ic_launcher);
        // The navigation icon acts as Up by finishing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    private void setDynamicNotificationPreferences(PreferenceCategory notifyPrefs) {

        try {
            JSONObject communities = AppDataCommunities.getCommunities();

            if ( communities != null ) {
                // A brand app clears the id, so every active community is listed. Otherwise only
                // the community whose id matches AppBrandData's group id gets a checkbox.
                String appGrpId = AppBrandData.getGroupId();
                if ( AppBrandData.isBrandParent()  ) {  // Brand App

                    appGrpId = null;
                }


                // A missing "groups" array or a malformed entry throws JSONException, which is
                // swallowed. Checkboxes already added stay, and the rest are skipped.
                JSONArray groupsArray = communities.getJSONArray("groups");
                for ( int i = 0; i < groupsArray.length(); i++) {
                    JSONObject group = groupsArray.getJSONObject(i);

                    String status = group.optString("status");
                    // Only an exact "Active" status qualifies; optString gives "" for a missing
                    // status, which also skips the group.
                    if ( status == null || !status.equals("Active") ) {

                        continue;  // Only for Active Membership Community
                    }

                    if ( appGrpId != null  && appGrpId.length() > 0 ) {
                        // For a Brand App
                        String groupId = group.optString("id");
                        if ( !groupId.equals( appGrpId )) {

                            continue;
                        }
                    }

                    CheckBoxPreference cb = new CheckBoxPreference(this);
                    cb.setTitle(group.optString("name"));
                    // The group id is the stored key, so two groups sharing an id would share one
                    // notification setting.
                    cb.setKey(group.optString("id"));   // Must be Unique
                    cb.setDefaultValue(true);
                    cb.setSummaryOff("Notifications Off");
                    cb.setSummaryOn("Notifications On");
                    notifyPrefs.addPreference(cb);
                }
            }

        }catch (JSONException ex) {
        }
    }
}
