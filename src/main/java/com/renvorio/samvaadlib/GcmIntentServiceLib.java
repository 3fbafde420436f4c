/*
 * Handles GCM broadcast intents on the IntentService worker thread and turns them into status-bar
 * notifications. onHandleIntent sorts intents by GCM message type. Send-error and deleted-message
 * intents become a plain text notification, and regular messages are parsed into a GcmNotifyObject
 * and dispatched by its type string. Each notify method builds an Intent for its target activity,
 * with the payload extras plus "notification"=true, and wraps it in a PendingIntent.
 * fireNotification then adds lights, sound and vibration and posts it with the type as tag.
 * mAutoCancel is shared state that onHandleIntent resets and notifySamvaad clears before
 * fireNotification reads it. After handling, the wake lock from GcmBroadcastReceiverLib is
 * released.
 */
package com.renvorio.samvaadlib;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvorio.badger.OyeBadgeUtil;
import com.renvorio.samvaad.data.AppData;

import java.util.Random;

public class GcmIntentServiceLib extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCMIntent";

    /**
     * Read by fireNotification; reset to true for each intent and cleared only by notifySamvaad.
     */
    private boolean mAutoCancel;

    public GcmIntentServiceLib() {
        super("GcmIntentServiceLib");
    } // Constructor

    @Override
    protected void onHandleIntent(Intent intent) {

        // The reset is needed because the service instance handles many intents, and a false left
        // by a Samvaad notification would otherwise stop later ones from auto-cancelling.
        mAutoCancel = true;     // Set default
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any message type
             * not handled here is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // Send-error and deleted-message intents show the raw extras as text; other
                // non-message types fall through and are ignored.
                sendNotificationText("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotificationText("Deleted messages on server: "
                        + extras.toString());

                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                sendNotification(extras);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiverLib.completeWakefulIntent(intent);
    } // onHandleIntent


    // Determine the type of Notification and
    // call the corresponding method
    private void sendNotification( Bundle extras ) {

        Log.w("GIS", "Notification: " + extras.toString());
        // Payloads that GcmNotifyObject does not accept as its own are dropped without any
        // notification.
        GcmNotifyObject pnObject = new GcmNotifyObject(extras);
        if (! pnObject.isMyNotification())
            return;

        String  type  = pnObject.getType();

        // Type strings must match exactly; an unrecognised type is only logged.
        if ( type.equals("Message") )
            notifyMessage(pnObject);
        else if ( type.equals("MemberComment") )
            notifyComment(pnObject);
        else if ( type.equals("MemberLike") )
            notifyLike(pnObject);
        else if ( type.equals("Samvaad") )
            notifySamvaad(pnObject);
        else if ( type.equals("MemberUpdate") )
            notifySuperGroupMemberUpdate(pnObject);
        else if ( type.equals("MemberApproval") )
            notifySuperGroupMemberApproval(pnObject);

        else
            Log.w("GIS", "Unknown notification type: " + type);
    } // sendNotification


    // Likes are notified the same way as comments

    public void notifyLike( GcmNotifyObject pnObject) {
        notifyComment(pnObject);
    } // notifyLike


    public void notifyComment( GcmNotifyObject pnObject) {

        // Besides comments, this guard lets GCM_TYPE_LIKE through, which is how notifyLike can
        // reuse this method.
        if ( !pnObject.isComment() && !pnObject.getType().equals(GcmNotifyObject.GCM_TYPE_LIKE) ) {
            Log.w("GIS", "Notification not Comment: " + pnObject.getType());
            return;
        }

        Bundle extras = pnObject.getExtras();
        GcmNotifyObject.NotifyComment theComment = pnObject.getComment();

        // Return without notification if the user had
        // turned off notification for this super group
        if (theComment.sgId != null) {
            // Per-group mute switch kept in default SharedPreferences under the group id. A
            // missing key reads as true, so groups never set still notify.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
            boolean bFlag = sharedPrefs.getBoolean(theComment.sgId, true);
            if (bFlag == false) {
                Log.w("GIS", "Notifications are off for :" + theComment.sgId);
                return;
            }
        }

        Random rand = new Random();
        // Request code 0 to 999 for the PendingIntent; together with the unique action below it
        // keeps notifications from sharing one PendingIntent.
        int iMsgId = rand.nextInt(1000);

        Intent theIntent = new Intent(this, StatusDetailsActivity.class);
        extras.putBoolean("notification", true);
        theIntent.putExtras(extras);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntents match on action and not on extras, so a per-millisecond action keeps each
        // notification's extras instead of reusing an earlier one's.
        theIntent.setAction("com.renvorio.samvaadlib." + Long.toString(System.currentTimeMillis()));

        PendingIntent thePendingIntent = PendingIntent.getActivity(
                this,                           // Context
                iMsgId,                         // Request Code
                theIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK
        ); // pending Intent

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(theComment.fromTitle);
        mBuilder.setContentText(theComment.message);
        mBuilder.setContentIntent(thePendingIntent);
        mBuilder.setTicker(theComment.message);

        Notification notification = mBuilder.build();
        // Sound and vibration only when the payload's alert field is "1"; any other value posts a
        // quiet notification.
        fireNotification(notification, pnObject.getType(), theComment.alert.equals("1") );
        Log.v("GIS", "M: Notification generated for Comment");

        // Adds one to the launcher badge; Samvaad notifications are the only ones that do not.
        OyeBadgeUtil.incrementSamvaadBadgeValueBy(1);

    } // notifyComment


    public void notifySamvaad( GcmNotifyObject pnObject) {

        // Cleared even before the type check, so Samvaad notifications stay in the bar after being
        // tapped.
        mAutoCancel = false;
        if ( !pnObject.isSamvaad() ) {
            Log.w("GIS", "Notification not Samvaad: " + pnObject.getType());
            return;
        }

        Bundle extras = pnObject.getExtras();

        GcmNotifyObject.NotifySamvaad theSamvaad = pnObject.getSamvaad();

        Random rand = new Random();
        int iMsgId = rand.nextInt(1000);

        Intent theIntent = new Intent(this, SuperGroupsActivity.class);
        extras.putBoolean("notification", true);
        theIntent.putExtras(extras);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        theIntent.setAction("com.renvorio.samvaadlib." + Long.toString(System.currentTimeMillis()));

        PendingIntent thePendingIntent = PendingIntent.getActivity(
                this,                           // Context
                iMsgId,                         // Request Code
                theIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(theSamvaad.fromTitle);
        mBuilder.setContentText(theSamvaad.message);
        mBuilder.setContentIntent(thePendingIntent);

        mBuilder.setTicker(theSamvaad.message + " -" + theSamvaad.fromName);
        Notification notification = mBuilder.build();

        fireNotification(notification, pnObject.getType(), theSamvaad.alert.equals("1") );
        Log.v("GIS", "M: Notification generated for Samvaad");

    } // notifySamvaad


    public void notifyMessage(GcmNotifyObject pnObject) {

        if (! pnObject.isMessage()) {
            Log.w("GIS", "Notification not Message: " + pnObject.getType());
            return;
        }

        Bundle extras = pnObject.getExtras();
        GcmNotifyObject.NotifyMessage theMessage = pnObject.getMessage();

        Random rand = new Random();
        int iMsgId = rand.nextInt(1000);

        Intent theIntent = new Intent(this, MessageDetailsActivity.class);
        extras.putBoolean("notification", true);
        // The sender's id is added as "friendId" so MessageDetailsActivity can open that
        // conversation.
        extras.putString("friendId", theMessage.message.getFromId());

        theIntent.putExtras(extras);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        theIntent.setAction("com.renvorio.samvaadlib." + Long.toString(System.currentTimeMillis()));

        PendingIntent thePendingIntent;
        if ( iMsgId == -10120 ) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MessageDetailsActivity.class);
            stackBuilder.addNextIntent(theIntent);
            thePendingIntent = stackBuilder.getPendingIntent(
                    iMsgId,
                    Intent.FLAG_ACTIVITY_NEW_TASK
            ); // thePendingIntent
        } else {
            thePendingIntent = PendingIntent.getActivity(
                    this,                           // Context
                    iMsgId,                         // Request Code
                    theIntent,
                    Intent.FLAG_ACTIVITY_NEW_TASK
            ); // thePendingIntent
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(theMessage.message.getFromName());
        mBuilder.setContentText(theMessage.message.getMessage());
        mBuilder.setContentIntent(thePendingIntent);

        mBuilder.setTicker(theMessage.message.getFromName() + ": " + theMessage.message);
        Notification notification = mBuilder.build();

        // Direct messages always use sound and vibration, unlike comments and Samvaad posts, which
        // depend on alert.
        fireNotification(notification, pnObject.getType(), true );
        OyeBadgeUtil.incrementSamvaadBadgeValueBy(1);
        Log.v("GIS", "M: Notification generated for Message");

    } // notifyMessage


    public void notifySuperGroupMemberUpdate( GcmNotifyObject pnObject) {

        if ( !pnObject.isUpdate() ) {
            Log.w("GIS", "Notification not Update: " + pnObject.getType());
            return;
        }

        Bundle extras = pnObject.getExtras();
        GcmNotifyObject.NotifyUpdate theUpdate = pnObject.getUpdate();

        // Return without notification if the user had
        // turned off notification for this super group
        if (theUpdate.sgId != null) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
            boolean bFlag = sharedPrefs.getBoolean(theUpdate.sgId, true);
            if (bFlag == false) {
                Log.w("GIS", "Notifications are off for :" + theUpdate.sgId);
                return;
            }
        }

        Random rand = new Random();
        int iMsgId = rand.nextInt(1000);

        // Member updates open the same StatusDetailsActivity as comments, with the payload extras.
        Intent theIntent = new Intent(this, StatusDetailsActivity.class);
        extras.putBoolean("notification", true);
        theIntent.putExtras(extras);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        theIntent.setAction("com.renvorio.samvaadlib." + Long.toString(System.currentTimeMillis()));

        PendingIntent thePendingIntent = PendingIntent.getActivity(
                this,                           // Context
                iMsgId,                         // Request Code
                theIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK
        ); // pending Intent

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(theUpdate.fromName);
        mBuilder.setContentText(theUpdate.message);
        mBuilder.setContentIntent(thePendingIntent);

        mBuilder.setTicker(theUpdate.message + " -" + theUpdate.fromName);
        Notification notification = mBuilder.build();

        fireNotification(notification, pnObject.getType(), true );
        OyeBadgeUtil.incrementSamvaadBadgeValueBy(1);
        Log.v("GIS", "M: Notification generated for Update");

    } // notifySuperGroupMemberUpdate


    // This function handles both approval and updates from super-group


    public void notifySuperGroupMemberApproval( GcmNotifyObject pnObject) {

        if ( !pnObject.isApproval() ) {
            Log.w("GIS", "Notification not Approval: " + pnObject.getType());
            return;
        }

        Bundle extras = pnObject.getExtras();
        GcmNotifyObject.NotifyApproval theApproval = pnObject.getApproval();

        Random rand = new Random();
        int iMsgId = rand.nextInt(1000);

        Intent theIntent = new Intent(this, BrandUpdatesActivity.class);
        extras.putBoolean("notification", true);
        theIntent.putExtras(extras);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        theIntent.setAction("com.renvorio.samvaadlib." + Long.toString(System.currentTimeMillis()));

        PendingIntent thePendingIntent = PendingIntent.getActivity(
                this,                           // Context
                iMsgId,                         // Request Code
                theIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        // The approval text is followed by the sender's name and titled with the group name, e.g.
        // "Request approved -Asha" under "Runners".
        String message = theApproval.message + " -" + theApproval.fromName;
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(theApproval.sgName);
        mBuilder.setContentText(message);
        mBuilder.setContentIntent(thePendingIntent);

        mBuilder.setTicker(theApproval.sgName + ": " + message);
        Notification notification = mBuilder.build();

        fireNotification(notification, pnObject.getType(), true );
        OyeBadgeUtil.incrementSamvaadBadgeValueBy(1);
        Log.v("GIS", "M: Notification generated for Approval/Update");

    } // notifySuperGroupMemberApproval



    // Fire the notification provided by the caller
    // with lights, sound and vibration; sound and vibration
    // are dropped when forceDefaults is false

    private void fireNotification( Notification notification, String NotifyType, boolean forceDefaults ) {

        // The OR sets vibration, sound and lights defaults, with an orange LED blinking 500 ms on
        // and 3000 ms off.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xFFFF9933;   // Orange
        notification.ledOnMS  = 500;         // on-Time (in millisec)
        notification.ledOffMS = 3000;        // off-Time (in millisec)

        if ( mAutoCancel ) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // The two default bits are certain to be set by the OR above, so the XOR always clears
        // them; sound and vibrate are also nulled so no custom tone or pattern plays.
        if ( forceDefaults == false ) {
            // Quiet notification - no sound or vibration
            notification.defaults ^= Notification.DEFAULT_VIBRATE;
            notification.defaults ^= Notification.DEFAULT_SOUND;
            notification.sound = null;
            notification.vibrate = null;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The tag is the notification type and the id is always 1, so a new notification replaces
        // the one shown for the same type and each type keeps at most one entry.
        mNotificationManager.notify(NotifyType, NOTIFICATION_ID, notification);

    } // fireNotification



    // Put the message into a notification and post it.
    private void sendNotificationText(String msg) {

        Random rand = new Random();
        int iMsgId = rand.nextInt(1000);


        // Tapping opens GcmActivity; no extras or flags are set here.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,               // Context
                iMsgId,             // Request Code
                new Intent(this, GcmActivity.class),
                0
        );

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Send/Delete Notification")
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posted without a tag, so it replaces only the previous untagged text notification and
        // not the typed ones from fireNotification.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
