/*
 * Drives the members screens against the test server. Each test first builds a group with server
 * calls: a founder and then joiners left pending. Some tests also approve the joiners on the
 * server. The founder then signs in through the app, and the test checks what the members list, a
 * member's page, the pending list and the manage screen show and do. Server helpers share the
 * founder's token and the joiners' tokens, both filled by group, so group must run before any
 * other server helper. The view helpers force a layout of the RecyclerView before reading or
 * clicking rows.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvorio.AppTestBase;
import com.renvorio.controllers.OyeController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** J20-J23: the members list, a member's page, managing members, my team and pending requests. */
public class MembersTest extends AppTestBase {
    /**
     * The founder's token, set by group; membersOnServer, memberOnServer and approveOnServer all
     * call as her.
     */
    private String asha;
    /**
     * Each joiner's token keyed by the first name given to group, so a test can act as that
     * member, as Bela does when she posts.
     */
    private final Map<String, String> tokens = new HashMap<>();

    /** Asha founds the group (its Active admin); each name given joins after her (Pending) with that phone. */
    private void group(String... namesAndPhones) throws Exception {
        asha = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        joinOnServer(asha, "Goa");
        // The arguments are read in pairs, a name and then a phone, so their count must be even.
        // For example, ("Bela", "9876543210", "Chandra", "0") runs with i = 0 and i = 2, and Bela
        // and Chandra join in that order.
        for (int i = 0; i < namesAndPhones.length; i += 2) {
            String mail = namesAndPhones[i].toLowerCase() + "@mail.example";
            String t = signUpOnServer(mail, "secret2", namesAndPhones[i], "Das");
            tokens.put(namesAndPhones[i], t);
            // The phone sent here is what Call and Send SMS later read; tests that never dial a
            // member pass "0".
            call("/om/s_join/m/sgu/token/" + t, "gid=" + GID + "&email=" + enc(mail) + "&mobile="
                    + namesAndPhones[i + 1] + "&state=Goa&large=&medium=&small=");
        }
    }

    private JsonArray membersOnServer(String status) throws Exception {
        // The status path segment picks the list, "Pending" or "Active"; the reply's "members"
        // array is returned.
        return call("/om/s_members/m/sgu/token/" + asha + "/team/1/status/" + status + "/id/" + GID, "")
                .getAsJsonArray("members");
    }

    private JsonObject memberOnServer(String gupId) throws Exception {
        // Looks one member up by its id, sent as owner, and returns the "member" object whose
        // status and rights the tests read.
        return call("/om/s_member/m/sgu/token/" + asha, "owner=" + gupId).getAsJsonObject("member");
    }

    private void approveOnServer() throws Exception {
        // Re-queries the pending list on each pass and sets the first entry Active with the rights
        // "adv", so the loop ends once the server reports no pending member.
        while (membersOnServer("Pending").size() > 0) {
            String id = membersOnServer("Pending").get(0).getAsJsonObject().get("id").getAsString();
            call("/om/s_memberStatus/m/sgu/token/" + asha + "/id/" + id + "/status/Active/rights/adv", null);
        }
    }

    private static RecyclerView list(Activity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        // An exact 480 by 4000 measure and layout makes the RecyclerView bind rows, so
        // findViewByPosition returns views for every row of these short lists instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's rows from position `from` on, as the names shown. */
    private static String names(Activity a, int from) {
        RecyclerView list = list(a);
        StringBuilder b = new StringBuilder();
        // In these tests the rows before position 2 hold no member. After searching "bel" the
        // count is 3 and the single row from position 2 is Bela's, so callers pass 2.
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            // A comma goes in only once something has been appended, so one row gives "Bela Das"
            // with no separator.
            b.append(b.length() > 0 ? "," : "").append(text(list.getLayoutManager().findViewByPosition(i), R.id.member_name));
        }
        return b.toString();
    }

    private BrandMembersActivity openMembers() {
        BrandUpdatesActivity home = signIn("asha@mail.example", "secret1", BrandUpdatesActivity.class);
        // The fourth drawer entry opens the members screen.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(3);
        BrandMembersActivity members = follow(home, BrandMembersActivity.class);
        // More than two rows means the server's member rows have arrived after the two leading
        // rows.
        waitFor(() -> list(members).getAdapter().getItemCount() > 2);
        return members;
    }

