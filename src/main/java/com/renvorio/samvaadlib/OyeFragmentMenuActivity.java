/*
 * An abstract base activity that turns action-bar menu choices and layout click handlers into
 * navigation. Each action either starts another activity, shows a confirmation dialog, or hands
 * the click to the fragment held in the inherited mFragment. onCreate reads the
 * "createParentForUpNavigation" extra, which decides how Up behaves. onOptionsItemSelected
 * dispatches by item id and passes unknown ids to the superclass. Most view-click actions first
 * pass an OyeUtils click gate, then cast mFragment to the list type they need and do nothing for
 * any other type. Posting paths check the membership status in the group profile and may wait for
 * a MemberPostsController countdown before opening the post screen.
 */
package com.renvorio.samvaadlib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renvorio.controllers.MemberPostsController;
import com.renvorio.controllers.MessagesController;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.ui.MessagesFragment;
import com.renvorio.samvaad.ui.OyeControllerFragmentList;
import com.renvorio.samvaad.ui.OyeFragmentList;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public  abstract class OyeFragmentMenuActivity extends OyeFragmentDrawerActivity {

    /**
     * Computed per instance from the runtime class, so each subclass gets its own simple name
     * rather than this abstract class's.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * When true, Up starts the parent activity explicitly before finishing, and the flag is passed
     * on to that parent so it behaves the same way.
     */
    protected boolean mCreateParentForUpNavigation;
    /**
     * Always false after onCreate here; only when a subclass sets it true does
     * onLoadImageFromGallery check the photo-post allowance first.
     */
    protected boolean mVerifySharePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are reset before the extras are read, so a missing bundle or key leaves them
        // false.
        mCreateParentForUpNavigation = false;
        mVerifySharePhoto = false;
        // Check whether Up navigation has been indicated
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCreateParentForUpNavigation = extras.getBoolean("createParentForUpNavigation", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action_handled = true;
        Log.v("OFMA:onOptionItemSelected", "Entered...");
        int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {
            // Without the flag, finishing simply returns to whatever activity sits below this one
            // on the back stack.
            if ( !mCreateParentForUpNavigation ) {
                // This is called when the Home (Up) button is pressed in the Action Bar.
                Log.v("OFMA:onOptionItemSelected", "FINISH & Return");
                finish();

            } else {

                // Start the parent activity explicitly before finishing this one.
                Log.v("OFMA:onOptionItemSelected", "Create parent...");
                // NavUtils resolves the parent from the activity's declared parent and returns
                // null when none is declared; in that case this activity just finishes. Putting
                // the extra on the parent's intent makes the parent also create its own parent on
                // Up, so the chain keeps climbing.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    upIntent.putExtra("createParentForUpNavigation", true);
                    startActivity(upIntent);
                }
                finish();
            }

        } else if (menuItemId == R.id.menu_profile ) {

            SamvaadLib.startMyProfileActivity(this);

        } else if (menuItemId == R.id.menu_members ) {
            Intent intent = new Intent(this, BrandMembersActivity.class);
            // REORDER_TO_FRONT brings an existing BrandMembersActivity forward instead of stacking
            // a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);

        }else if (menuItemId == R.id.menu_member ) {
            // false opens the member stored earlier under "selected-member-id"; true (next branch)
            // first points the selection at the user's own group profile.
            onMemberMeMenuClick( false );

       }else if (menuItemId == R.id.menu_member_me ) {
            onMemberMeMenuClick( true );

        }else if (menuItemId == R.id.menu_poststatus ) {
            onPostStatus();

        }else if (menuItemId == R.id.menu_poststatustext ) {
            onPostStatus();

        }else if (menuItemId == R.id.menu_about ) {
            SamvaadLib.startAboutActivity(this);

        }else if (menuItemId == R.id.menu_about_group ) {
            onAboutGroupMenuClick();

        }else if (menuItemId == R.id.menu_share_app ) {
            onShareAppMenuClick();

        }else if (menuItemId == R.id.menu_help ) {
            SamvaadLib.startHelpActivity(this);

        }else if (menuItemId == R.id.menu_guidelines ) {
            SamvaadLib.startGuidelinesActivity(this);

        }else if (menuItemId == R.id.menu_settings ) {
            SamvaadLib.startOyePreferences(this);

        }else if (menuItemId == R.id.menu_logout ) {
            SamvaadLib.onLogout(this);

        }else if (menuItemId == R.id.menu_refresh ) {
            // The refresh item always passes force=true, so a list fragment gets onForceReload
            // rather than onReload.
            onReload(true);

        }else if (menuItemId == R.id.menu_gallery_icon) {
            onLoadImageFromGallery();

        }else if (menuItemId == R.id.menu_pending_requests ) {
            showPendingRequests(this);

        } else if (menuItemId == R.id.menu_my_team ) {
            showMyTeamMembers(this);

        } else if (menuItemId == R.id.menu_sync_messages ) {
            refreshAllMessages();

        }else if (menuItemId == R.id.menu_mobileweb ) {

            Uri uri = Uri.parse("http://www.mobile-site.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } else {
            // Only ids not matched above reach the superclass, whose answer becomes the return
            // value; every matched branch reports the item as handled.
            action_handled  = super.onOptionsItemSelected(item);
        }

        return action_handled;
    }

    /**
     * Asks for confirmation first. On "Refresh Now" the controller-wide refresh runs, then the
     * visible fragment is refreshed too if it is a MessagesFragment. setCancelable(false) blocks
     * back-press dismissal, so the user must pick a button, and Cancel does nothing.
     */
    void refreshAllMessages() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Refresh all messages ?").setMessage("All messages will be refreshed (Synced) from the server. ").setCancelable(false).setPositiveButton("Refresh Now", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                MessagesController.refreshAllMessages();
                if ( mFragment instanceof MessagesFragment ) {
                    ((MessagesFragment)mFragment).refreshAllMessages();
                }
            }

        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close the dialog box and do nothing
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    protected void onReload( boolean force  ){

        // The offline check comes first, so no reload is attempted without a network. When online
        // and mFragment is not an OyeFragmentList, the call does nothing.
        if ( !OyeUtils.isNetworkAvailable() ) {
            OyeUtils.showConditional("You are offline");

        } else if ( mFragment instanceof OyeFragmentList ) {

            OyeFragmentList fragment = (OyeFragmentList)mFragment;

            Log.v("OFMA:onReload", "Fragment...");
            if ( force ) {
                fragment.onForceReload();
            }else {
                fragment.onReload();
            }
        }
    }


    /**
     * onMemberMeMenuClick - Member related actions.
     *
     * @param myProfile - boolean, if true will be for My User Profile; if false, for the
     *        selected member's Profile
     */
    public void onMemberMeMenuClick(boolean myProfile){
    	
    	if ( myProfile ) {  // My Profile

            // For the user's own profile, the group profile's "id" and "owner" are copied into
            // shared data under the same keys the other branch reads, so the member activity opens
            // on the current user. optString yields "" for a missing key.
            JSONObject profile = AppDataMemberProfile.getGroupProfile();
            Log.v("OFMA:onMemberMeMenuClick()", "Profile: " + profile.toString());

            String profileId = profile.optString("id");
            OyeSharedData.save("selected-member-id", profileId);

            String userId = profile.optString("owner");
            OyeSharedData.save("selected-user-id", userId);

            SamvaadLib.startSuperMemberActivity(this);

        }else { // For the Selected Member

            String gupId = OyeSharedData.read("selected-member-id");
            // A stored id of two characters or fewer counts as absent. For example, "" fails the
            // test, and the activity is opened with "uid" (the stored user id) and "sgid" (the
            // active group id) instead.
            if ( gupId.length() > 2 ) {
                SamvaadLib.startSuperMemberActivity(this);

            } else {    // No member id yet; pass the user and group ids instead

                Bundle params = new Bundle();
                params.putString("uid",  OyeSharedData.read("selected-user-id"));
                params.putString("sgid", UserData.getActiveSGID());
                SamvaadLib.startSuperMemberActivity(this, params);
            }

    	}
    	    	
    }


    public void onAboutGroupMenuClick() {

        Intent intent = new Intent(this, SuperGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }


    public void onShareAppMenuClick() {

        Intent intent = new Intent(this, ShareAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * onPostStatus() - Post Status
     */
    private void onPostStatus() {

        // Three outcomes. An empty status shows the network/sign-in advice dialog. Any status
        // other than exactly "Active" (case-sensitive) shows the pending dialog, whose OK only
        // dismisses. "Active" goes on to the posting allowance check.
        String actorStatus = AppDataMemberProfile.getGroupProfile().optString("status");
        if ( actorStatus == null || actorStatus.length() == 0 ) {

            AlertDialog diaBox = new AlertDialog.Builder(this)
                    .setTitle("Membership Status Unknown!")
                    .setMessage("Please check your Netowrk Connection and refresh. If the problem persists, please Sign-out and Sign-in.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.icon_dialog_alert).show();

        } else if ( !actorStatus.equals("Active") ) {

            AlertDialog diaBox = new AlertDialog.Builder(this)
                    .setTitle("Membership Pending!")
                    .setMessage("You can post / share  after membership approval. Membership approval may take a few minutes to few hours. Please try after some time.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.icon_dialog_alert).show();

        }else {  // Active Member!

            MemberPostsController ctrl = new MemberPostsController();
            if ( ctrl.allowPost() ) {
                SamvaadLib.startPostStatusActivity(this);
            }else {
                // When allowPost refuses, the countdown runs and the post screen opens from its
                // callback. Inside the anonymous callback, plain this would be the callback, so
                // OyeFragmentMenuActivity.this is used.
                ctrl.countdown(this, new MemberPostsController.CountdownResponse() {

                    @Override
                    public void onCountdownFinished() {
                        SamvaadLib.startPostStatusActivity(OyeFragmentMenuActivity.this);
                    }
                });
            }
        }
    }

    /**
     * onGroupsMenuClick() - Groups
     */
    public static void onGroupsMenuClick(Context context) {

        // Static so any Context can call it. Unlike the notifications helper, no REORDER_TO_FRONT
        // flag is added.
        Intent intent = new Intent(context, SuperGroupsActivity.class);
        context.startActivity(intent);
    }

    /**
     * onNotificationsMenuClick() - Notifications / Alerts
     */
    public static void onNotificationsMenuClick(Context context) {

        Intent intent = new Intent(context, NotificationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * onMessagesMenuClick() - Messages
     */
    public static void onMessagesMenuClick(Context context) {

        Intent intent = new Intent(context, MessagesActivity.class);
        context.startActivity(intent);
    }


    /**
     * onSendMessage() - Opens the message details for the given friend profile ID.
     */
    public boolean onSendMessage( String  fId) {  // Friend Profile ID

        // Only a null id is rejected, with a toast and a false result; an empty string still opens
        // the details screen with it as the "friendId" extra.
        boolean rval = false;
        if ( fId == null ) {
            Toast.makeText(this, "Some error", Toast.LENGTH_SHORT).show();

        } else {

            Intent intent = new Intent(this, MessageDetailsActivity.class);
            intent.putExtra("friendId", fId);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            rval = true;
        }
        return rval;
    }


    /**
     * actionSendMessage() - On hitting the "Talk" button
     */
    public void actionSendMessage(View view) {

        // When OyeUtils.ifClickEnabled reports false, the tap is dropped before the view's tag is
        // read.
        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        // The clicked view's tag must be a ViewTagInfo; its mProfileId names the friend to
        // message.
        ViewTagInfo info = (ViewTagInfo)view.getTag();
        onSendMessage( info.mProfileId );
    }


    /**
     * actionPhoneCall() - On hitting the "Call" button
     */
    public void actionPhoneCall(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }
        ViewTagInfo info = (ViewTagInfo)view.getTag();
        SamvaadLib.startPhoneCallActivity(this, info.mPhone);
    }


    /**
     * actionEmail() - On hitting the "Email" button
     */
    public void actionEmail(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }
        ViewTagInfo info = (ViewTagInfo)view.getTag();
        SamvaadLib.startSendEmailActivity( this,  info.mEmail);
    }

    /**
     * actionSendSMS() - On hitting the "SMS" button
     */
    public void actionSendSMS(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        ViewTagInfo info = (ViewTagInfo)view.getTag();

        Intent smsIntent = new Intent( Intent.ACTION_VIEW );
        // The number goes in the "address" extra rather than a smsto: data URI; the MIME type
        // alone describes the target.
        smsIntent.putExtra("address", info.mPhone);   // No prefix like "smsto:00000000"
        smsIntent.setType("vnd.android-dir/mms-sms");
        startActivity(smsIntent);

    }

    public void actionShare(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        // Share, comment, comment-delete and like forward only to an OyeControllerFragmentList;
        // any other fragment type ignores the click.
        if ( mFragment instanceof OyeControllerFragmentList ) {
            OyeControllerFragmentList fragment = (OyeControllerFragmentList)mFragment;
            fragment.actionShare(view);
        }
    }

    public void actionComment(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        if ( mFragment instanceof OyeControllerFragmentList ) {
            OyeControllerFragmentList fragment = (OyeControllerFragmentList)mFragment;
            fragment.actionComment(view);
        }

    }


    public void actionCommentDelete(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        if ( mFragment instanceof OyeControllerFragmentList ) {
            OyeControllerFragmentList fragment = (OyeControllerFragmentList)mFragment;
            fragment.actionCommentDelete(view);
        }

    }


    public void actionLike(View view) {

        Log.v("OFMA:actionLike()", "#############################");
        // Likes pass 4000 ms to OyeUtils.ifClickEnabledInMS instead of using ifClickEnabled; when
        // that reports false, the tap is dropped.
        if ( !OyeUtils.ifClickEnabledInMS(4000) ) {  // 4 secs timeout
            return;
        }

        if ( mFragment instanceof OyeControllerFragmentList ) {
            OyeControllerFragmentList fragment = (OyeControllerFragmentList)mFragment;
            fragment.actionLike(view);
        }
    }

    
    public void actionShowHide(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        // Show/hide, search and radio clicks forward only to an OyeFragmentList, the broader list
        // type.
        if ( mFragment instanceof OyeFragmentList ) {
            OyeFragmentList fragment = (OyeFragmentList)mFragment;
            fragment.actionShowHide(view);
        }
    }


    public void actionSearch(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        if ( mFragment instanceof OyeFragmentList ) {
            OyeFragmentList fragment = (OyeFragmentList)mFragment;
            fragment.actionSearch(view);
        }
    }

    /**
     * Handling onClickListeners on Radio Buttons; forwarded to the current list fragment.
     *
     * @param view
     */
    public void onRadioButtonClicked(View view) {

        if ( !OyeUtils.ifClickEnabled() ) {
            return;
        }

        if ( mFragment instanceof OyeFragmentList ) {
            OyeFragmentList fragment = (OyeFragmentList)mFragment;
            fragment.onRadioButtonClicked(view);
        }
    }


    protected void showMyTeamMembers(Context c) {

        // Team members and pending requests open the same activity and differ only in the "status"
        // extra: "Active" or "Pending".
        Intent intent = new Intent(this, TeamMembersActivity.class);
        intent.putExtra("status", "Active");
        startActivity(intent);
    }



    protected void showPendingRequests(Context c) {

        Intent intent = new Intent(this, TeamMembersActivity.class);
        intent.putExtra("status", "Pending");
        startActivity(intent);
    }


    /**
     * Opens the gallery for the current fragment; when photo sharing is verified,
     * waits for the posting countdown if needed.
     */
    protected void onLoadImageFromGallery() {

        // With verification off, the gallery opens at once. With it on, allowPhotoPost decides,
        // and a refusal delays opening until the countdown finishes. The callback reads mFragment
        // when it fires, so it targets whichever fragment is current at that moment.
        if ( !mVerifySharePhoto ) {

            OyeUtils.onLoadImageFromGallery(mFragment);

        } else {

            MemberPostsController ctrl = new MemberPostsController();
            if ( ctrl.allowPhotoPost() ) {

                OyeUtils.onLoadImageFromGallery(mFragment);

            }else {
                ctrl.countdown(this, new MemberPostsController.CountdownResponse() {

                    @Override
                    public void onCountdownFinished() {

                        OyeUtils.onLoadImageFromGallery(mFragment);
                    }
                });
            }
        }


    }


}
