/*
 * Covers content shared into the app from other apps. receive addresses an ACTION_SEND intent to
 * ShareReceiveDataActivity and launches it. That activity finishes and hands over to
 * ShareDataActivity, where the text or image is shown and posted to the group. post waits out the
 * screen's 3-second tap guard before tapping Post, and newestPost reads the newest wall message
 * from the server. A pending member gets a refusal dialog instead of the share screen.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvorio.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class ShareTest extends AppTestBase {

    private ShareReceiveDataActivity receive(Intent send) {
        // Setting the class makes the intent explicit, so it reaches this activity without intent
        // resolution.
        send.setClass(RuntimeEnvironment.getApplication(), ShareReceiveDataActivity.class);
        return launch(ShareReceiveDataActivity.class, send);
    }

    /** Taps Post; taps within 3 s of the screen's start are dropped, and Robolectric's clock starts near 0. */
    private static void post(ShareDataActivity share) {
        // Four seconds of main-looper time clears the 3-second guard with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        clickText(share, "Post");
        waitFor(share::isFinishing);
    }

    private JsonObject newestPost(String token) throws Exception {
        return call("/om/s_wall/m/sgu/token/" + token + "/id/" + GID, "").getAsJsonObject("updates")
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("message");
    }

    @Test
    public void sharedTextIsPostedToTheGroup() throws Exception {
        signInActiveMember("asha@mail.example", "secret1", "Asha", "Rao");
        ShareReceiveDataActivity received = receive(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Read this: http://news.example/a"));
        // The receiving activity finishes at once after forwarding the share.
        assertTrue(received.isFinishing());
        ShareDataActivity share = follow(received, ShareDataActivity.class);
        assertEquals("Swadeshi Vichaar Manch", share.getSupportActionBar().getTitle());
        EditText text = (EditText) share.findViewById(R.id.share_edittext);
        assertEquals("Read this: http://news.example/a", text.getText().toString());

        // The text is edited before posting, and the edited version is what must reach the server.
        text.setText("Worth reading: http://news.example/a");
        post(share);
        // Posting clears the pending share data held in AppData.
        assertNull(com.renvorio.samvaad.data.AppData.getShareDataInfo());
        // A second signup is used only to read the group wall.
        String reader = signUpOnServer("ravi@mail.example", "secret2", "Ravi", "Kumar");
        assertEquals("Worth reading: http://news.example/a", newestPost(reader).get("status").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedPhotoIsPostedWithItsCaption() throws Exception {
        signInActiveMember("asha@mail.example", "secret1", "Asha", "Rao");
        // The PNG is written to the app's cache dir and shared as a file URI; native graphics mode
        // makes compress produce real PNG data.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rally.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareReceiveDataActivity received = receive(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png)).putExtra(Intent.EXTRA_TEXT, "Rally today"));
        ShareDataActivity share = follow(received, ShareDataActivity.class);
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_image).getVisibility());

        post(share);
        // The sharer's own token, read from shared data, is used to read the wall.
        JsonObject post = newestPost(OyeSharedData.read("token"));
        assertEquals("Rally today", post.get("status").getAsString());
        assertTrue(post.get("photos").getAsString().length() > 0);
    }

    @Test
    public void pendingMembersAreAskedToWaitForApproval() throws Exception {
        joinOnServer(signUpOnServer("meera@mail.example", "secret3", "Meera", "Iyer"), "Goa");
        // The sharer joins after the first member, and the test expects their membership to still
        // be pending.
        joinOnServer(signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao"), "Goa");
        autoSignIn("asha@mail.example", "secret1");

        ShareReceiveDataActivity received = receive(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Read this"));
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) refusal.findViewById(android.R.id.message)).getText().toString()
                .startsWith("You can Share after membership Approval."));
        // Drains every started intent and checks that none of them targets ShareDataActivity.
        for (Intent next; (next = shadowOf(received).getNextStartedActivity()) != null; ) {
            assertNotEquals(new android.content.ComponentName(received, ShareDataActivity.class), next.getComponent());
        }
        // Confirming the refusal finishes the receiving activity.
        assertTrue(refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        settle();
        assertTrue(received.isFinishing());
    }
}