    /** Long-presses the row at the position and picks the titled item of the context menu it opens. */
    private static void contact(Activity a, int position, String item) {
        View row = list(a).getLayoutManager().findViewByPosition(position);
        row.performLongClick();
        // The long press shows its context menu as the latest dialog; the items are matched by
        // their exact title, and the method throws if none matches.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertNotNull("no context menu", items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the context menu");
    }

    @Test
    public void browseSearchAndContactAMember() throws Exception {
        // Chandra's phone "0" is never dialled; only Bela is searched and contacted.
        group("Bela", "9876543210", "Chandra", "0");
        approveOnServer();
        // After approval the Active list holds the joiners, with Bela first. Her owner value is
        // what Send message must pass as friendId.
        String belaUser = membersOnServer("Active").get(0).getAsJsonObject().get("owner").getAsString();
        BrandMembersActivity members = openMembers();
        android.support.v4.view.PagerAdapter tabs = ((android.support.v4.view.ViewPager) members.findViewById(R.id.pager)).getAdapter();
        assertEquals(4, tabs.getCount());
        assertEquals("Browse", tabs.getPageTitle(3));
        // The founder is listed with the joiners, so the browse list holds three names after its
        // two leading rows.
        assertEquals("Asha Rao,Bela Das,Chandra Das", names(members, 2));

        tapReady();
        type(members, R.id.id_search_text, "bel");
        click(members, R.id.id_search_button);
        // The search narrows the list to the two leading rows plus Bela, which gives a count of 3.
        waitFor(() -> list(members).getAdapter().getItemCount() == 3);
        assertEquals("Bela Das", names(members, 2));

        contact(members, 2, "Call");
        // Call dials the stored phone with a 0 in front, while Send SMS passes it as stored.
        assertEquals("tel:09876543210", shadowOf(members).getNextStartedActivity().getDataString());
        contact(members, 2, "Send SMS");
        Intent sms = shadowOf(members).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("9876543210", sms.getStringExtra("address"));
        contact(members, 2, "Send email");
        // The email action goes through a chooser, whose EXTRA_INTENT holds the actual send intent
        // with the address.
        Intent mail = shadowOf(members).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"bela@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        contact(members, 2, "Send message");
        Intent message = shadowOf(members).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(belaUser, message.getStringExtra("friendId"));
    }

    @Test
    public void aMembersPageShowsTheProfileTheirPostsAndTheManageMenu() throws Exception {
        group("Bela", "9876543210");
        approveOnServer();
        JsonObject belaGup = membersOnServer("Active").get(0).getAsJsonObject();
        // Bela posts with her own token to the whole group, so the post shows on her page.
        call("/graphObject/post/m/sgu/token/" + tokens.get("Bela") + "/id/" + GID, "status=" + enc("Seeds for the fair") + "&superTo=all&superState=all");
        BrandMembersActivity members = openMembers();

        // Position 2 is Asha and position 3 is Bela, matching the order "Asha Rao,Bela Das".
        list(members).getLayoutManager().findViewByPosition(3).performClick();
        SuperMemberActivity page = follow(members, SuperMemberActivity.class);
        // The page's rows are the title at 0, the contact buttons at 1 and the post at 3; waiting
        // for more than three rows makes sure the post has loaded.
        waitFor(() -> list(page).getAdapter().getItemCount() > 3);
        assertEquals("Bela Das", text(list(page).getLayoutManager().findViewByPosition(0), R.id.lta_title));
        assertEquals("Seeds for the fair", text(list(page).getLayoutManager().findViewByPosition(3), R.id.post));
        // Opening the page stores Bela's record locally under her member id.
        assertNotNull(OyeController.getGupsDao().load(belaGup.get("id").getAsString()));

        tapReady();
        Button call = (Button) list(page).getLayoutManager().findViewByPosition(1).findViewById(R.id.contact_btn_call);
        assertTrue(call.performClick());
        assertEquals("tel:09876543210", shadowOf(page).getNextStartedActivity().getDataString());

        menu(page, R.id.menu_email);
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"bela@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        menu(page, R.id.menu_manage);
        Intent manage = shadowOf(page).getNextStartedActivity();
        assertEquals(ManageMemberActivity.class.getName(), manage.getComponent().getClassName());
        // The manage screen gets the member's profile as a string that contains her id.
        assertTrue(manage.getStringExtra("profile").contains(belaGup.get("id").getAsString()));

        // my own page, from the members screen's menu, offers no managing
        menu(members, R.id.menu_member);
        SuperMemberActivity mine = follow(members, SuperMemberActivity.class);
        waitFor(() -> "Asha Rao".equals(text(list(mine).getLayoutManager().findViewByPosition(0), R.id.lta_title)));
        // The menu is rebuilt after the profile has loaded, so the visibility checked is the one
        // set for the founder's own page.
        mine.invalidateOptionsMenu();
        settle();
        assertFalse(shadowOf(mine).getOptionsMenu().findItem(R.id.menu_manage).isVisible());
    }

