/*
 * Exercises the messaging screens against the test server. In each test Asha signs in, Ravi sends
 * her messages through server calls, and the test opens the inbox or a conversation in the app. It
 * then checks the rows on screen, the local table read through mMessagesDao and each user's copy
 * on the server. The helpers share the home activity and both users' tokens and ids, which
 * signInWithAMessageFromRavi sets and so must run first. Sending, resending, deleting, refreshing,
 * a full sync and a pushed message are each driven through the UI. The main looper is stepped one
 * task at a time wherever an intermediate state has to be caught.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvorio.AppTestBase;
import com.renvorio.controllers.OyeController;
import com.renvorio.samvaad.Messages;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MessagesTest extends AppTestBase {
    private BrandUpdatesActivity home;
    /**
     * Tokens call the server as each user; the ids name each user as the other side of a
     * conversation.
     */
    private String raviToken, raviId, myToken, myId;

    /** Asha signs in; Ravi, who has an account, sends her these messages. */
    private void signInWithAMessageFromRavi(String... texts) throws Exception {
        home = signInActiveMember("asha@mail.example", "secret1", "Asha", "Rao");
        myToken = OyeSharedData.read("token");
        myId = AppDataMemberProfile.getUserId();
        raviToken = signUpOnServer("ravi@mail.example", "secret2", "Ravi", "Kumar");
        raviId = userIdOf(raviToken);
        for (int i = 0; i < texts.length; i++) {
            // Each text gets a tid and a timeTag equal to its 1-based index, so later texts are
            // newer. With "One" and "Two", "Two" gets 2 and shows first in the inbox.
            call("/om/s_newMessage/m/sgu/token/" + raviToken, "toId=" + myId + "&content=" + enc(texts[i])
                    + "&tid=" + (i + 1) + "&timeTag=" + (i + 1));
        }
    }

    private MessagesActivity openInbox() {
        // The fifth drawer entry opens the inbox.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(4);
        MessagesActivity inbox = follow(home, MessagesActivity.class);
        waitFor(() -> rows(inbox) > 0);
        return inbox;
    }

    private MessageDetailsActivity openConversationWithRavi() {
        MessagesActivity inbox = openInbox();
        // Ravi is the only correspondent, so row 0 opens his conversation.
        assertTrue(row(inbox, 0, -1).performClick());
        MessageDetailsActivity conv = follow(inbox, MessageDetailsActivity.class);
        assertEquals(raviId, conv.getIntent().getStringExtra("friendId"));
        waitFor(() -> rows(conv) > 0);
        return conv;
    }

    /** The rows the list shows once laid out. */
    private static int rows(Activity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        settle();
        // Counts only the children laid out after settling, not the adapter's size.
        return list.getChildCount();
    }

    /** The list row at pos (laid out), or its view of that id. */
    private static View row(Activity a, int pos, int id) {
        rows(a);
        // getChildAt indexes the attached children, which these tests read from the top of the
        // list.
        View row = ((RecyclerView) a.findViewById(R.id.list)).getChildAt(pos);
        // An id of -1 returns the row itself rather than one of its views.
        return id == -1 ? row : row.findViewById(id);
    }

    private static String text(Activity a, int pos, int id) {
        return ((TextView) row(a, pos, id)).getText().toString();
    }

    private static void send(MessageDetailsActivity conv, String text) {
        // taps within 3 s of the last are dropped, by Robolectric's clock that starts near 0; a new
        // message's id is the wall-clock second, which Robolectric leaves real
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        long second = System.currentTimeMillis() / 1000;
        // Waiting for the next wall-clock second keeps two sends in a row from getting the same
        // id.
        waitFor(() -> System.currentTimeMillis() / 1000 > second);
        type(conv, R.id.id_mesg_text, text);
        click(conv, R.id.id_mesg_button);
        // Stepping task by task stops right after the message is stored, so its "sending" state
        // can still be asserted.
        runUntil(() -> stored(text) != null);
    }

    /** Runs the main looper one task at a time, so that no reply slips in unseen before done. */
    private static void runUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Caps the run at 100 tasks, so a condition that never holds fails the test instead of
            // looping forever.
            assertTrue(i < 100);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Taps a conversation row and picks an entry of the menu it opens; returns the entries. */
    private static String chooseForRow(MessageDetailsActivity conv, int pos, String entry) {
        assertTrue(row(conv, pos, -1).performClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder all = new StringBuilder();
        int chosen = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            String label = items.getAdapter().getItem(i).toString();
            all.append(label).append(' ');
            if (label.equals(entry)) chosen = i;
        }
        // With no matching entry nothing is clicked and the dialog stays open. The labels are
        // still returned, space-separated, so the menu's contents can be asserted.
        if (chosen >= 0) shadowOf(items).performItemClick(chosen);
        settle();
        return all.toString().trim();
    }

    private static Messages stored(String text) {
        // Scans the whole table and returns the first message with that exact text, or null.
        for (Messages m : OyeController.mMessagesDao.loadAll()) {
            if (m.getMessage().equals(text)) return m;
        }
        return null;
    }

    private String conversationOnServer(String token, String friend) throws Exception {
        // The messages array as JSON text, which the tests search with contains.
        return call("/om/s_messages/m/sgu/token/" + token, "fuid=" + friend).get("messages").toString();
    }

    @Test
    public void readReplyCopyAndDelete() throws Exception {
        signInWithAMessageFromRavi("Hello Asha");
        MessagesActivity inbox = openInbox();
        assertEquals("Ravi Kumar", text(inbox, 0, R.id.id_from));
        assertEquals("Hello Asha", text(inbox, 0, R.id.id_message));
        assertNotNull(stored("Hello Asha"));

        MessageDetailsActivity conv = openConversationWithRavi();
        assertEquals("Hello Asha", text(conv, 0, R.id.id_message));
        send(conv, "Hi Ravi");
        Messages sending = stored("Hi Ravi");
        assertEquals("sending", sending.getStatus());
        assertEquals("Hi Ravi", text(conv, 0, R.id.id_message));
        // On success the local record stored under the temporary id is replaced by one with a
        // different id, and the first one is removed.
        waitFor(() -> stored("Hi Ravi") != null && !sending.getId().equals(stored("Hi Ravi").getId()));
        assertNull(OyeController.mMessagesDao.load(sending.getId()));
        assertTrue(conversationOnServer(raviToken, myId).contains("\"message\":\"Hi Ravi\""));
        // neither has a picture: mine shows its avatar on the right, Ravi's on the left
        assertEquals(View.VISIBLE, row(conv, 0, R.id.imgr_user).getVisibility());
        assertEquals(View.INVISIBLE, row(conv, 0, R.id.img_user).getVisibility());
        assertEquals(View.VISIBLE, row(conv, 1, R.id.img_user).getVisibility());
        assertEquals(View.INVISIBLE, row(conv, 1, R.id.imgr_user).getVisibility());

        // A message that was delivered offers only Copy and Delete; Resend appears only for a
        // failed one.
        assertEquals("Copy Delete", chooseForRow(conv, 0, "Copy"));
        ClipboardManager clip = (ClipboardManager) conv.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Ravi", clip.getPrimaryClip().getItemAt(0).getText().toString());

        chooseForRow(conv, 0, "Delete");
        waitFor(() -> stored("Hi Ravi") == null);
        assertEquals("Hello Asha", text(conv, 0, R.id.id_message));
        // Deleting removes the message from Asha's copy on the server only; Ravi still has it.
        assertFalse(conversationOnServer(myToken, raviId).contains("Hi Ravi"));
        assertTrue(conversationOnServer(raviToken, myId).contains("Hi Ravi"));
    }

    @Test
    public void messagesThatFailedOfflineAreResent() throws Exception {
        signInWithAMessageFromRavi("Hello Asha");
        MessageDetailsActivity conv = openConversationWithRavi();
        ConnectivityManager connectivity = (ConnectivityManager) conv.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network both sends fail.
        network.setActiveNetworkInfo(null);
        send(conv, "Are you there?");
        send(conv, "Please call");
        // Two seconds of idling let both failures be recorded before the network returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("failed", stored("Are you there?").getStatus());
        assertEquals("failed", stored("Please call").getStatus());
        network.setActiveNetworkInfo(online);

        // the newest row first: resend it from its menu
        assertEquals("Please call", text(conv, 0, R.id.id_message));
        assertEquals("Copy Delete Resend", chooseForRow(conv, 0, "Resend"));
        // A resent message that succeeds has its status cleared to null; the other failed message
        // stays unsent.
        waitFor(() -> stored("Please call").getStatus() == null);
        assertTrue(conversationOnServer(raviToken, myId).contains("Please call"));
        assertFalse(conversationOnServer(raviToken, myId).contains("Are you there?"));

        // the other goes out when the inbox opens again
        openInbox();
        // Reopening the inbox sends the message that is still failed.
        waitFor(() -> stored("Are you there?").getStatus() == null);
        assertTrue(conversationOnServer(raviToken, myId).contains("Are you there?"));
    }

    @Test
    public void refreshDropsMessagesDeletedElsewhereAndSyncReloadsAll() throws Exception {
        signInWithAMessageFromRavi("One", "Two");
        MessagesActivity inbox = openInbox();
        assertEquals("Two", text(inbox, 0, R.id.id_message));
        String two = stored("Two").getId();

        // deleted on another device: the inbox's next load names it in excludeList
        call("/om/delete/m/sgu/token/" + myToken, "id=" + two + "&node=messages");
        shadowOf(inbox).clickMenuItem(R.id.menu_refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the reload is posted
        waitFor(() -> stored("Two") == null);
        waitFor(() -> "One".equals(text(inbox, 0, R.id.id_message)));
        // Only "One" is left on screen.
        assertEquals(1, rows(inbox));

        shadowOf(inbox).clickMenuItem(R.id.menu_sync_messages);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // Sync first empties the table; stepping one task at a time catches that before the reload
        // refills it.
        runUntil(() -> stored("One") == null);
        waitFor(() -> stored("One") != null);
        assertEquals("One", text(inbox, 0, R.id.id_message));
        // The reload brings back only what the server still holds, that is "One".
        assertEquals(1, OyeController.mMessagesDao.loadAll().size());
    }

    @Test
    public void messageArrivesWhileItsConversationIsOpen() throws Exception {
        signInWithAMessageFromRavi("Hello Asha");
        MessageDetailsActivity conv = openConversationWithRavi();
        Application app = RuntimeEnvironment.getApplication();
        // Sixty seconds ahead, so the pushed message is newer than any message already shown.
        long sent = System.currentTimeMillis() / 1000 + 60;
        // as GCM delivers on Android 4.1 and later: to the package, without a category
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", "Message").putExtra("owner", "[\"" + myId + "\"]").putExtra("id", "m77")
                .putExtra("fromId", raviId).putExtra("fromName", "Ravi Kumar").putExtra("toId", myId)
                .putExtra("message", "Are you coming?").putExtra("timestamp", String.valueOf(sent));
        app.sendBroadcast(push);
        settle();

        assertEquals("Are you coming?", text(conv, 0, R.id.id_message));
        // The pushed message is stored under its own id, "m77".
        assertEquals("Are you coming?", OyeController.mMessagesDao.load("m77").getMessage());
        // caught here, so nothing reaches the notification service
        assertNull(shadowOf(app).getNextStartedService());

        // Robolectric ignores categories in matching, so ask the platform's own match about the
        // intent the receiver rebroadcast (Robolectric hands receivers the sent object itself)
        assertEquals("com.renvorio.samvaadlib.message.CATCH", push.getAction());
        // Counts the receivers whose class name starts with the activity's name, which also covers
        // its nested and anonymous classes.
        int matched = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith(MessageDetailsActivity.class.getName())) {
                // IntentFilter.match returns a non-negative value on a match; "MDA" is only the
                // tag it logs under.
                assertTrue(w.intentFilter.match(app.getContentResolver(), push, false, "MDA") >= 0);
                matched++;
            }
        }
        // Exactly one receiver of the open conversation takes the rebroadcast intent.
        assertEquals(1, matched);

        // reloaded from the table, the pushed message keeps its place as the newest
        conv.finish();
        MessageDetailsActivity again = openConversationWithRavi();
        assertEquals("Are you coming?", text(again, 0, R.id.id_message));
        // The stored timestamp is the one pushed, which keeps the message ordered as the newest.
        assertEquals(sent, (long) OyeController.mMessagesDao.load("m77").getTimestamp());
    }
}
