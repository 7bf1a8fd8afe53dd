/*
 * Splits genre items into a basics list and a catch-all list by the category of the looked-up
 * genre, then publishes both as titled sections through rebuildItems. Items with no matching genre
 * are rejected.
 */
package app.browse;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.fragment.app.FragmentActivity;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

import java.util.ArrayList;

import app.media.Genre;

public class GenreAdapter extends MediaBrowseAdapter {

    private final ArrayList<MediaBrowserCompat.MediaItem> basicGenres = new ArrayList<>();
    private final ArrayList<MediaBrowserCompat.MediaItem> allGenres = new ArrayList<>();

    public GenreAdapter(FragmentActivity activity) {
        super(activity);
    }

    private MediaBrowserCompat.MediaItem buildItem(String mediaId, String title) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title);
        // Title rows carry no flags, so getItemViewType reports them as type 0.
        return new MediaBrowserCompat.MediaItem(builder.build(), 0);
    }

    @Override
    public int getItemViewType(int position) {
        MediaBrowserCompat.MediaItem item = items.get(position);
        return item.isBrowsable() ? 2 : 0;
    }

    @Override
    public boolean addItem(MediaBrowserCompat.MediaItem item) {
        Genre source = dataManager.getPlaylist(item.getMediaId());
        if (source != null) {
            switch (source.category) {
                // Only the exact category genre_basics goes to the basics section; every other
                // category falls into the everything section.
                case "genre_basics": return basicGenres.add(item);
                default: return allGenres.add(item);
            }
        }

        return false;
    }

    @Override
    public void clear() {
        basicGenres.clear();
        allGenres.clear();
    }

    public void rebuildItems() {
        items.clear();

        // Both section titles are always added, so with no genres at all the list still shows the
        // two title rows.
        items.add(buildItem("genre_basics", activity.getString(R.string.basics)));
        items.addAll(basicGenres);

        items.add(buildItem("genre_everything", activity.getString(R.string.everything)));
        items.addAll(allGenres);

        notifyDataSetChanged();
    }
}
