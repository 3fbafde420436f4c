package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvorio.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The acceptance, all through the app: a new member signs up on the login screen, joins
 * the group (the first joiner becomes its admin) and posts a status; a second member signs up and
 * joins (pending); the admin approves the request; the second member then sees the status.
 */
public class JoinAndApprovalFlowTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pick(Activity a, int spinner, String item) {
        Spinner s = (Spinner) a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the list");
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Sign up on the login screen, join the group from the page the app lands on; returns the feed. */
    private BrandUpdatesActivity signUpAndJoin(LoginActivity login, String first, String email, String status) throws Exception {
        click(login, R.id.id_signup_text);
        SignUpActivity form = follow(login, SignUpActivity.class);
        type(form, R.id.id_firstname, first);
        type(form, R.id.id_lastname, "Rao");
        type(form, R.id.id_email, email);
        click(form, R.id.id_radio_female);
        type(form, R.id.id_password, "secret1");
        clickText(form, "Sign Up");
        confirm();
        waitFor(form::isFinishing);

        SuperGroupActivity group = follow(form, SuperGroupActivity.class);
        // the layout's own label reads the same: wait for the group's reply, which tags the button
        waitFor(() -> "Join".equals(group.findViewById(R.id.btn_join).getTag()));
        assertEquals("Join Now", text(group, R.id.btn_join));
        click(group, R.id.btn_join);
        JoinSuperGroupActivity join = follow(group, JoinSuperGroupActivity.class);
        waitFor(() -> ((Spinner) join.findViewById(R.id.join_state)).getCount() > 1);
        assertEquals(email, text(join, R.id.join_email));
        type(join, R.id.join_mobile, "9876543210");
        pick(join, R.id.join_state, "Goa");
        pick(join, R.id.join_large, "North Goa");
        pick(join, R.id.join_medium, "North Goa");
        pick(join, R.id.join_small, "Panaji");
        tapReady();
        clickText(join, "Send Request");
        waitFor(join::isFinishing);

        backTo(group);
        waitFor(() -> text(group, R.id.group_member_status).equals(status));
        click(group, R.id.btn_join);
        BrandUpdatesActivity home = follow(group, BrandUpdatesActivity.class);
        waitFor(() -> !AppDataMemberProfile.getGroupProfile().optString("status").isEmpty());
        return home;
    }

    private static String firstPost(Activity feed) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View post = list.findViewById(R.id.post);
        return post == null ? "" : ((TextView) post).getText().toString();
    }

    @Test
    public void aNewMemberIsApprovedByTheFirstAndSeesTheirPost() throws Exception {
        // granted once, so that the screens that ask for them start nothing else
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        LoginActivity login = launch(LoginActivity.class);
        BrandUpdatesActivity adminHome = signUpAndJoin(login, "Asha", "asha@mail.example", "Membership Status: Active");

        tapReady();
        menu(adminHome, R.id.menu_poststatus);
        PostStatusActivity post = follow(adminHome, PostStatusActivity.class);
        type(post, R.id.post_edittext, "Meeting on Sunday at ten");
        menu(post, R.id.menu_send_icon);
        waitFor(post::isFinishing);

        login = logout(adminHome);
        // the app refuses a second sign-up on one phone within 24 s: the second member's phone has clean app data
        RuntimeEnvironment.getApplication().getSharedPreferences(OyeSharedData.USER_DATA_FILENAME, 0).edit().clear().commit();
        BrandUpdatesActivity memberHome = signUpAndJoin(login, "Bela", "bela@mail.example", "Membership Approval Pending");

        login = logout(memberHome);
        adminHome = signIn("asha@mail.example", "secret1", BrandUpdatesActivity.class);
        menu(adminHome, R.id.menu_pending_requests);
        TeamMembersActivity pending = follow(adminHome, TeamMembersActivity.class);
        RecyclerView requests = (RecyclerView) pending.findViewById(R.id.list);
        waitFor(() -> requests.getAdapter().getItemCount() == 3);
        menu(pending, R.id.menu_approve_pending);
        waitFor(pending::isFinishing);

        logout(adminHome);
        memberHome = signIn("bela@mail.example", "secret1", BrandUpdatesActivity.class);
        waitFor(() -> "Active".equals(AppDataMemberProfile.getGroupProfile().optString("status")));
        BrandUpdatesActivity feed = memberHome;
        waitFor(() -> firstPost(feed).equals("Meeting on Sunday at ten"));
    }
}