    @Test
    public void pendingRequestsAreApprovedInBulkAndJoinMyTeam() throws Exception {
        group("Bela", "0", "Chandra", "0");
        BrandUpdatesActivity home = signIn("asha@mail.example", "secret1", BrandUpdatesActivity.class);
        menu(home, R.id.menu_pending_requests);
        TeamMembersActivity pending = follow(home, TeamMembersActivity.class);
        assertEquals("Pending", pending.getIntent().getStringExtra("status"));
        // Four rows are the two leading rows plus the two pending joiners.
        waitFor(() -> list(pending).getAdapter().getItemCount() == 4);
        assertEquals("Bela Das,Chandra Das", names(pending, 2));

        menu(pending, R.id.menu_approve_pending);
        // the emptied list says so and closes
        waitFor(pending::isFinishing);
        // Approving in bulk empties the list, which shows this toast and then finishes.
        assertEquals("No pending-requests", ShadowToast.getTextOfLatestToast());
        assertEquals(0, membersOnServer("Pending").size());
        // Both joiners are now Active, and none are left pending.
        assertEquals(2, membersOnServer("Active").size());

        menu(home, R.id.menu_my_team);
        TeamMembersActivity team = follow(home, TeamMembersActivity.class);
        waitFor(() -> list(team).getAdapter().getItemCount() == 4);
        assertEquals("Bela Das,Chandra Das", names(team, 2));
    }

    @Test
    public void aManagerApprovesWithRightsThenBlocksAndUnblocks() throws Exception {
        group("Bela", "9876543210");
        String belaId = membersOnServer("Pending").get(0).getAsJsonObject().get("id").getAsString();
        BrandUpdatesActivity home = signIn("asha@mail.example", "secret1", BrandUpdatesActivity.class);
        menu(home, R.id.menu_pending_requests);
        TeamMembersActivity pending = follow(home, TeamMembersActivity.class);
        // Three rows means Bela is the only request, at position 2.
        waitFor(() -> list(pending).getAdapter().getItemCount() == 3);
        list(pending).getLayoutManager().findViewByPosition(2).performClick();
        ManageMemberActivity manage = follow(pending, ManageMemberActivity.class);
        assertEquals("Bela Das", ((TextView) manage.findViewById(R.id.id_pm_name)).getText().toString());
        Button approve = (Button) manage.findViewById(R.id.id_pm_approve);
        Button block = (Button) manage.findViewById(R.id.id_pm_block);
        // The button reads Confirm for a pending member and turns to Update once she is Active.
        assertEquals("Confirm", approve.getText().toString());

        Spinner rights = (Spinner) manage.findViewById(R.id.id_spinner_rights);
        // Selects the entry whose label matches exactly; with no match the spinner's current
        // choice is sent.
        for (int i = 0; i < rights.getCount(); i++) {
            if (rights.getItemAtPosition(i).equals("State Team Member")) rights.setSelection(i);
        }
        settle();
        approve.performClick();
        waitFor(() -> approve.getText().toString().equals("Update"));
        assertEquals("Active", memberOnServer(belaId).get("status").getAsString());
        // The rights chosen in the spinner are stored on the server by their label.
        assertEquals("State Team Member", memberOnServer(belaId).get("rights").getAsString());

        block.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed block turns the button into Unblock and disables approving while the
        // member stays Blocked.
        waitFor(() -> block.getText().toString().equals("Unblock"));
        assertFalse(approve.isEnabled());
        assertEquals("Blocked", memberOnServer(belaId).get("status").getAsString());

        block.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second confirmed press unblocks her, and the server has her back as Active.
        waitFor(() -> block.getText().toString().equals("Block"));
        assertEquals("Active", memberOnServer(belaId).get("status").getAsString());
    }
}
