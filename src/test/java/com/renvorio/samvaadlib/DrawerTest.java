/*
 * Tests the home screen's navigation drawer and options menu: settings, guidelines, help, about,
 * logout, app sharing, the mobile site and the app-update offer. Setup goes through the real
 * login. member() creates and joins an account on the stub server and remembers its login, then
 * openHome() launches the login screen, follows it to the feed and clears the feed's own
 * permission starts, so later checks see only what the test caused. Drawer rows are picked by
 * position, for example 8 for settings and 13 for logout, and each test follows the row or menu
 * item to the activity it starts.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvorio.AppTestBase;
import com.renvorio.controllers.OyeController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DrawerTest extends AppTestBase {
    /**
     * The session token from the latest member() sign-up; homeWithAPost posts with it.
     */
    private String token;

    /** A signed-in Active member (the group's first joiner) on the home feed, reached through login. */
    private BrandUpdatesActivity home() throws Exception {
        member();
        return openHome();
    }

    private void member() throws Exception {
        // The server's sign-up reply is the session token, used for joining here and for posting
        // later.
        token = signUpOnServer("ravi@mail.example", "secret1", "Ravi", "Kumar");
        joinOnServer(token, "Goa");
        // Stored so that launching the login screen signs in by itself.
        rememberLogin("ravi@mail.example", "secret1");
    }

    private BrandUpdatesActivity openHome() {
        LoginActivity login = launch(LoginActivity.class);
        // the newest start is the home once the sign-in's reply came; until then it can be the login's permission request
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && shadowOf(login).peekNextStartedActivity().getComponent() != null);
        BrandUpdatesActivity home = follow(login, BrandUpdatesActivity.class);
        settle();
        shadowOf(home).clearNextStartedActivities(); // its permission requests
        return home;
    }

    /** The home feed once its first page, with a status the member posted, has come. */
    private BrandUpdatesActivity homeWithAPost() throws Exception {
        member();
        // The status is posted on the server before the app opens, so it comes with the first
        // page.
        call("/graphObject/post/m/sgu/token/" + token + "/id/" + GID, "StatusStreamForm[status]=Hello");
        BrandUpdatesActivity home = openHome();
        // The feed is ready once the one post is stored locally.
        waitFor(() -> OyeController.mStatusesDao.count() == 1);
        return home;
    }

    /** Taps a drawer row as the user does. */
    private static void drawerRow(Activity a, int position) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        View row = drawer.getAdapter().getView(position, null, drawer);
        // performItemClick returns true only when a click listener was called, so a row that does
        // nothing fails here.
        assertTrue(drawer.performItemClick(row, position, drawer.getAdapter().getItemId(position)));
    }

    private static MenuItem menuItem(Activity a, int id) {
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(id);
        // A hidden item fails the test, so tests only act on items the user can see.
        assertTrue(item.isVisible());
        return item;
    }

    @Test
    public void settingsRowShowsCopyAndGroupNotificationChoices() throws Exception {
        BrandUpdatesActivity home = home();
        // Row 8 is settings.
        drawerRow(home, 8);
        OyePreferences prefs = follow(home, OyePreferences.class);
        assertTrue(((CheckBoxPreference) prefs.findPreference("AutoCopy")).isChecked());
        // The server-address setting stays absent for an ordinary account.
        assertNull(prefs.findPreference("prefServerIP"));

        // Each group gets a checkbox keyed by its id, on by default.
        CheckBoxPreference group = (CheckBoxPreference) prefs.findPreference(GID);
        assertTrue(group.isChecked());
        ListView list = prefs.getListView();
        // The list is searched for the row holding the group checkbox, and that row is clicked as
        // a tap would be.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == group) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The fallback is true, so reading false proves the click stored the unchecked value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean(GID, true));
    }

    @Test
    public void guidelinesRowShowsTheServersGuideAndItsButtonMarksItRead() throws Exception {
        BrandUpdatesActivity home = home(); // the stand-in server's sample guide (stubs/server/content.json)
        drawerRow(home, 10);
        GuidelinesActivity guide = follow(home, GuidelinesActivity.class);
        assertEquals("Community guidelines", guide.getSupportActionBar().getTitle().toString());
        RecyclerView list = (RecyclerView) guide.findViewById(R.id.list);
        // The guide has three entries; the exact 480 by 2000 layout below is needed before the
        // list has child views to read.
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals("Be respectful", ((TextView) list.getChildAt(0).findViewById(R.id.guide_title)).getText().toString());

        assertEquals(View.VISIBLE, guide.findViewById(R.id.id_guide).getVisibility());
        // Marking the guide read hides its prompt and stores the guide's id.
        clickText(guide, "I have read them");
        assertEquals(View.GONE, guide.findViewById(R.id.id_guide).getVisibility());
        assertEquals("guide-1", OyeSharedData.read("guide-id"));
    }

    @Test
    public void helpRowLoadsTheHelpPage() throws Exception {
        BrandUpdatesActivity home = home();
        // Row 11 is help; its page is the WebView of the fragment in content_frame.
        drawerRow(home, 11);
        HelpActivity help = follow(home, HelpActivity.class);
        WebView page = (WebView) help.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("http://help-portal.example/group/help/om/help", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aboutRowButtonsOpenMailWebAndStore() throws Exception {
        BrandUpdatesActivity home = home();
        drawerRow(home, 12);
        AboutActivity about = follow(home, AboutActivity.class);
        assertEquals("Version 1.0.1β", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        clickText(about, "Contact Us");
        // Contact Us starts a wrapper intent whose EXTRA_INTENT is the mail to send, addressed to
        // the contact address.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Each button starts one activity, and each is read in turn with getNextStartedActivity.
        clickText(about, "Mobile Web");
        assertEquals("http://www.portal.example", shadowOf(about).getNextStartedActivity().getDataString());
        clickText(about, "Rate App");
        assertEquals("market://details?id=com.renvorio.samvaadmms",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutRowSignsOutOnTheServerAndClearsLocalData() throws Exception {
        BrandUpdatesActivity home = homeWithAPost();
        // The token is read before logout clears it, so the server can be asked about that session
        // afterwards.
        String session = OyeSharedData.read("token");

        drawerRow(home, 13);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Click OK to Logout", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the logout the OK press posted, which ends on the login screen with a toast.
        shadowOf(Looper.getMainLooper()).idle();
        follow(home, LoginActivity.class);
        waitFor(() -> "You have been logged out".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("signed-out", OyeSharedData.read("auth-state"));
        assertEquals("", OyeSharedData.read("token"));
        // Local statuses are wiped, so the stored post is gone.
        assertEquals(0, OyeController.mStatusesDao.count());
        // The server reports the old session as logged out.
        assertEquals("logout", call("/om/s_groups/m/sgu/token/" + session, null).get("trigger").getAsString());
    }

    @Test
    public void shareAppMenuOffersTheStoreLink() throws Exception {
        BrandUpdatesActivity home = home();
        home.onOptionsItemSelected(menuItem(home, R.id.menu_share_app));
        ShareAppActivity share = follow(home, ShareAppActivity.class);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.renvorio.samvaadmms"));
        // The share screen only starts the chooser and finishes at once.
        assertTrue(share.isFinishing());
    }

    @Test
    public void mobileWebMenuOpensTheSite() throws Exception {
        BrandUpdatesActivity home = home();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        menu(home, R.id.menu_mobileweb);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.mobile-site.example", web.getDataString());
    }

    private static boolean updateOffered() {
        // True only when the newest AlertDialog is titled Update App; with no dialog yet it is
        // false, so waitFor can poll it.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        return last != null && "Update App".equals(String.valueOf(shadowOf(last).getTitle()));
    }

    @Test
    public void feedOffersTheUpdateOnlyWhenTheServerNamesANewerVersion() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofDays(6)); // the device has been up longer than the 5-day gap
        // The second argument sets the server's app-info reply; with cv 1 the running app counts
        // as current, so nothing is offered.
        restartServer(null, "{\"aai\":{\"cv\":1,\"url\":\"http://update.example/mms.apk\"}}");
        BrandUpdatesActivity current = homeWithAPost();
        assertFalse(updateOffered());
        assertEquals(0, OyeUtils.readFromFile("app_info.txt").length()); // the app is current
        // The first home is finished before a second one is opened on the restarted server.
        current.finish();

        // cv 2 is newer than the running app, so the next home offers the update.
        restartServer(null, "{\"aai\":{\"cv\":2,\"url\":\"http://update.example/mms.apk\"}}");
        BrandUpdatesActivity home = home();
        waitFor(DrawerTest::updateOffered);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK opens the download url from the server's reply.
        assertEquals("http://update.example/mms.apk", shadowOf(home).getNextStartedActivity().getDataString());
        // The alert time is stored in whole minutes of device uptime: elapsedRealtime in ms
        // divided by 60000, at least 8640 after the six-day advance.
        assertEquals(SystemClock.elapsedRealtime() / 60000, OyeSharedData.readLong("app-alert-time", 0));
    }
}
