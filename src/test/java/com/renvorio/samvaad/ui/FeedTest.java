/*
 * Tests the signed-in home feed against the stub server. Each test first calls members(), seeds
 * posts through postOnServer, opens the feed with home(), and then checks the recycler's rows, the
 * locally stored statuses and the values saved in OyeSharedData. The feed's list holds two rows
 * ahead of the posts, so with n posts loaded the count is n + 2 and the newest post sits at
 * position 2. The tests cover the first page and its storage, search, paging, the new-updates
 * check on return, the regional filter tab and the drawer's videos screen.
 */
package com.renvorio.samvaad.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvorio.controllers.OyeController;
import com.renvorio.samvaadlib.BrandUpdatesActivity;
import com.renvorio.samvaadlib.BrandVideoUpdatesActivity;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.StatusTestBase;

import org.junit.Test;

public class FeedTest extends StatusTestBase {
    @Test
    public void homeListsTheGroupsStatusesAndKeepsThem() throws Exception {
        members();
        postOnServer(ravi, "StatusStreamForm[status]=First+post");
        postOnServer(ravi, "StatusStreamForm[status]=Second+post");
        BrandUpdatesActivity home = home();

        // Two posts plus the two leading rows give 4, and the newest post comes first, at position
        // 2.
        assertEquals(4, list(home).getAdapter().getItemCount());
        View newest = row(home, 2);
        assertEquals("Second post", text(newest, R.id.post));
        assertEquals("Ravi Kumar", text(newest, R.id.postedby));
        assertEquals("First post", text(row(home, 3), R.id.post));
        // Both posts were also kept in the local status store, and a last-fetch time was saved for
        // the all tab.
        assertEquals(2, OyeController.mStatusesDao.count());
        assertFalse(OyeSharedData.read("status-time_status_all").isEmpty());
    }

