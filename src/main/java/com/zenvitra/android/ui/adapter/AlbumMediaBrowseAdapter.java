/*
 * Extends FavoriteAdapter's track list for an album screen. Any browsable item is shown as a
 * header row with the album's art, title, artist, release date and an order button. Other items
 * keep FavoriteAdapter's types, layouts and holders. getItemViewType picks the type, getLayoutId
 * and onCreateViewHolder build the header from media_list_album_header, and onBindViewHolder fills
 * it from the album that dataManager returns for the item's media id.
 */
package com.zenvitra.android.ui.adapter;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.Album;
import app.playback2.ImageLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitra.android.R;

/**
 * Adds an album header row above the album's tracks. Browsable rows use the header layout and
 * holder; the header's order button hands the album's web link to the listener.
 */
public class AlbumMediaBrowseAdapter extends FavoriteAdapter {
    /**
     * Differs from the types of the track rows.
     */
    final private static int TYPE_HEADER = 0;
    /**
     * Read when the button is clicked, so it may be set after rows are bound.
     */
    private OnOrderClickListener orderListener;

    public AlbumMediaBrowseAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void setOrderListener(OnOrderClickListener listener) {
        this.orderListener = listener;
    }

    public static class AlbumHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.album_art) ImageView albumArt;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.artist) TextView artist;
        @BindView(R.id.release_date) TextView releaseDate;
        @BindView(R.id.button) Button orderButton;

        public AlbumHeaderViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the AlbumHeaderViewHolder_ViewBinding class.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Fills the holder only when the album and its metadata are loaded. The order button shows
     * only for an album with a web link.
     */
    protected void bindHeader(final MediaBrowserCompat.MediaItem item, AlbumHeaderViewHolder holder) {
        // When the album or its metadata is missing, nothing is set, so a reused holder shows the
        // texts, art and button of its last full bind.
        Album album = dataManager.getAlbum(item.getMediaId());
        if (album != null && album.metadata != null) {
            MediaDescriptionCompat description = album.metadata.getDescription();
            holder.title.setText(album.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            holder.artist.setText(album.metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            String date = album.metadata.getString(MediaMetadataCompat.METADATA_KEY_DATE);
            // With no date the view is cleared, so the formatted string never appears without a
            // date in it.
            holder.releaseDate.setText(date != null ? holder.itemView.getContext().getString(R.string.album_release_date, date) : null);
            if (description.getIconUri() != null) {
                ImageLoader.getInstance().loadLargeThumb(description.getIconUri().toString(), holder.albumArt);
            }
            // Captured as final so the click sends the link from this bind; the click listener is
            // set anew on every full bind.
            final String webUri = album.metadata.getString("com.zenvitra.android.WEB_URI");
            // A null or empty link hides the button, which still receives a listener below.
            holder.orderButton.setVisibility(TextUtils.isEmpty(webUri) ? View.GONE : View.VISIBLE);
            holder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderListener != null) {
                        orderListener.onOrder(webUri);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any browsable item becomes a header, wherever it sits in the list.
        if (items.get(position).isBrowsable()) {
            return TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutId(int viewType) {
        if (viewType == TYPE_HEADER) {
            return R.layout.media_list_album_header;
        }
        return super.getLayoutId(viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own type; onCreateViewHolder made an AlbumHeaderViewHolder
        // for TYPE_HEADER, so the cast holds.
        if (holder.getItemViewType() == TYPE_HEADER) {
            bindHeader(items.get(position), (AlbumHeaderViewHolder) holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // getLayoutId maps TYPE_HEADER to the header layout. The view is not attached because
            // RecyclerView adds it itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
            return new AlbumHeaderViewHolder(itemView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public interface OnOrderClickListener {
        void onOrder(String url);
    }
}
