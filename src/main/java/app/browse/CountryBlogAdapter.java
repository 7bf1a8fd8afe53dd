/*
 * Groups browse items by the country code of their looked-up blog and lays each group out as a
 * header row, its blogs, and a browsable footer row linking to a per-country section. Groups keep
 * the order in which their first blog arrived, since they live in a LinkedHashMap. addItem fills
 * groups, rebuildItems publishes them, and clear only drops the groups, leaving the shown rows
 * until the next rebuild.
 */
package app.browse;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.fragment.app.FragmentActivity;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import api.ApiSession;
import app.media.Blog;
import app.playback2.UriRouter;

public class CountryBlogAdapter extends MediaBrowseAdapter {

    private final LinkedHashMap<String, CountryGroup> countryGroups = new LinkedHashMap<>();

    public CountryBlogAdapter(FragmentActivity activity) {
        super(activity);
    }

    private MediaBrowserCompat.MediaItem buildItem(String mediaId, String title, boolean addFooter) {
        Bundle extras = new Bundle();
        extras.putBoolean("ROW_FOOTER", addFooter);
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setExtras(extras);
        // The footer is the only built row marked browsable; its ROW_FOOTER extra is what lets
        // getItemViewType give it type 1 instead of the blog row type 2, while unflagged headers
        // get type 0.
        return new MediaBrowserCompat.MediaItem(builder.build(), addFooter ? MediaBrowserCompat.MediaItem.FLAG_BROWSABLE : 0);
    }

    @Override
    public int getItemViewType(int position) {
        MediaBrowserCompat.MediaItem item = items.get(position);
        if (item.isBrowsable()) {
            Bundle extras = item.getDescription().getExtras();
            return extras != null && extras.getBoolean("ROW_FOOTER") ? 1 : 2;
        }
        return 0;
    }

    @Override
    public boolean addItem(MediaBrowserCompat.MediaItem item) {
        Blog blog = dataManager.getArtist(item.getMediaId());
        if (blog != null && blog.countryCode != null) {
            CountryGroup group = countryGroups.get(blog.countryCode);
            if (group == null) {
                // The group's display name comes from the first blog seen with that code; later
                // blogs with the same code do not change it.
                group = new CountryGroup(blog.countryCode, blog.countryName);
                countryGroups.put(blog.countryCode, group);
            }
            return group.items.add(item);
        }
        return false;
    }

    @Override
    public void clear() {
        countryGroups.clear();
    }

    public void rebuildItems() {
        items.clear();

        for (CountryGroup group : countryGroups.values()) {
            if (!group.items.isEmpty()) {
                items.add(buildItem(group.code, group.name, false));
                // Each non-empty group adds its size plus two rows, so a country with two blogs
                // yields four rows.
                items.addAll(group.items);

                // The footer's media id is the string form of the value built from the group's
                // code and name.
                ApiSession interaction = UriRouter.buildBlogSectionUri(group.code, group.name);
                items.add(buildItem(interaction.toString(), activity.getString(R.string.more_blogs_by_country), true));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId(int type) {
        switch (type) {
            case 0: return R.layout.media_list_header;
            case 1: return R.layout.media_list_footer;
            case 2: return R.layout.blog_list_item;
            default: return 0;
        }
    }

    private static class CountryGroup {
        final String code;
        final String name;
        final ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();

        CountryGroup(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }
}
