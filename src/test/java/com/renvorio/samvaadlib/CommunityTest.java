/*
 * Tests the group page and the communities list against the stub server. Accounts and memberships
 * are set up with signUpOnServer, joinOnServer and direct calls to server endpoints; then the
 * app's screens are driven, and the result is checked both on screen and in the membership record
 * the server returns through myMembership. One test walks the join form with zone lists served by
 * the server, one covers a signed-out visitor and a member who left, and one reopens the saved
 * last screen at start and follows a community into its feed.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvorio.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stubs.server.BackendServer;

/** J29 the community page, joining and rejoining; J30 the communities list. */
public class CommunityTest extends AppTestBase {

    /**
     * Reads a TextView's text by id; a missing view or one of another type makes this throw.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Selects the first entry whose label equals item and settles before returning; if no entry
     * matches, the test fails with AssertionError.
     */
    private static void pick(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " to pick");
    }

    /**
     * Asks the server for the token holder's own membership in the group GID and returns its
     * member object.
     */
    private JsonObject myMembership(String token) throws Exception {
        return call("/om/s_member/m/sgu/token/" + token, "sgid=" + GID).getAsJsonObject("member");
    }

    @Test
    public void aNewUserJoinsThroughTheFormWithTheServersZones() throws Exception {
        // the server's zones are newer than the app's asset, so the form fetches them (cmd 16)
        restartServer("{\"version\":\"7\",\"listZones\":{\"listState\":[\"Kerala\",\"Goa\"],\"Kerala\":{"
                + "\"listDistrict\":[\"Ernakulam\",\"Kollam\"],\"listMedium\":[\"Kochi\",\"Kollam\"],"
                + "\"listSmall\":{\"Kochi\":[\"Aluva\",\"Kalamassery\"],\"Kollam\":[\"Chavara\"]}},"
                + "\"Goa\":{\"listDistrict\":[\"North Goa\"],\"listMedium\":[\"South Goa\"],"
                + "\"listSmall\":{\"South Goa\":[\"Margao\"]}}}}", null);
        // Ravi joins first, so the group already has one member when Asha views it.
        joinOnServer(signUpOnServer("ravi@mail.example", "secret0", "Ravi", "Iyer"), "Kerala");
        String asha = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");

        SuperGroupActivity group = signIn("asha@mail.example", "secret1", SuperGroupActivity.class);
        waitFor(() -> "Join".equals(group.findViewById(R.id.btn_join).getTag())); // the group's reply came
        assertEquals("Members: 1", text(group, R.id.group_members));
        click(group, R.id.btn_join);
        JoinSuperGroupActivity join = follow(group, JoinSuperGroupActivity.class);
        Spinner state = (Spinner) join.findViewById(R.id.join_state);
        // The two states in the server's list plus one further entry make 3, so the form is using
        // the server's zones.
        waitFor(() -> state.getCount() == 3);

        tapReady();
        type(join, R.id.join_mobile, "9876543210");
        clickText(join, "Send Request");
        // Sending with no state picked is refused, and the missing field is named.
        assertEquals("Select your State", text(join, R.id.id_info));

        // regions picked for one state are not sent for another
        pick(state, "Goa");
        pick((Spinner) join.findViewById(R.id.join_large), "North Goa");
        pick((Spinner) join.findViewById(R.id.join_medium), "South Goa");
        pick((Spinner) join.findViewById(R.id.join_small), "Margao");
        pick(state, "Kerala");
        tapReady();
        clickText(join, "Send Request");
        // Switching back to Kerala dropped the district picked for Goa, so the district is now the
        // first missing field.
        assertEquals("Select your District", text(join, R.id.id_info));

        pick((Spinner) join.findViewById(R.id.join_large), "Kollam");
        pick((Spinner) join.findViewById(R.id.join_medium), "Kochi");
        pick((Spinner) join.findViewById(R.id.join_small), "Kalamassery");
        tapReady();
        clickText(join, "Send Request");
        waitFor(join::isFinishing);
        // The server's record shows how the picks were sent: the medium region as MP Region, the
        // small one as MLA Region, and the district with the state as the location.
        JsonObject mine = myMembership(asha);
        assertEquals("Pending", mine.get("status").getAsString());
        assertEquals("9876543210", mine.get("phone").getAsString());
        assertEquals("MP Region: Kochi, MLA Region: Kalamassery", mine.get("basicInfo").getAsString());
        assertEquals("Kollam, Kerala", mine.get("location").getAsString());

        backTo(group);
        // Back on the group page the status shows the pending request, and the same button now
        // opens the feed.
        waitFor(() -> text(group, R.id.group_member_status).equals("Membership Approval Pending"));
        click(group, R.id.btn_join);
        follow(group, BrandUpdatesActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aMemberWhoLeftRejoinsAndASignedOutVisitorIsSentToLogin() throws Exception {
        // With no one signed in, the join button offers login instead.
        SuperGroupActivity visitor = launch(SuperGroupActivity.class);
        waitFor(() -> text(visitor, R.id.btn_join).equals("Login to Samvaad"));
        click(visitor, R.id.btn_join);
        assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

        String asha = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        joinOnServer(asha, "Goa");
        // she left the group (the app has no way to leave; the server is told directly)
        Field gups = BackendServer.class.getDeclaredField("gups");
        gups.setAccessible(true);
        // The server's memberships sit in a private map keyed by membership id, reached here by
        // reflection.
        Object gup = ((Map<String, Object>) gups.get(server)).get(myMembership(asha).get("id").getAsString());
        Field status = gup.getClass().getDeclaredField("status");
        status.setAccessible(true);
        status.set(gup, "Left");

        SuperGroupActivity group = signIn("asha@mail.example", "secret1", SuperGroupActivity.class);
        // A member whose status is Left is offered a rejoin request in place of the join form.
        waitFor(() -> text(group, R.id.btn_join).equals("Send Request to Rejoin"));
        // Rejoining sends the request straight from the group page, with no form, and leaves the
        // membership Pending.
        click(group, R.id.btn_join);
        waitFor(() -> text(group, R.id.group_member_status).equals("Membership Approval Pending"));
        assertEquals("Pending", myMembership(asha).get("status").getAsString());
    }

    @Test
    public void theCommunitiesListReopensAtTheNextStartWithItsTabs() throws Exception {
        String asha = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        joinOnServer(asha, "Goa");
        joinOnServer(signUpOnServer("bela@mail.example", "secret2", "Bela", "Das"), "Goa");
        // With Asha's token, Bela's pending membership is looked up and then set Active with adv
        // rights.
        String belaId = call("/om/s_members/m/sgu/token/" + asha + "/team/1/status/Pending/id/" + GID, "")
                .getAsJsonArray("members").get(0).getAsJsonObject().get("id").getAsString();
        call("/om/s_memberStatus/m/sgu/token/" + asha + "/id/" + belaId + "/status/Active/rights/adv", null);
        // Once approved, Bela's sign-in goes straight to the feed.
        signIn("bela@mail.example", "secret2", BrandUpdatesActivity.class);
        settle();
        // the list was the last screen shown before the app was closed
        OyeSharedData.save("the-activity", "SuperGroupsActivity");

        // signed in, the login screen reopens the last screen in onCreate and finishes there
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.GET_ACCOUNTS);
        // Only create is run, as the reopening happens in onCreate; the permissions granted above
        // keep a permission request from being the next start.
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).create().get();
        SuperGroupsActivity groups = follow(start, SuperGroupsActivity.class);
        RecyclerView list = (RecyclerView) groups.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A manual measure and layout creates the row views, so the first can be found by
        // position.
        list.measure(480, 2000);
        list.layout(0, 0, 480, 2000);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Swadeshi Vichaar Manch", ((TextView) row.findViewById(R.id.group_name)).getText().toString());

        ((android.support.v4.view.ViewPager) groups.findViewById(R.id.pager)).setCurrentItem(1);
        // an inactive tab shows what is stored; the refresh item fetches the notifications
        menu(groups, R.id.menu_refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); // it reloads 1 ms later
        // The notifications tab should now list Bela's approval.
        waitFor(() -> {
            View n = groups.findViewById(R.id.id_notification);
            return n != null && ((TextView) n).getText().toString().contains("has been approved");
        });

        // Tapping the community opens its feed.
        row.performClick();
        follow(groups, BrandUpdatesActivity.class);
    }
}
