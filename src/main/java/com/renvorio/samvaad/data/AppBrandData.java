/*
 * Holds process-wide static state for the app's brand group: an id and a code set together, an
 * optional custom drawer, and an optional shared "via" text. The id is handed to UserData as the
 * active SGID and is matched against the "groups" array from AppDataCommunities. The matching
 * group's "status" decides which screen showBrandHome opens. The code picks the mail sign-off,
 * hashtag sign-off and share-message text. The text getters call equals on mGroupCode, so the
 * two-argument setAppBrandData must run before any of them.
 */
package com.renvorio.samvaad.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvorio.navdrawer.NavDrawerItem;
import com.renvorio.samvaadlib.BrandMembersActivity;
import com.renvorio.samvaadlib.BrandUpdatesActivity;
import com.renvorio.samvaadlib.BrandVideoUpdatesActivity;
import com.renvorio.samvaadlib.SuperGroupActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBrandData{
    
    /**
     * Brand group id shared by every caller in the process; null or empty makes isBrandParent
     * report true and makes getGroupJSON find no group.
     */
    private static String mGroupId = null;
    private static String mGroupCode = null;
    
    //---------custom navdrawer interface
    private static OyeCustomDrawer mCustomDrawer = null;
    /**
     * Stored without a null check, so getCustomDrawer returns null until a drawer has been set.
     */
    public static void setCustomDrawer(OyeCustomDrawer customDrawer){
        mCustomDrawer = customDrawer;
    }
    public static OyeCustomDrawer getCustomDrawer(){
        return mCustomDrawer;
    }
    /**
     * Callback pair for a custom navigation drawer: one method supplies the item list for an
     * activity, the other receives a clicked position with a context and returns a boolean.
     */
    public interface OyeCustomDrawer{
        public ArrayList<NavDrawerItem> navigationDrawerItems(Activity activity);
        public boolean startActivity(int position, Context context);
    }
    
    /**
     * Stores both values and passes the id on as the active SGID, so later lookups and
     * showBrandHome use this group.
     */
    public static void setAppBrandData(String gid, String gcode){
        mGroupId = gid;
        mGroupCode = gcode;
        UserData.setActiveSGID(gid);
    }
    
    /**
     * Re-sends the stored id to UserData; the id is still null if the two-argument form has not
     * run.
     */
    public static void setAppBrandData(){
        UserData.setActiveSGID(mGroupId);
    }
    
    /**
     * Only the id is checked, so "" gives true and "12" gives false whatever the code holds.
     */
    public static boolean isBrandParent(){
        if(mGroupId == null || mGroupId.length() < 1){
            return true;
        }
        return false;
    }
    
    public static String getGroupCode(){
        return mGroupCode;
    }
    public static String getGroupId(){
        return mGroupId;
    }
    
    /**
     * Re-applies the stored id first, then reads the member status. "Active" or "Pending" opens a
     * brand screen chosen by view: "members", "videos", or the updates screen for any other value.
     * Any other status, including the empty string returned when no group matches, opens
     * SuperGroupActivity. Every path ends by returning true.
     */
    public static boolean showBrandHome(Context context, String view){
        setAppBrandData();
        
        //get brand status and open the matching brand screen
        String memberStatus = getMemberStatus();
        // getMemberStatus builds its result with optString, which gives "" rather than null for a
        // missing key, so the log call and the equals checks below get a non-null string.
        Log.v("RESPONSE: memberStatus", memberStatus);
        if(memberStatus.equals("Active") || memberStatus.equals("Pending")){
            if(view.equals("members")){
                Intent intent = new Intent(context, BrandMembersActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }else if(view.equals("videos")){
                Intent intent = new Intent(context, BrandVideoUpdatesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, BrandUpdatesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        }else{
            Intent intent = new Intent(context, SuperGroupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
        
    return true;
    }
    
    //disables notifications for every community except the brand's own group
    public static void setDefaultNotificationPreferences(){        
        String brandGroupId = getGroupId();
        
        // With no brand id set, no preference is written.
        if(brandGroupId != null){
            JSONObject communities = AppDataCommunities.getCommunities();
            
            if(communities != null){
                try{
                    // If "groups" is missing or an element is not an object, the JSONException
                    // ends the loop silently, and keys already committed stay written.
                    JSONArray groupArray = communities.getJSONArray("groups");
                    
                    for(int count = 0; count < groupArray.length(); count++){
                        // Each preference key is a group id; the brand's own group is skipped, so
                        // its stored value is left as it was.
                        String groupId = groupArray.getJSONObject(count).optString("id");
                        
                        if(!groupId.equals(brandGroupId)){
                            // The edit is committed inside the loop, so each non-brand group costs
                            // one synchronous write; for three groups with one being the brand,
                            // two commits happen.
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
                            SharedPreferences.Editor editor = settings.edit();
                            
                            editor.putBoolean(groupId, false);
                            editor.commit();
                        }
                    }
                }catch(JSONException e ){}
            }//if
        }
    }//setDefaultNotificationPreferences()
    
    //returns the brand's group, or an empty object if none matches
    public static JSONObject getGroupJSON(){
        JSONObject ret = new JSONObject();
        JSONObject communities = AppDataCommunities.getCommunities();
        try{
            JSONArray groupArray = communities.getJSONArray("groups");
            for(int count = 0; count < groupArray.length(); count++){
                ret = groupArray.getJSONObject(count);
                String groupId = ret.optString("id");
                // mGroupId may be null here; String.equals(null) is false, so no group matches.
                if(groupId.equals(mGroupId)){
                    return ret;
                }
            }
            ret = new JSONObject();
        } catch(JSONException e){
            Log.e("ABD", "" + e.getMessage(), e);
        }
        // When no group matches, or the list is empty, the result is an empty object; an unreadable
        // list leaves the last element read.
        return ret;
    }
    
    /**
     * Returns the matched group's "status", or "" when no group matches or the key is absent;
     * showBrandHome treats "" as a non-member status.
     */
    public static String getMemberStatus(){
        JSONObject groupInfo = getGroupJSON();
        return groupInfo.optString("status");
    }// getMemberStatus()
    
    /**
     * Maps each known group code to a mail sign-off and falls back to the generic one for any
     * other code. Because equals is called on mGroupCode, the code must already be set.
     */
    public static String getViaMail(){
        return mGroupCode.equals("aap")? "\n---\nvia AAP Samvaad" :
               mGroupCode.equals("bns")? "\n---\nvia Navyug Samvaad" :
               mGroupCode.equals("bkc")? "\n---\nvia Kavya Samvaad" :
               mGroupCode.equals("mms")? "\n---\nvia MMS Samvaad" :
               mGroupCode.equals("rss")? "\n---\nvia RSS Samvaad" :
               mGroupCode.equals("bst")? "\n---\nvia BST Samvaad" :
               mGroupCode.equals("inc")? "\n---\nvia INC Samvaad" :  "\n---\nvia Samvaad";
    }
    
    /**
     * Only setSharedViaText changes this field; it holds either null or a string longer than one
     * character.
     */
    private static String mSharedViaText = null;
    public static String getViaText(){
    // A stored shared-via text takes priority over the code mapping; for example "abc" yields
    // "\n-\nabc". Without it, the hashtag sign-off is chosen the same way as in getViaMail.
    return mSharedViaText != null && mSharedViaText.length() > 1? "\n-\n" + mSharedViaText :
               mGroupCode.equals("aap")? "\n--- via #AAPSamvaad" :
               mGroupCode.equals("bns")? "\n--- via #NavyugSamvaad" :
               mGroupCode.equals("bkc")? "\n--- via #KavyaSamvaad" :
               mGroupCode.equals("mms")? "\n--- via #MMSSamvaad" :
               mGroupCode.equals("rss")? "\n--- via #RSSSamvaad" :
               mGroupCode.equals("bst")? "\n--- via #BSTSamvaad" :
               mGroupCode.equals("inc")? "\n--- via #INCSamvaad" :  "\n--- via #Samvaad";
    }
    
    /**
     * Builds the share message in three parts: a common opening line, then a four-line block for
     * the group code with a name, a store link and two descriptive lines, then a common feature
     * list. Any code that is not listed gets the generic block.
     */
    public static String getShareAppText(){
        String ret = "Truely amazing, a must have Mobile App.. ";
            
        if(mGroupCode.equals("aap")){
            ret += "\n\nAAP Samvaad - The National Network of Aam Aadmi Party";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadaap";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with AAP members from across the country.";
            ret += "\n- 100% reach on the network of real AAP members";
        }else if(mGroupCode.equals("bns")){
            ret += "\n\nNavyug Samvaad - The National Network of Akhil Bhartiya Navyug Sanstha (ABNS)";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadbns";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with people of ABNS from across the country.";
            ret += "\n- 100% reach on the Swadeshi National Network";
        }else if(mGroupCode.equals("bkc")){
            ret += "\n\nKavya Samvaad - The National Network of Bhartiya Kavya Chaupal";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadbkc";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with Poets and creative Writers from across the country.";
            ret += "\n- 100% reach on the Swadeshi National Network";
        }else if(mGroupCode.equals("mms")){
            ret += "\n\nMMS Samvaad - The National Network of Swadeshi Jagran Manch";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadmms";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with people of Swadeshi Ideology from across the country.";
            ret += "\n- 100% reach on the Swadeshi National Network";
        }else if(mGroupCode.equals("rss")){
            ret += "\n\nRSS Samvaad - The National Network of Rashtriya Swayamsewak Sangh";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadrss";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with Sangh Swayamsewaks from across the country.";
            ret += "\n- 100% reach on the network of Sangh Swayamsewaks";
        }else if(mGroupCode.equals("bst")){
            ret += "\n\nBST Samvaad - The National Network of Bharat Swabhiman";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadbst";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with members of Bharat Swabhiman from across the country.";
            ret += "\n- 100% reach on the network of Bharat Swabhiman";
        }else if(mGroupCode.equals("inc")){
            ret += "\n\nINC Samvaad - The National Network of Indian National Congress";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadinc";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with Congress members from across the country.";
            ret += "\n- 100% reach on the network of real Congress members";
        }else{
            ret += "\n\nSamvaad - The National Network";
            ret += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.oye";
            ret += "\n\nIt's unique and specially designed to connect, manage and communicate with members from across the country.";
            ret += "\n- 100% reach on the network of real people";
        }
        
        // These feature lines are appended after every branch, so every share message ends with
        // the same list and a trailing newline.
        ret += "\n- Read updates of your choice, from any States";
        ret += "\n- Communicate with National, State and Regional Leaders";
        ret += "\n- No need to make Friends, Fans, Followers or Likes";
        ret += "\n- Share on Facebook, WhatsApp, G+, Mail, etc.";
        ret += "\n- And a lot more..\n";

        return ret;
    }
    
    //stores the text appended as "via" to shared messages; invalid values clear it
    public static void setSharedViaText(String via){
        // null, the literal text "null", and any string of length 0 or 1 (for example "x") clear
        // the field. Clearing it makes getViaText fall back to the text chosen by the group code.
        if(via != null && !via.equals("null") && via.length() > 1)
            mSharedViaText = via;
        else 
            mSharedViaText = null;    
    }
    

}//class
