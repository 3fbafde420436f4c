/*
 * Caches the signed-in member's profile and group profile as static JSON objects, each mirrored to
 * its own file. Setters write both the field and the file, and getters load from the file the
 * first time they find the field null. The field readers use optString on the cached profile, so a
 * missing key comes back as an empty string. loadProfile fetches a fresh profile through
 * OyeCmdHandler and stores it with setProfile, and the admin, gender and team checks build on
 * these readers.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataMemberProfile
{

    /**
     * Member profile; null until it is set or first read back from its file by getProfile.
     */
    private static JSONObject mProfile = null;
    /**
     * Group profile; null until it is set or first read back from its file by getGroupProfile.
     */
    private static JSONObject mGroupProfile = null;


    private static long mLoadAttemptTime = 0;
    /**
     * True while a loadProfile request is outstanding; both the response path and the error path
     * clear it so that a later call can start a new request.
     */
    private static boolean mLoadInProgress = false;


    //if current user the admin of the brand application
    public static boolean isAdmin()
    {
        boolean    result    =    false;

        // The email is compared only when the stored "set-ip" value is 1; the default of 0 makes
        // the result false.
        int    setIp    =    OyeSharedData.readInt("set-ip", 0);
        if(setIp == 1)
        {
            String    email    =    AppDataMemberProfile.getEmail();
            if((email != null) && (email.equals("admin@mail.example")) )
            {
                result    =    true;
            }
        }

        return result;
    }

    public static void setGroupProfile(JSONObject profileGroup)
    {
        AppDataMemberProfile.mGroupProfile = profileGroup;
        OyeUtils.writeToFile("sg_my_gup_data.txt", mGroupProfile);
    }

    static boolean isGroupProfileAvailable()
    {
        boolean result = false;
        JSONObject profileGroup = AppDataMemberProfile.getGroupProfile();
        if (profileGroup != null)
        {
            String str = profileGroup.toString();
            // Checks the length of the serialized text, so an empty object "{}" (length 2) counts
            // as unavailable.
            if (str.length() >= 6)
            {
                result = true;
            }
        }
        return result;
    }

    public static JSONObject getGroupProfile()
    {

        if (AppDataMemberProfile.mGroupProfile == null)
        {
            AppDataMemberProfile.mGroupProfile = OyeUtils.readFromFile("sg_my_gup_data.txt");
        }

        return AppDataMemberProfile.mGroupProfile;
    }

    public static void setProfile(JSONObject profile)
    {
        AppDataMemberProfile.mProfile = profile;
        OyeUtils.writeToFile("sg_profile_data.txt", AppDataMemberProfile.mProfile);
    }

    public static void setProfileFromResponse(JSONObject response)
    {
        try
        {
            //get the profile data
            JSONObject profile = response.getJSONObject("profile");
            // An empty profile object is skipped so it cannot overwrite the cached profile; a
            // missing "profile" key throws and is only logged.
            if (profile.length() > 0)
                AppDataMemberProfile.setProfile(profile);
        }
        catch (JSONException e)
        {
            Log.w("AD:setMyProfile: ", "" + e.getMessage());
        }
    }

    public static boolean isProfileAvailable()
    {
        boolean result = false;
        String profileId = getUserId();
        if (profileId != null)
        {
            // optString returns "" for a missing id, so this is true only when the id is
            // non-empty.
            if (profileId.length() >= 1)
            {
                result = true;
            }
        }
        return result;
    }

    public static JSONObject getProfile()
    {

        if (AppDataMemberProfile.mProfile == null)
        {
            // Once loaded, the cached object is reused and the file is not read again.
            AppDataMemberProfile.mProfile = OyeUtils.readFromFile("sg_profile_data.txt");
        }

        return AppDataMemberProfile.mProfile;
    }

    public static String getUserId()
    {
        return getProfile().optString("id");
    }

    public static String getName()
    {
        return getProfile().optString("name");
    }


    public static String getEmail()
    {
        return getProfile().optString("email");
    }

    public static String getBirthday()
    {
        return getProfile().optString("birthday");
    }


    public static String getState()
    {
        String state    =    OyeUtils.getValueForKey(getGroupProfile(), "state");
        Log.v("ADMP:getState()", "State = "+state);
        return state;
    }

    static boolean    isFemaleMember()
    {
        boolean    result    =    false;
        String    gender    =    AppDataMemberProfile.getGender();
        if(gender.toLowerCase(Locale.US).equals("female"))
        {
            result    =    true;
        }

        return result;
    }

    public static boolean ifMemberHasTeam()
    {
        boolean result = false;
        // Read through getGroupProfile, so a group profile that exists only on file counts too.
        JSONObject miniProfile = getGroupProfile();
        if(miniProfile != null)
        {
            String rights = miniProfile.optString("rights");
            if ((rights != null) && (rights.length() > 0))
            {
                // The rights value is mapped to a rank code, and only the four codes tested below
                // mean the member has a team.
                String ranks = AppData.getCodeForMemberRank(rights);
                if((ranks != null) && ((ranks.equals("ctm")) || (ranks.equals("ntm")) || (ranks.equals("stm")) || (ranks.equals("rtm")) ))
                {
                    result = true;
                }
            }
        }

        return result;
    }

    public static String getHeadline()
    {
        return getProfile().optString("headline");
    }

    public static String getPicURL()
    {
        return getProfile().optString("picURL");
    }

    public static String getGender()
    {
        String gender = getProfile().optString("gender");
        // Anything other than a case-insensitive "female", including an empty or missing value,
        // becomes "male", so callers only ever see these two strings.
        if (gender.toLowerCase(Locale.US).equals("female"))
        {
            gender = "female";
        }
        else
        {
            gender = "male";
        }
        return gender;
    }

    public interface LoadProfileResponse
    {
        void onProfileLoaded();
    }

    ;

    public static void loadProfile(final Context context, final LoadProfileResponse listener)
    {
        // While a request is outstanding, further calls do nothing and their listener is never
        // called.
        if (!mLoadInProgress)
        {

            long currTime = System.currentTimeMillis();

            // A call made within 3000 ms of the last attempt returns without sending a request and
            // moves that time forward to now; a sent request records it too.
            if (currTime < (mLoadAttemptTime + (3 * 1000)))
            {
                mLoadAttemptTime = currTime;
                return;
            }
            mLoadAttemptTime = currTime;

            mLoadInProgress = true;
            OyeCmdHandler oyeCmdHandler = new OyeCmdHandler(context);
            Bundle params = new Bundle();
            oyeCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_MY_PROFILE, null, params, new OyeCmdResponseHandler()
            {

                // On error the listener is not called; only the in-progress flag is cleared.
                public void cmdResponseError(Integer errorCode, int operation)
                {
                    Log.v("ADMP:loadProfile()", "Profile can't be loaded");
                    mLoadInProgress = false;
                }

                public void cmdResponse(JSONObject response, String urlMaster, int operation)
                {
                    try
                    {
                        //get the profile data
                        JSONObject profile = response.getJSONObject("profile");
                        // Unlike setProfileFromResponse, this stores the profile even when it is
                        // empty; the flag is cleared before the listener runs, so the listener may
                        // start another load.
                        setProfile(profile);
                        mLoadInProgress = false;
                        listener.onProfileLoaded();
                    }
                    catch (JSONException e)
                    {
                        mLoadInProgress = false;
                        Log.e("Profile:cmdResponse: ", "" + e.getMessage());
                    }
                }
            });
        }
    }


}