    @Test
    public void searchBoxFindsMatchingUpdates() throws Exception {
        members();
        postOnServer(ravi, "StatusStreamForm[status]=First+post");
        postOnServer(ravi, "StatusStreamForm[status]=Second+post");
        BrandUpdatesActivity home = home();
        View box = home.findViewById(R.id.id_search_box);
        assertEquals(View.VISIBLE, box.getVisibility());

        // Searching for "second" leaves one matching post, so the count drops to 1 + 2 = 3.
        type(home, R.id.id_search_text, "second");
        click(home, R.id.id_search_button);
        waitFor(() -> list(home).getAdapter().getItemCount() == 3);
        assertEquals("Second post", text(row(home, 2), R.id.post));

        // The search menu item toggles the box: pressed while the box is shown, it hides it.
        shadowOf(home).clickMenuItem(R.id.menu_search_updates);
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void pagingLoadsTheNextSevenAtTheEndOfTheList() throws Exception {
        members();
        for (int i = 1; i <= 14; i++) postOnServer(ravi, "StatusStreamForm[status]=Post+" + i);
        BrandUpdatesActivity home = home();
        // The first page holds 7 of the 14 posts, giving 7 + 2 = 9 rows.
        assertEquals(9, list(home).getAdapter().getItemCount());

        // Asking for rows 3 to 8 reaches the end of the loaded page, which is what asks for the
        // next page.
        for (int pos = 3; pos <= 8; pos++) row(home, pos);
        tick(10);
        // The second page brings the other 7 posts: 14 + 2 = 16 rows, with the oldest post, Post
        // 1, last at position 15.
        waitFor(() -> list(home).getAdapter().getItemCount() == 16);
        assertEquals("Post 1", text(row(home, 15), R.id.post));
        assertEquals(14, OyeController.mStatusesDao.count());

        // past the end the server answers an empty page: nothing is added and no error shows
        for (int pos = 9; pos <= 15; pos++) row(home, pos);
        tick(10);
        settle();
        assertEquals(16, list(home).getAdapter().getItemCount());
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    @Test
    public void returningHomeTellsOfNewUpdatesAndRefreshShowsThem() throws Exception {
        members();
        postOnServer(ravi, "StatusStreamForm[status]=First+post");
        BrandUpdatesActivity home = home();
        // The saved fetch time is in whole seconds, as the comparisons with currentTimeMillis() /
        // 1000 show.
        long since = Long.parseLong(OyeSharedData.read("status-time_status_all"));
        StatusUpdatesFragment all = (StatusUpdatesFragment) home.getSupportFragmentManager().getFragments().get(0);
        // A zero interval lets each backHome() below run the new-updates check.
        all.mCheckForUpdatesInterval = 0;
        TextView header = (TextView) home.findViewById(R.id.id_updates_listtop);
        // nothing new yet: the check's header goes again
        waitFor(() -> System.currentTimeMillis() / 1000 > since);
        backHome();
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals("Checking new updates..", header.getText().toString());

        long checked = System.currentTimeMillis() / 1000;
        // Waiting into the next whole second keeps the post below from sharing a second with the
        // last check, so it counts as new.
        waitFor(() -> System.currentTimeMillis() / 1000 > checked);
        postOnServer(ravi, "StatusStreamForm[status]=Second+post");
        backHome();
        // One post newer than the last check gives the count of 1 in the header.
        waitFor(() -> header.getText().toString().equals("Refresh to get 1 new updates"));
        assertEquals(View.VISIBLE, header.getVisibility());

        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        tick(10);
        // Refresh loads the new post: 2 posts + 2 rows = 4, with the newest at position 2.
        waitFor(() -> list(home).getAdapter().getItemCount() == 4);
        assertEquals("Second post", text(row(home, 2), R.id.post));
    }

    /** Picks a state in the tab's filter row; a pick within 800 ms of the last is ignored. */
    private static void choose(StatusUpdatesFragment tab, int state) {
        // The 1000 passed to tick is past the 800 ms window, so this pick is not dropped as too
        // soon after the last; the spinner sits in row 1 of the tab's list.
        tick(1000);
        ((Spinner) row(tab.mRecyclerView, 1).findViewById(R.id.id_spinner)).setSelection(state);
    }

    @Test
    public void regionalTabFiltersByTheChosenState() throws Exception {
        members();
        postOnServer(ravi, "StatusStreamForm[status]=Goa+news&StatusStreamForm[superState]=Goa");
        postOnServer(ravi, "StatusStreamForm[status]=Punjab+news&StatusStreamForm[superState]=Punjab");
        BrandUpdatesActivity home = home();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // The pager's second fragment is the regional tab, as its id confirms.
        StatusUpdatesFragment regional = (StatusUpdatesFragment) home.getSupportFragmentManager().getFragments().get(1);
        assertEquals("status_regional", regional.getFragmentId());
        // More than the two leading rows means the tab's posts have arrived.
        waitFor(() -> regional.mRecyclerView.getAdapter().getItemCount() > 2);

        // Position 1 narrows the list to the Goa post and position 3 to the Punjab post; each
        // leaves one post, so 3 rows.
        choose(regional, 1);
        waitFor(() -> regional.mRecyclerView.getAdapter().getItemCount() == 3
                && text(row(regional.mRecyclerView, 2), R.id.post).equals("Goa news"));
        choose(regional, 3);
        waitFor(() -> regional.mRecyclerView.getAdapter().getItemCount() == 3
                && text(row(regional.mRecyclerView, 2), R.id.post).equals("Punjab news"));
        // The last chosen state is saved under status_regional_state.
        assertEquals("Punjab", OyeSharedData.read("status_regional_state"));
    }

    @Test
    public void drawerVideosRowListsOnlyVideoPosts() throws Exception {
        members();
        postOnServer(ravi, "StatusStreamForm[status]=Plain+news");
        postOnServer(ravi, "StatusStreamForm[status]=" + enc("Watch https://youtu.be/dQw4w9WgXcQ"));
        BrandUpdatesActivity home = home();
        // Only the post with the YouTube link counts as a video, so the stored count is 1 once the
        // feed has loaded.
        waitFor(() -> OyeSharedData.read("video-count").equals("1"));

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 2 is the videos row.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        BrandVideoUpdatesActivity videos = follow(home, BrandVideoUpdatesActivity.class);
        // Opening the videos screen resets the count to 0.
        waitFor(() -> OyeSharedData.read("video-count").equals("0"));
        // The single video post plus the two leading rows give 3.
        assertEquals(3, list(videos).getAdapter().getItemCount());
        assertEquals("Watch https://youtu.be/dQw4w9WgXcQ", text(row(videos, 2), R.id.post));
    }
}
