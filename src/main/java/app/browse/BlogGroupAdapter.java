/*
 * Sorts incoming browse items into three buckets by flags in the metadata of the looked-up entry,
 * then flattens them into the visible list with a title row before each non-empty section. Callers
 * fill buckets with addItem and publish with rebuildItems; clear empties only the buckets, so the
 * shown rows stay until the next rebuild.
 */
package app.browse;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.fragment.app.FragmentActivity;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

import java.util.ArrayList;

import app.media.MediaItem;

public class BlogGroupAdapter extends MediaBrowseAdapter {

    private final ArrayList<MediaBrowserCompat.MediaItem> followedItems = new ArrayList<>();
    private final ArrayList<MediaBrowserCompat.MediaItem> featuredItems = new ArrayList<>();
    private final ArrayList<MediaBrowserCompat.MediaItem> otherItems = new ArrayList<>();

    public BlogGroupAdapter(FragmentActivity activity) {
        super(activity);
    }

    private MediaBrowserCompat.MediaItem buildItem(String mediaId, String title) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title);
        return new MediaBrowserCompat.MediaItem(builder.build(), 0);
    }

    @Override
    public int getItemViewType(int position) {
        MediaBrowserCompat.MediaItem item = items.get(position);
        // Title rows are built with no flags, so they map to type 0 and the header layout;
        // browsable rows map to type 2 and the blog row layout.
        return item.isBrowsable() ? 2 : 0;
    }

    @Override
    public boolean addItem(MediaBrowserCompat.MediaItem item) {
        MediaItem source = dataManager.getArtist(item.getMediaId());
        if (source != null && source.metadata != null) {
            // The follow flag is checked first, so an entry marked both followed and featured
            // lands only in the followed section.
            if (source.metadata.getLong("com.zenvitra.android.HEART_RATING") == 1) {
                return followedItems.add(item);
            }

            if (source.metadata.getLong("com.zenvitra.android.FEATURED") == 1) {
                return featuredItems.add(item);
            }

            return otherItems.add(item);
        }

        // Items whose entry or metadata is missing are dropped and reported as not added.
        return false;
    }

    @Override
    public void clear() {
        followedItems.clear();
        featuredItems.clear();
        otherItems.clear();
    }

    public void rebuildItems() {
        items.clear();

        if (!followedItems.isEmpty()) {
            items.add(buildItem("blog_followed", activity.getString(R.string.blogs_you_follow)));
            items.addAll(followedItems);
        }

        if (!featuredItems.isEmpty()) {
            items.add(buildItem("blog_featured", activity.getString(R.string.featured_blogs)));
            items.addAll(featuredItems);
        }

        if (!otherItems.isEmpty()) {
            // The remaining section gets a title only when another section precedes it: with 0
            // followed, 0 featured and 3 others, the list is just those 3 rows.
            if (!items.isEmpty()) {
                items.add(buildItem("blog_others", activity.getString(R.string.all_blogs)));
            }

            items.addAll(otherItems);
        }

        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId(int type) {
        switch (type) {
            case 0: return R.layout.media_list_header;
            case 2: return R.layout.blog_list_item;
            default: return 0;
        }
    }
}
