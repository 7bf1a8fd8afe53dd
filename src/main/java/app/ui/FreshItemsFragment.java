/*
 * Grid of fresh items that, in feed mode 0, highlights the position given by a fresh-item count
 * and clears the unread badge once items arrive. The count is restored from saved instance state
 * or, while still zero, read from sessionManager's cached unread count. It is written back on save
 * so it survives recreation. setItems does this adapter setup before handing the items to the base
 * class.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import app.playback2.UriRouter;
import api.ApiSession;
import com.zenvitra.android.ui.MusicPlayerActivity;
import com.zenvitra.android.ui.fragment.MediaGridFragment;

import java.util.List;

public class FreshItemsFragment extends MediaGridFragment {

    private static final String KEY_FRESH_ITEMS_COUNT = "com.zenvitra.android.FRESH_ITEMS_COUNT";

    /**
     * Number of fresh items; 0 means not yet known, which makes setItems fall back to the cached
     * count.
     */
    private long freshItemsCount = 0;

    private void updateFreshBadge() {
        if (getActivity() instanceof MusicPlayerActivity) {
            // Clear the badge
            ((MusicPlayerActivity) getActivity()).clearUnreadFeedCount();
        }
    }

    @Override
    public void setItems(List<MediaBrowserCompat.MediaItem> items) {
        adapter.setShowSource(true);

        String mediaId = getMediaId();
        ApiSession session = UriRouter.parseUri(mediaId);
        long selectedIndex = UriRouter.getFeedModeIndex(session);
        // Only feed mode index 0 gets the badge clearing and highlight; source display is switched
        // on for every mode.
        if (selectedIndex == 0) {
            if (freshItemsCount == 0) {
                // Fallback to cached value
                freshItemsCount = sessionManager.getUnreadFeedCount();
            }
            if (items.size() > 0) {
                updateFreshBadge();
            }

            // The long count is narrowed to int for the adapter; with a count of 5, position 5
            // becomes the active one.
            adapter.setActivePosition((int) freshItemsCount);
        }

        super.setItems(items);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        // Restores the count written in onSaveInstanceState. With no saved state, the field keeps
        // its current value.
        if (saveInstanceState != null) {
            freshItemsCount = saveInstanceState.getLong(KEY_FRESH_ITEMS_COUNT);
        }
        super.onActivityCreated(saveInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_FRESH_ITEMS_COUNT, freshItemsCount);
        super.onSaveInstanceState(outState);
    }
}
