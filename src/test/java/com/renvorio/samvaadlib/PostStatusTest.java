/*
 * Exercises posting a status and how the feed shows and handles photo posts, using StatusTestBase
 * helpers against a test server. A post goes through postScreen, pickPhoto and send. The home menu
 * opens PostStatusActivity, and the gallery pick is answered with a generated 40x30 PNG served
 * from a registered content URI. send then types the text, moves the clock past the screen's
 * 3-second guard and taps send. Other tests cover the posting rate limit, the pending-member
 * block, full-screen photo viewing and saving, sharing a photo post, and taps on banners and link
 * previews. Feed rows are read by fixed positions, so the number and order of items before a row
 * matters.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.renvorio.controllers.OyeController;
import com.renvorio.samvaad.data.AppData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

public class PostStatusTest extends StatusTestBase {
    /**
     * Builds a 40x30 solid-colour RGB image with AWT and encodes it as PNG bytes; later checks
     * recognise this picture by its 40-pixel width after the app has decoded it.
     */
    private static byte[] png() throws Exception {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, 0xff8800);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** A small PNG the gallery offers as the picked photo. */
    private static Uri galleryPhoto() throws Exception {
        // The URI is registered with Robolectric's content resolver shadow, so opening it in the
        // app yields the PNG bytes.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png()));
        return uri;
    }

    /**
     * Opens the post screen from the home menu and returns the PostStatusActivity started from
     * home.
     */
    private PostStatusActivity postScreen(BrandUpdatesActivity home) {
        shadowOf(home).clickMenuItem(R.id.menu_poststatus);
        return follow(home, PostStatusActivity.class);
    }

    /**
     * Taps the gallery icon, checks that it asked for ACTION_PICK, and answers with RESULT_OK
     * carrying the registered photo URI, as if the user had chosen it.
     */
    private void pickPhoto(PostStatusActivity post) throws Exception {
        shadowOf(post).clickMenuItem(R.id.menu_gallery_icon);
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
    }

    /** Sends the post; the screen ignores a send within 3 s of its start on Robolectric's clock. */
    private void send(PostStatusActivity post, String text) {
        type(post, R.id.post_edittext, text);
        // Advancing 3000 ms reaches the end of the guard window described above, so the send tap
        // is not ignored.
        tick(3000);
        shadowOf(post).clickMenuItem(R.id.menu_send_icon);
        // The screen finishing marks a completed send.
        waitFor(post::isFinishing);
    }

    @Test
    public void postStatusWithAPhotoFromTheGallery() throws Exception {
        members();
        // Another member's post is already in the feed before this member posts.
        postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        BrandUpdatesActivity home = home();
        PostStatusActivity post = postScreen(home);
        pickPhoto(post);
        // The image panel becomes visible once the picked photo is attached.
        assertEquals(View.VISIBLE, post.findViewById(R.id.id_image_ll).getVisibility());
        send(post, "Our new office");

        // The first entry of the member's feed on the server is the post just sent; it must carry
        // a non-empty photos field and be addressed to rank all.
        JsonObject status = feedOnServer(me).get(0).getAsJsonObject();
        assertEquals("Our new office", status.getAsJsonObject("message").get("status").getAsString());
        assertFalse(status.getAsJsonObject("message").get("photos").getAsString().isEmpty());
        assertEquals("all", status.get("toRank").getAsString());
        // One row in the local member-posts table records the member's own post.
        assertEquals(1, OyeController.getMemberPostsDao().count());

        backHome();
        // The home list is expected to hold four items after returning, with the new post at row
        // 2.
        waitFor(() -> list(home).getAdapter().getItemCount() == 4);
        View mine = row(home, 2);
        assertEquals("Our new office", text(mine, R.id.post));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.postphoto).getVisibility());
    }

    @Test
    public void postingTooOftenWaitsForTheCountdown() throws Exception {
        members();
        postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        BrandUpdatesActivity home = home();
        PostStatusActivity post = postScreen(home);
        pickPhoto(post);
        // The first send goes through; the countdown appears only from the next attempt on.
        send(post, "One");

        post = postScreen(home);
        forgetStarted(post);
        // With a post just made, the gallery tap shows the countdown dialog instead of starting
        // the picker.
        shadowOf(post).clickMenuItem(R.id.menu_gallery_icon);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(wait).getMessage().toString().startsWith("You are posting too often. You can post again in "));
        assertNull(shadowOf(post).getNextStartedActivity());
        // Dismissing the dialog with its negative button leaves the screen open, and the texts Two
        // and Three are still sent.
        wait.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        send(post, "Two");
        send(postScreen(home), "Three");

        // After three own posts, even opening the post screen is blocked by the dialog until the
        // clock advances five minutes.
        shadowOf(home).clickMenuItem(R.id.menu_poststatus);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        tick(5 * 60 * 1000);
        follow(home, PostStatusActivity.class);
        // Four posts on the server: the earlier post plus One, Two and Three.
        assertEquals(4, feedOnServer(me).size());
    }

    @Test
    public void aPendingMemberIsToldToWaitBeforePostingOrCommenting() throws Exception {
        ravi = signUpOnServer("ravi@mail.example", "secret2", "Ravi", "Kumar");
        joinOnServer(ravi, "Goa");
        postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        me = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        // This member's join comes back Pending, and that is the state under test.
        assertEquals("Pending", joinOnServer(me, "Goa"));
        BrandUpdatesActivity home = home();
        forgetStarted(home);

        // The post menu and the comment button on the feed row both answer a pending member with
        // the same Membership Pending dialog, and neither starts an activity.
        shadowOf(home).clickMenuItem(R.id.menu_poststatus);
        assertEquals("Membership Pending!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(row(home, 2).findViewById(R.id.btn_comment_view).performClick());
        assertEquals("Membership Pending!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Home with Ravi's photo post, once its photo has loaded into the row. */
    private BrandUpdatesActivity homeWithPhotoPost() throws Exception {
        members();
        // The PNG is sent as Base64 without line breaks and passed through enc, because it travels
        // inside a form body.
        postOnServer(ravi, "StatusStreamForm[status]=Our+banner&image=" + enc(Base64.encodeToString(png(), Base64.NO_WRAP)));
        BrandUpdatesActivity home = home();
        ImageView photo = (ImageView) row(home, 2).findViewById(R.id.postphoto);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Fetches the row again on each check, then compares the drawable's bitmap width with the
        // 40-pixel source.
        waitFor(() -> {
            row(home, 2);
            return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40;
        });
        return home;
    }

    @Test
    public void tappingAPostPhotoShowsItFullScreenToZoomAndSave() throws Exception {
        BrandUpdatesActivity home = homeWithPhotoPost();
        assertTrue(row(home, 2).findViewById(R.id.postphoto).performClick());
        OyePhotoActivity full = follow(home, OyePhotoActivity.class);
        // turning the phone shows the photo again
        full = (OyePhotoActivity) started.get(started.size() - 1).recreate().get();
        // The recreated activity must stay open and still show the 40-pixel-wide photo.
        assertFalse(full.isFinishing());
        assertEquals(40, ((BitmapDrawable) ((ImageView) full.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth());

        Menu menu = ((Toolbar) full.findViewById(R.id.toob_bar)).getMenu();
        // Zoom starts enabled, so the toggle offers to disable it. After the click, the menu is
        // invalidated and settled so its title is rebuilt.
        assertEquals("Disable zoom", menu.findItem(R.id.menu_zoom_toggle).getTitle().toString());
        shadowOf(full).clickMenuItem(R.id.menu_zoom_toggle);
        full.supportInvalidateOptionsMenu();
        settle();
        assertEquals("Enable zoom", menu.findItem(R.id.menu_zoom_toggle).getTitle().toString());

        shadowOf(full).clickMenuItem(R.id.menu_save_photo);
        // The expected file name uses the same AppData id the screen uses, inside SAMVAAD_IMG_DIR
        // under the public Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                OyeConstants.SAMVAAD_IMG_DIR + "/IMG_" + AppData.getIdForOyePhoto() + ".jpg");
        assertTrue(saved.length() > 0);
        assertEquals("Photo saved to " + OyeConstants.SAMVAAD_IMG_DIR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAPostWithItsPhotoLoadedSendsThePicture() throws Exception {
        BrandUpdatesActivity home = homeWithPhotoPost();
        assertTrue(row(home, 2).findViewById(R.id.btn_share_view).performClick());
        // The started intent is a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With the photo loaded, the share sends an image type, the post text, and a stream
        // pointing to a non-empty file.
        assertEquals("image/*", send.getType());
        assertEquals("Our banner", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).length() > 0);
    }

    @Test
    public void tappingABannerOrALinkPreviewOpensItsLinkAndAVideoLinkInTheBrowser() throws Exception {
        // Restarting the server with a banner config puts one banner, with a PNG picture and a
        // link, at the head of the feed.
        restartServer(null, "{\"banners\":[{\"picture\":\"" + tempFile(png()) + "\",\"link\":\"http://fair.example/seeds\"}]}");
        members();
        String picture = enc(Base64.encodeToString(png(), Base64.NO_WRAP));
        // Two link posts follow: an article link without a scheme, then a video link; the later
        // post shows above the earlier one.
        postOnServer(ravi, "StatusStreamForm[status]=Read+this&StatusStreamForm[message][link]=example.org/article"
                + "&StatusStreamForm[message][title]=Article&StatusStreamForm[message][image]=" + picture);
        postOnServer(ravi, "StatusStreamForm[status]=Watch&StatusStreamForm[message][link]="
                + enc("https://youtu.be/dQw4w9WgXcQ") + "&StatusStreamForm[message][title]=Our+song"
                + "&StatusStreamForm[message][image]=" + picture);
        BrandUpdatesActivity home = home();

        // the operator's banner leads the feed
        View banner = row(home, 2).findViewById(R.id.id_frame_photo);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.performClick());
        assertEquals("http://fair.example/seeds", shadowOf(home).getNextStartedActivity().getDataString());

        // Row 3 holds the newer post, the video link. Its preview shows title, source and play
        // marker, and tapping the image opens the link with ACTION_VIEW.
        View video = row(home, 3);
        assertEquals(View.VISIBLE, video.findViewById(R.id.link_preview).getVisibility());
        assertEquals("Our song", text(video, R.id.id_linkTitle));
        assertEquals("youtube.com", text(video, R.id.id_linkSource));
        assertEquals(View.VISIBLE, video.findViewById(R.id.link_playVideo).getVisibility());
        assertTrue(video.findViewById(R.id.link_img).performClick());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://youtu.be/dQw4w9WgXcQ", open.getDataString());

        // The article link was posted without a scheme; tapping it opens it as http with the
        // BROWSABLE category.
        View article = row(home, 4);
        assertEquals("Article", text(article, R.id.id_linkTitle));
        assertTrue(article.findViewById(R.id.link_img).performClick());
        open = shadowOf(home).getNextStartedActivity();
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://example.org/article", open.getDataString());
    }
}
