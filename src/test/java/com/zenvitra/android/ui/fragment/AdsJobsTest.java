/*
 * Runs the player activity against a shared API server and checks where ad rows land in the What's
 * New grid and in a track list. It also checks that taps and menu actions on rows next to an ad
 * reach the right data item, and that signing out starts a new ad-unit fetch. Each test gets a
 * newly built activity bound to a real music service. row forces a layout pass so that a row's
 * view exists before its text is read or it is clicked.
 */
package com.zenvitra.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.PlayerScreen.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;
import app.playback2.AdManager;
import app.playback2.UriRouter;

import com.zenvitra.android.R;
import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.MusicPlayerActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.PlayerScreen;

/**
 * The ad rows of What's New and of a list, placed where the stand-in server's home config says
 * (What's New: a medium native unit at 3; lists: a small native unit at 5, every 10 rows), from
 * the fetch at the start; signing out fetches the units again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    private static ApiServer server;
    private MusicPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void launch() {
        // Robolectric binds no service by itself: the media browser gets the real MusicService.
        PlayerScreen.bind(Robolectric.buildService(MusicService.class).create());
        // setup takes the activity through create, start and resume, so its first screen and the
        // fetches at start-up begin before each test.
        activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling only asks for a layout. Measuring and laying the list out in a fixed 1080 by
        // 1920 frame binds the holder at that position so findViewHolderForAdapterPosition can
        // return it.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void whatsNewShowsItsAdRowAtTheConfiguredPositionAndTapsOpenTheTappedTile() throws Exception {
        // The slider's first page, the premiere album, opens on top of What's New; Back makes
        // What's New's view again, and it shows the same rows.
        RecyclerView first = activity.findViewById(R.id.whats_new_grid);
        // Six rows means the slider, the four tiles and the ad are all present; the slider's first
        // page is the first child of row 0.
        waitFor(() -> first.getAdapter().getItemCount() == 6);
        ((ViewGroup) row(first, 0)).getChildAt(0).performClick();
        waitFor(() -> String.valueOf(activity.getCurrentCategoryId()).startsWith(UriRouter.premiereUri.toString()));
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.whats_new_grid) != null);
        // Going back makes the grid's view again, so the grid is looked up again and first is not
        // reused.
        final RecyclerView grid = activity.findViewById(R.id.whats_new_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);

        // The slider, two tiles, the ad, two tiles.
        assertEquals("Popular", text(row(grid, 2), R.id.text));
        assertEquals("Ad", text(row(grid, 3), R.id.native_title));
        View tile = row(grid, 4);
        assertEquals("Genres", text(tile, R.id.text));

        tile.performClick();
        waitFor(() -> UriRouter.genresUri.toString().equals(activity.getCurrentCategoryId()));
    }

    @Test
    public void aListShowsAdRowsAtTheConfiguredPositionsAndTapsReachTheTappedTrack() throws Exception {
        activity.navigateToItem(R.id.navigation_latest);
        waitFor(() -> activity.findViewById(R.id.list_view) != null
                && ((RecyclerView) activity.findViewById(R.id.list_view)).getAdapter().getItemCount() == 13);
        RecyclerView list = activity.findViewById(R.id.list_view);
        MediaBrowserFragment page = null;
        // The container's child fragments are searched for the one whose view holds this list,
        // because the menu handler and the row data belong to that page's fragment.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("media_browse_container")
                .getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.list_view) == list) {
                page = (MediaBrowserFragment) f;
            }
        }

        // Twelve tracks: the ad at 5, the next would stand at 15 with no track after it.
        assertEquals("Ad", text(row(list, 5), R.id.native_title));
        assertEquals(page.adapter.getItem(4).getDescription().getTitle(), text(row(list, 4), R.id.title));
        // Rows after the ad are shifted by one: adapter row 6 shows data item 5, while row 4,
        // above the ad, shows item 4.
        View sixth = row(list, 6);
        assertEquals(page.adapter.getItem(5).getDescription().getTitle(), text(sixth, R.id.title));

        // What the row's menu does when its share item is chosen.
        page.onItemMenuClick(sixth, R.id.share_song, list.getChildAdapterPosition(sixth));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(page.adapter.getItem(5).getMediaId()));
    }

    @Test
    public void signingOutFetchesTheAdUnitsAgain() throws Exception {
        // The units of the start have arrived once What's New shows its ad row.
        final RecyclerView grid = activity.findViewById(R.id.whats_new_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        // The listener is added only after the units of the start have arrived, so the flag
        // records only a fetch that follows the reset.
        final AtomicBoolean fetched = new AtomicBoolean();
        AdManager.getInstance().addListener(() -> fetched.set(true));

        activity.resetUser();
        waitFor(fetched::get);
    }
}
