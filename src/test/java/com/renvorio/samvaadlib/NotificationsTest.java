/*
 * Drives the notifications screen end to end against a test server. A group admin approves a
 * pending member, that member posts an update, and the admin comments on it, which should yield
 * two notifications. The member then signs in and opens the screen from the navigation drawer. The
 * test checks the local notification store, each row's text, and which activity a tap on each row
 * starts. Deleting the commented update on the server and refreshing must leave only the approval
 * notice, both in the store and in the list.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvorio.AppTestBase;
import com.renvorio.controllers.OyeController;

import org.junit.Test;

import java.time.Duration;

public class NotificationsTest extends AppTestBase {

    /**
     * Calls settle first so the rows are laid out; pos indexes the RecyclerView's attached
     * children, so it only reaches rows currently on screen.
     */
    private static String rowText(RecyclerView list, int pos) {
        settle();
        return ((TextView) list.getChildAt(pos).findViewById(R.id.id_notification)).getText().toString();
    }

    /**
     * Clicks the row at pos and returns the class name of the activity that click started, as
     * recorded by the activity shadow.
     */
    private static String opened(NotificationsActivity screen, RecyclerView list, int pos) {
        settle();
        list.getChildAt(pos).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void notificationsListAndOpenTheirTargets() throws Exception {
        // Meera runs the group; Asha's request is approved, she posts, Meera comments on it
        String meera = signUpOnServer("meera@mail.example", "secret3", "Meera", "Iyer");
        joinOnServer(meera, "Goa");
        String asha = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        joinOnServer(asha, "Goa");
        // Reads the admin's listing of Pending members and takes its first entry as the new
        // member's request; the next call uses that entry's id to make the member Active.
        JsonObject request = call("/om/s_members/m/sgu/token/" + meera + "/id/" + GID + "/status/Pending/team/1", "")
                .getAsJsonArray("members").get(0).getAsJsonObject();
        call("/om/s_memberStatus/m/sgu/token/" + meera + "/id/" + request.get("id").getAsString()
                + "/status/Active/rights/adv", null);
        // The form field name is URL-encoded, with %5B and %5D being square brackets, so the field
        // sent is StatusStreamForm[status].
        call("/graphObject/post/m/sgu/token/" + asha + "/id/" + GID, "StatusStreamForm%5Bstatus%5D=My+first+post");
        // The newest wall entry's id is the status that the comment, the later tap check and the
        // deletion all refer to.
        String status = call("/om/s_wall/m/sgu/token/" + asha + "/id/" + GID, "").getAsJsonObject("updates")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        call("/om/s_comment/m/sgu/token/" + meera, "id=" + status + "&node=statusStream&comment=Well+said");

        BrandUpdatesActivity home = follow(autoSignIn("asha@mail.example", "secret1"), BrandUpdatesActivity.class);
        // Drawer position 5 is the entry that leads to NotificationsActivity.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(5);
        NotificationsActivity screen = follow(home, NotificationsActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Two notifications are expected: the comment at row 0 and the approval at row 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, OyeController.mNotificationsDao.loadAll().size());
        assertEquals("Meera Iyer commented on your update: Well said", rowText(list, 0));
        assertEquals("Your membership of Swadeshi Vichaar Manch has been approved.", rowText(list, 1));

        // A comment notification opens the status details and stores the commented status id under
        // selected-status-id, while the approval opens the home feed.
        assertEquals(StatusDetailsActivity.class.getName(), opened(screen, list, 0));
        assertEquals(status, OyeSharedData.read("selected-status-id"));
        assertEquals(BrandUpdatesActivity.class.getName(), opened(screen, list, 1));

        // once the update is deleted, the next load names its notification in excludeList
        deleteOnServer(asha, status);
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the reload is posted
        // Both the stored rows and the adapter must drop to one, which leaves the approval notice
        // at row 0.
        waitFor(() -> OyeController.mNotificationsDao.loadAll().size() == 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Your membership of Swadeshi Vichaar Manch has been approved.", rowText(list, 0));
    }
}
