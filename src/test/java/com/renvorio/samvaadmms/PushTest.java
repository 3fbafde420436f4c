/*
 * Drives the app's push handling from broadcast to screen. push builds the broadcast GCM delivers,
 * lets the app's receivers forward it, and runs the started GcmIntentService until it stops
 * itself. Only then do the tests read the posted notifications, toasts, shared settings and
 * broadcasts. They check that the device is registered and later dropped on logout, and which
 * screen each push type's notification opens. They also check which pushes are dropped and how
 * unread counts reach the drawer rows and the launcher badge. Pushes are matched to the signed-in
 * member through their owner list, so each test signs in or signs up first.
 */
package com.renvorio.samvaadmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvorio.AppTestBase;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.BrandUpdatesActivity;
import com.renvorio.samvaadlib.GcmActivity;
import com.renvorio.samvaadlib.MessageDetailsActivity;
import com.renvorio.samvaadlib.MessagesActivity;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.StatusDetailsActivity;
import com.renvorio.samvaadlib.SuperGroupsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class PushTest extends AppTestBase {
    /**
     * Both fields serve every helper; notifications is read through its shadow to find posted
     * notifications by tag and id.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Delivers a push as GCM does on Android 4.1 and later (to the package, no category) and runs
     * the service the receivers hand it to.
     */
    private void push(String... extras) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras come as key, value pairs: push("type", "Message", "id", "m1") sets type=Message
        // and id=m1. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) gcm.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(gcm);
        // settle runs before the started service is looked up, because the receivers must have run
        // before a service start can be recorded.
        settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent the receivers started, so it sees the push's
        // extras; startCommand(0, 1) passes start id 1.
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started).create();
        service.startCommand(0, 1);
        // Waiting for stopSelf keeps the caller's assertions from reading notifications or
        // settings before the service's work has finished.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** The unread count a drawer row shows, "" when none. */
    private static String counter(ListView drawer, int row) {
        // getChildAt counts only the rows on screen, so the adapter row is offset by the first
        // visible position: with the list scrolled to position 1, row 4 is child 3.
        View v = drawer.getChildAt(row - drawer.getFirstVisiblePosition());
        TextView count = (TextView) v.findViewById(R.id.id_drawer_counter);
        // A hidden counter reads as an empty string, so callers compare against "" rather than
        // "0".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The launcher badge count last published. */
    private int badge() {
        // The last BADGE_COUNT_UPDATE broadcast wins; if none was sent, last stays null and the
        // assertion below throws NullPointerException.
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) last = i;
        }
        // The published count must equal the stored samvaad-badge-count. Both default to -1, so a
        // count that is missing on only one side fails the check.
        assertEquals(OyeSharedData.readInt("samvaad-badge-count", -1), last.getIntExtra("badge_count", -1));
        return last.getIntExtra("badge_count", -1);
    }

    private static Intent opens(Notification n) {
        // The notification's PendingIntent is unwrapped to the intent it was saved with, which
        // gives the activity and extras a tap would open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messagePushPostsANotificationThatOpensTheConversation() throws Exception {
        BrandUpdatesActivity home = signInActiveMember("asha@mail.example", "secret1", "Asha", "Rao");
        String ashaId = AppDataMemberProfile.getUserId();
        // the home feed registered this device for push with the server
        waitFor(() -> "saved".equals(OyeSharedData.read("gcm-save-status", "")));
        String rid = OyeSharedData.read("gcm-registration-id", "");
        // The id must carry the configured gcm_project_number and a dash as its prefix, and the
        // server must then list exactly this one device for the member.
        assertTrue(rid.startsWith(app.getString(R.string.gcm_project_number) + "-"));
        assertEquals("asha@mail.example", OyeSharedData.read("gcm-user-email", ""));
        assertEquals(Collections.singletonList(rid), server.devicesOf(ashaId));

        String raviId = userIdOf(signUpOnServer("ravi@mail.example", "secret2", "Ravi", "Kumar"));
        // owner is a JSON array of user ids; naming the signed-in member here is what lets the
        // service post the notification.
        push("type", "Message", "owner", "[\"" + AppDataMemberProfile.getUserId() + "\"]", "id", "m1",
                "fromId", raviId, "fromName", "Ravi Kumar", "message", "Hello there");

        // Notifications are looked up by tag, which is the push type, and id 1.
        Notification n = shadowOf(notifications).getNotification("Message", 1);
        assertEquals("Ravi Kumar", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello there", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MessageDetailsActivity.class.getName(), opens(n).getComponent().getClassName());
        assertEquals(raviId, opens(n).getStringExtra("friendId"));
        // the app's own receiver toasts it while a screen is in front
        assertEquals("Ravi Kumar: Hello there", ShadowToast.getTextOfLatestToast());

        // logging out from the drawer drops the device on the server
        logout(home);
        // Removal on the server is asynchronous, so it is waited for before checking that the
        // local registration id was cleared.
        waitFor(() -> server.devicesOf(ashaId).isEmpty());
        assertEquals("", OyeSharedData.read("gcm-registration-id", ""));
    }

    @Test
    public void eachPushTypeOpensItsScreen() throws Exception {
        signInActiveMember("asha@mail.example", "secret1", "Asha", "Rao");
        String me = "[\"" + AppDataMemberProfile.getUserId() + "\"]";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // comments and likes on a group whose notifications are turned off in the settings are dropped
        prefs.edit().putBoolean(GID, false).commit();
        // The default-preferences key named by the group id GID is false here, so pushes of either
        // type for that group post nothing.
        for (String type : new String[] {"MemberComment", "MemberLike"}) {
            push("type", type, "owner", me, "sgId", GID, "id", "s1", "fromTitle", "Ravi", "message", "Nice");
            assertNull(shadowOf(notifications).getNotification(type, 1));
        }
        // Turning the key back on lets the same two types post in the loop below.
        prefs.edit().putBoolean(GID, true).commit();
        // a comment's notification opens its status; a like's then opens the liked one, not the last opened
        String[] types = {"MemberComment", "MemberLike"}, posts = {"Commented on", "Liked"};
        for (int i = 0; i < 2; i++) {
            // Each pass posts a new status, so the like's notification carries a different id from
            // the comment's; opening the earlier status would fail the selected-status-id check.
            String id = postOnServer(UserData.getToken(), "StatusStreamForm[status]=" + enc(posts[i]));
            push("type", types[i], "owner", me, "sgId", GID, "id", id, "fromTitle", "Ravi", "message", "Nice");
            Notification n = shadowOf(notifications).getNotification(types[i], 1);
            assertEquals(StatusDetailsActivity.class.getName(), opens(n).getComponent().getClassName());
            StatusDetailsActivity details = launch(StatusDetailsActivity.class, opens(n));
            assertEquals(id, OyeSharedData.read("selected-status-id"));
            RecyclerView list = (RecyclerView) details.findViewById(R.id.list);
            String post = posts[i];
            // The details list fills after a load, so its first row is polled until its post text
            // matches; post is a separate local because the lambda needs an effectively final
            // value.
            waitFor(() -> {
                RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(0);
                return shown != null && post.equals(((TextView) shown.itemView.findViewById(R.id.post)).getText().toString());
            });
        }

        // MemberApproval carries no status id, and its notification opens the home feed.
        push("type", "MemberApproval", "owner", me, "sgId", GID, "sgName", "SVM", "message", "Approved");
        assertEquals(BrandUpdatesActivity.class.getName(),
                opens(shadowOf(notifications).getNotification("MemberApproval", 1)).getComponent().getClassName());

        push("type", "Samvaad", "sgId", GID, "fromTitle", "Samvaad", "message", "New community");
        Notification samvaad = shadowOf(notifications).getNotification("Samvaad", 1);
        assertEquals(SuperGroupsActivity.class.getName(), opens(samvaad).getComponent().getClassName());
        // Masking the flags with FLAG_AUTO_CANCEL gives 0, so this notification stays in place
        // after it is tapped.
        assertEquals(0, samvaad.flags & Notification.FLAG_AUTO_CANCEL);

        // for another member of this device
        push("type", "Message", "owner", "[\"someone-else\"]", "fromId", "x", "message", "Not yours");
        // An owner list naming a different user id makes the service post nothing for a Message
        // push.
        assertNull(shadowOf(notifications).getNotification("Message", 1));

        // A send_error message carries no type, so its notification is posted with a null tag and
        // opens GcmActivity.
        push("message_type", "send_error", "error", "SERVICE_NOT_AVAILABLE");
        assertEquals(GcmActivity.class.getName(),
                opens(shadowOf(notifications).getNotification(null, 1)).getComponent().getClassName());
    }

    @Test
    public void unreadCountersInTheDrawerAndTheLauncherBadge() throws Exception {
        // This member only signs up and joins. A second user sends two messages before the app
        // signs in, so the feed's first page sees two unread messages.
        String asha = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        joinOnServer(asha, "Goa");
        String ashaId = userIdOf(asha);
        String ravi = signUpOnServer("ravi@mail.example", "secret2", "Ravi", "Kumar");
        call("/om/s_newMessage/m/sgu/token/" + ravi, "toId=" + ashaId + "&content=Hello&tid=1");
        call("/om/s_newMessage/m/sgu/token/" + ravi, "toId=" + ashaId + "&content=Are+you+there%3F&tid=2");
        BrandUpdatesActivity home = follow(autoSignIn("asha@mail.example", "secret1"), BrandUpdatesActivity.class);
        // the feed's first page asks for the counts
        waitFor(() -> "2".equals(OyeSharedData.read("message-count")));
        assertEquals("2", OyeSharedData.read("notification-count"));
        assertEquals("2 new messages, 2 new notifictions", ShadowToast.getTextOfLatestToast());

        // the drawer redraws its rows as it closes (Robolectric runs no drawer animation)
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        settle();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Rows 4 and 5 each show 2, matching the stored message-count and notification-count,
        // while row 2 shows no counter.
        assertEquals("2", counter(drawer, 4));
        assertEquals("2", counter(drawer, 5));
        assertEquals("", counter(drawer, 2));

        push("type", "Message", "owner", "[\"" + ashaId + "\"]", "id", "m3", "fromId", userIdOf(ravi),
                "fromName", "Ravi Kumar", "message", "Call me");
        // The badge reads 1 after a single message push, even though two unread messages were
        // counted at sign-in.
        assertEquals(1, badge());
        // Tapping drawer row 4 opens MessagesActivity, and reaching that screen must republish the
        // badge as 0.
        shadowOf(drawer).performItemClick(4);
        follow(home, MessagesActivity.class);
        assertEquals(0, badge());
    }
}
