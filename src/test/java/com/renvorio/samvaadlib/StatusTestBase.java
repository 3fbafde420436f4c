package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvorio.AppTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The group as the status jobs need it: me (Asha), its first and so Active core team member, and
 * Ravi, a second member I approved; both post through their own clients straight on the server.
 */
public abstract class StatusTestBase extends AppTestBase {
    protected String me;
    protected String ravi;
    /** The home feed's lifecycle, to leave it and come back. */
    protected ActivityController<BrandUpdatesActivity> homeController;

    @After
    public void closeHome() {
        if (homeController != null && !homeController.get().isDestroyed()) homeController.pause().stop().destroy();
    }

    protected void members() throws Exception {
        me = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        joinOnServer(me, "Goa");
        ravi = signUpOnServer("ravi@mail.example", "secret2", "Ravi", "Kumar");
        joinOnServer(ravi, "Goa");
        JsonObject pending = call("/om/s_members/m/sgu/token/" + me + "/id/" + GID + "/status/Pending", "");
        String gup = pending.getAsJsonArray("members").get(0).getAsJsonObject().get("id").getAsString();
        call("/om/s_membersApprove/m/sgu/token/" + me, "gupIds=" + gup);
    }

    /** The status as the server now holds it, seen by me. */
    protected JsonObject statusOnServer(String id) throws Exception {
        return call("/om/s_status/m/sgu/token/" + me + "/id/" + id, "");
    }

    /** Logs in through the login screen and returns the home feed once it lists something. */
    protected BrandUpdatesActivity home() {
        return home("asha@mail.example", "secret1");
    }

    protected BrandUpdatesActivity home(String email, String password) {
        LoginActivity login = autoSignIn(email, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BrandUpdatesActivity.class.getName(), next.getComponent().getClassName());
        homeController = Robolectric.buildActivity(BrandUpdatesActivity.class, next).setup();
        BrandUpdatesActivity home = homeController.get();
        waitFor(() -> list(home).getAdapter().getItemCount() > 2);
        return home;
    }


    /** Leaves the home feed for another screen and comes back to it. */
    protected void backHome() {
        homeController.pause().stop().restart().start().resume();
    }

    protected static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.list);
    }

    /** The row showing list position pos, laid out after the last data change. */
    protected static View row(Activity a, int pos) {
        return row(list(a), pos);
    }

    protected static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Forgets the screens started so far (the app's own permission requests among them). */
    protected static void forgetStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) continue;
    }

    /** Lets time pass on the main looper's clock (debounced taps, delayed posts, timers). */
    protected static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
