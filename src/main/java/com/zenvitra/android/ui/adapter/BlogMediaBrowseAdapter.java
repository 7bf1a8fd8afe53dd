/*
 * Extends FavoriteAdapter so that browsable media items show as a blog header row with the
 * artist's name, stats, follow button and web link, while every other item falls through to the
 * superclass. getItemViewType maps a browsable item to TYPE_HEADER. onCreateViewHolder then
 * inflates the header layout through getLayoutId, and onBindViewHolder sends that holder to
 * bindHeader. bindHeader reads the artist from dataManager by media id. Clicks go to an optional
 * OnHeaderActionListener, which is looked up at click time, so it can be set after rows are bound.
 */
package com.zenvitra.android.ui.adapter;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaItem;
import app.playback2.ImageLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitra.android.R;

/**
 * Adds a blog header row to the favorites media list. Browsable rows use the header layout and
 * holder.
 */
public class BlogMediaBrowseAdapter extends FavoriteAdapter {
    /**
     * Header rows use view type 0, so any superclass type with that value would also be inflated,
     * created and bound as a header.
     */
    final private static int TYPE_HEADER = 0;
    /**
     * May stay null, and header clicks then do nothing.
     */
    private OnHeaderActionListener headerListener;

    public BlogMediaBrowseAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void setListener(OnHeaderActionListener listener) {
        this.headerListener = listener;
    }

    public static class BlogHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.album_art) ImageView albumArt;
        @BindView(R.id.artist) TextView artist;
        @BindView(R.id.url) TextView url;
        @BindView(R.id.toggle_follow) TextView toggleFollowButton;
        @BindView(R.id.stat_followers) TextView statFollowers;
        @BindView(R.id.stat_tracks) TextView statTracks;
        @BindView(R.id.stat_updated) TextView statUpdated;

        public BlogHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * If dataManager has no artist for the id, or the artist has no metadata, nothing is set, so a
     * recycled header keeps its earlier contents.
     */
    protected void bindHeader(final MediaBrowserCompat.MediaItem item, BlogHeaderViewHolder holder, int position) {
        MediaItem mediaItem = dataManager.getArtist(item.getMediaId());
        if (mediaItem != null && mediaItem.metadata != null) {
            holder.artist.setText(mediaItem.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            // getLong returns 0 for a missing key, so an artist without a follower count shows
            // "0".
            holder.statFollowers.setText(String.valueOf(mediaItem.metadata.getLong("com.zenvitra.android.FOLLOWERS")));
            holder.statTracks.setText(String.valueOf(mediaItem.metadata.getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS)));
            holder.statUpdated.setText(mediaItem.metadata.getString(MediaMetadataCompat.METADATA_KEY_DATE));
            MediaDescriptionCompat description = mediaItem.metadata.getDescription();
            // When the icon URI is null the image view keeps whatever it already showed.
            if (description.getIconUri() != null) {
                ImageLoader.getInstance().loadLargeThumb(description.getIconUri().toString(), holder.albumArt);
            }
            // The follow state is captured at bind time, so a click reports the state as of the
            // last bind, and the label changes only when the row is bound again.
            final boolean following = dataManager.isHearted(item.getMediaId());
            holder.toggleFollowButton.setText(following ? R.string.unfollow : R.string.follow);
            // A new listener is set on every bind, so a recycled header never reports another
            // artist's state.
            holder.toggleFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerListener != null) {
                        headerListener.onFollowToggle(following);
                    }
                }
            });
            // If the key is missing, webUri is null; the text view then shows nothing, and a click
            // still passes null to onUrlClick.
            final String webUri = mediaItem.metadata.getString("com.zenvitra.android.WEB_URI");
            holder.url.setText(webUri);
            holder.url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerListener != null) {
                        headerListener.onUrlClick(webUri);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on the superclass's items list, which holds one entry per adapter position.
        MediaBrowserCompat.MediaItem item = items.get(position);
        if (item.isBrowsable()) {
            return TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutId(int viewType) {
        if (viewType == TYPE_HEADER) {
            return R.layout.media_list_blog_header;
        }
        return super.getLayoutId(viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaBrowserCompat.MediaItem item = items.get(position);
        // The holder's own view type decides the branch, and onCreateViewHolder built a
        // BlogHeaderViewHolder for TYPE_HEADER, so the cast holds.
        if (holder.getItemViewType() == TYPE_HEADER) {
            bindHeader(item,
                    (BlogHeaderViewHolder) holder, position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
            return new BlogHeaderViewHolder(itemView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Lets the screen hosting the list act on header clicks, and onFollowToggle passes the state
     * before the toggle.
     */
    public interface OnHeaderActionListener {
        void onUrlClick(String url);
        void onFollowToggle(boolean isFollowingCurrentValue);
    }
}
