/*
 * Tests the status details screen and the actions around a status: viewing it with comments,
 * likes, commenting, copying, deleting comments and posts, sharing and editing. details taps row 2
 * of the home feed, which holds the first status, follows to StatusDetailsActivity, and waits for
 * the expected row count. Data is set up on the server through StatusTestBase helpers and
 * commentOnServer. Results are checked in three places: on the screen, in the local DAO tables,
 * and in the server's copy of the status. Two tests delete the status on the server first, so a
 * later comment or delete is refused, and check that the screen stays open.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvorio.controllers.OyeController;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StatusDetailsTest extends StatusTestBase {
    private StatusDetailsActivity details(BrandUpdatesActivity home, int rows) {
        assertTrue(row(home, 2).performClick());
        StatusDetailsActivity details = follow(home, StatusDetailsActivity.class);
        // The details list holds the status, a Comments header, then one row per comment, so rows
        // is two more than the comment count; for example, 4 for a status with two comments.
        waitFor(() -> list(details).getAdapter().getItemCount() == rows);
        return details;
    }

    private void commentOnServer(String token, String id, String text) throws Exception {
        call("/om/s_comment/m/sgu/token/" + token, "id=" + id + "&node=statusStream&comment=" + enc(text));
    }

    @Test
    public void tappingAStatusShowsItWithItsComments() throws Exception {
        members();
        String id = postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        commentOnServer(ravi, id, "First comment");
        commentOnServer(me, id, "Welcome Ravi");
        StatusDetailsActivity details = details(home(), 4);

        // Opening details stores the status id and its author's gupId as the selected status and
        // member.
        assertEquals(id, OyeSharedData.read("selected-status-id"));
        assertEquals("Hello members", text(row(details, 0), R.id.post));
        assertEquals("Comments", text(row(details, 1), R.id.id_title));
        View first = row(details, 2);
        assertEquals("First comment", text(first, R.id.comment));
        assertEquals("Ravi Kumar", text(first, R.id.postedby));
        assertEquals("Welcome Ravi", text(row(details, 3), R.id.comment));
        assertEquals(statusOnServer(id).get("gupId").getAsString(), OyeSharedData.read("selected-member-id"));

        Menu menu = ((Toolbar) details.findViewById(R.id.toob_bar)).getMenu();
        // Here the viewer may delete another member's post but not edit it; a later test shows
        // edit appearing for the viewer's own post.
        assertTrue(menu.findItem(R.id.menu_delete_post).isVisible());
        assertFalse(menu.findItem(R.id.menu_edit_post).isVisible());
        shadowOf(details).clickMenuItem(R.id.menu_copy_post);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the status text followed by the brand's via text on the clipboard.
        assertEquals("Hello members" + AppBrandData.getViaText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping a comment row opens the commenter's member page, passing their actor id as uid.
        assertTrue(row(details, 2).performClick());
        Intent member = shadowOf(details).getNextStartedActivity();
        assertEquals(SuperMemberActivity.class.getName(), member.getComponent().getClassName());
        String commenter = statusOnServer(id).getAsJsonArray("comments").get(0).getAsJsonObject()
                .getAsJsonObject("message").get("actor").getAsString();
        assertEquals(commenter, member.getStringExtra("uid"));
    }

    @Test
    public void likeButtonLikesTheStatus() throws Exception {
        members();
        String id = postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        BrandUpdatesActivity home = home();
        View row = row(home, 2);
        assertTrue(row.findViewById(R.id.btn_like_view).performClick());
        // The button label flips to Unlike at once; the test then waits for the stored likes count
        // and label to match.
        assertEquals("Unlike", text(row, R.id.btn_like));
        waitFor(() -> "1".equals(OyeController.mStatusesDao.load(id).getLikes()));
        assertEquals("Unlike", OyeController.mStatusesDao.load(id).getBtnLike());
        assertEquals(1, statusOnServer(id).getAsJsonObject("status").get("likes").getAsInt());
    }

    @Test
    public void showLikesListsWhoLikedAndOpensTheirPage() throws Exception {
        members();
        String id = postOnServer(me, "StatusStreamForm[status]=My+news");
        // Another member likes the viewer's post directly on the server.
        call("/om/s_like/m/sgu/token/" + ravi, "node=statusStream&id=" + id);
        StatusDetailsActivity details = details(home(), 2);
        View likes = row(details, 0).findViewById(R.id.id_btn_show_likes);
        // The label must match exactly: count, word and trailing space.
        assertEquals("1 Likes ", ((TextView) likes).getText().toString());
        assertTrue(likes.performClick());
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView people = (ListView) popup.findViewById(android.R.id.list);
        waitFor(() -> people.getAdapter().getCount() == 2); // the liker and the list's loading footer
        View first = people.getAdapter().getView(0, null, people);
        assertEquals("Ravi Kumar", text(first, R.id.id_name));
        // Picking the liker opens their member page and dismisses the popup.
        people.performItemClick(first, 0, 0);
        assertEquals(SuperMemberActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isShowing());
    }

    @Test
    public void commentButtonPostsACommentFromTheCommentScreen() throws Exception {
        members();
        String id = postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        StatusDetailsActivity details = details(home(), 2);
        assertTrue(row(details, 0).findViewById(R.id.btn_comment_view).performClick());
        PostCommentActivity post = follow(details, PostCommentActivity.class);
        type(post, R.id.comment_editText, "Nice one");
        // As on the post screen, the clock is moved 3000 ms before tapping send.
        tick(3000);
        shadowOf(post).clickMenuItem(R.id.menu_send_icon);
        waitFor(post::isFinishing);

        JsonObject comment = statusOnServer(id).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("Nice one", comment.getAsJsonObject("message").get("status").getAsString());
        // The local status row's comment count and AppData's changed flag both reflect the new
        // comment.
        assertEquals("1", OyeController.mStatusesDao.load(id).getComments());
        assertTrue(AppData.isDataChanged());
    }

    @Test
    public void longPressOnACommentCopiesOrDeletesIt() throws Exception {
        members();
        String id = postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        commentOnServer(ravi, id, "Spam here");
        commentOnServer(ravi, id, "Good point");
        StatusDetailsActivity details = details(home(), 4);

        // Context item 0 copies; row 3 is the second comment.
        contextItem(row(details, 3), 0);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Good point"));

        // Context item 1 deletes after confirmation. Removing the first comment leaves three rows,
        // with the second comment now at row 2.
        contextItem(row(details, 2), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(details).getAdapter().getItemCount() == 3);
        assertEquals("Good point", text(row(details, 2), R.id.comment));
        assertEquals(1, statusOnServer(id).getAsJsonArray("comments").size());
    }

    @Test
    public void longPressOnSomeoneElsesCommentCopiesItAtOnce() throws Exception {
        members();
        String id = postOnServer(me, "StatusStreamForm[status]=My+news");
        commentOnServer(me, id, "Thanks all");
        StatusDetailsActivity details = details(home("ravi@mail.example", "secret2"), 3);
        // Signed in as the other member, a long press on a comment they did not write copies it
        // straight away; the unchanged dialog count shows that no menu opened.
        int dialogs = ShadowDialog.getShownDialogs().size();

        assertTrue(row(details, 2).performLongClick());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Thanks all" + AppBrandData.getViaText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRefusedCommentKeepsTheScreenAndAsksBeforeDiscarding() throws Exception {
        members();
        String id = postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        StatusDetailsActivity details = details(home(), 2);
        assertTrue(row(details, 0).findViewById(R.id.btn_comment_view).performClick());
        PostCommentActivity post = follow(details, PostCommentActivity.class);
        // Deleting the status on the server after the comment screen has opened makes the send
        // fail.
        deleteOnServer(ravi, id);

        type(post, R.id.comment_editText, "Nice one");
        tick(3000);
        shadowOf(post).clickMenuItem(R.id.menu_send_icon);
        waitFor(() -> "Comment could not be posted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.isFinishing());

        // Back now asks for confirmation, and confirming finishes the screen.
        post.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to discard this comment?", shadowOf(discard).getMessage().toString());
        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(post::isFinishing);
    }

    @Test
    public void shareSendsTheTextToOtherAppsAndCountsTheShare() throws Exception {
        members();
        String id = postOnServer(ravi, "StatusStreamForm[status]=Hello+members");
        BrandUpdatesActivity home = home();
        assertTrue(row(home, 2).findViewById(R.id.btn_share_view).performClick());

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hello members" + AppBrandData.getViaText(), send.getStringExtra(Intent.EXTRA_TEXT));
        // Reads the server's share count until it reaches one; checked exceptions from the call
        // are wrapped because the lambda cannot throw them.
        waitFor(() -> {
            try {
                return statusOnServer(id).getAsJsonObject("status").get("shares").getAsInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void authorEditsTheirPostFromTheDetailsMenu() throws Exception {
        members();
        String id = postOnServer(me, "StatusStreamForm[status]=Meeting+at+five");
        StatusDetailsActivity details = details(home(), 2);
        // shown once the server's reply says the viewer may edit
        waitFor(() -> ((Toolbar) details.findViewById(R.id.toob_bar)).getMenu().findItem(R.id.menu_edit_post).isVisible());
        shadowOf(details).clickMenuItem(R.id.menu_edit_post);
        PostStatusEditActivity edit = follow(details, PostStatusEditActivity.class);
        // The edit screen opens prefilled with the current text.
        assertEquals("Meeting at five", text(edit.getWindow().getDecorView(), R.id.id_editPost));

        type(edit, R.id.id_editPost, "Meeting at six");
        tick(3000);
        shadowOf(edit).clickMenuItem(R.id.menu_send_icon);
        waitFor(edit::isFinishing);
        assertEquals("Meeting at six", statusOnServer(id).getAsJsonObject("status").getAsJsonObject("message").get("status").getAsString());
    }

    @Test
    public void deletePostAfterConfirmingRemovesIt() throws Exception {
        members();
        // There are two posts, so after the newer one is deleted the home list holds 3 items, with
        // Kept at row 2.
        postOnServer(ravi, "StatusStreamForm[status]=Kept");
        String id = postOnServer(ravi, "StatusStreamForm[status]=Off+topic");
        BrandUpdatesActivity home = home();
        StatusDetailsActivity details = details(home, 2);
        shadowOf(details).clickMenuItem(R.id.menu_delete_post);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);

        // Deletion removes both the local status row and the server's copy.
        assertNull(OyeController.mStatusesDao.load(id));
        assertEquals(1, feedOnServer(me).size());
        backHome();
        waitFor(() -> list(home).getAdapter().getItemCount() == 3);
        assertEquals("Kept", text(row(home, 2), R.id.post));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsThePostAndTheScreen() throws Exception {
        members();
        String id = postOnServer(ravi, "StatusStreamForm[status]=Off+topic");
        StatusDetailsActivity details = details(home(), 2);
        deleteOnServer(ravi, id); // Ravi was quicker
        shadowOf(details).clickMenuItem(R.id.menu_delete_post);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused delete leaves the screen open and the local row in place.
        waitFor(() -> "Post could not be deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isFinishing());
        assertNotNull(OyeController.mStatusesDao.load(id));
    }

    /** Long-presses the row and picks the context menu's item at that index. */
    private static void contextItem(View row, int index) {
        assertTrue(row.performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }
}
