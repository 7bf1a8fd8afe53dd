/*
 * Extends FavoriteAdapter so that a set of media shows an intro header and an outro footer around
 * its tracks, and styles each playable row from flags in the track's metadata. getItemViewType
 * marks a browsable item at the first position as type 0 and one at the last position as type 1.
 * getLayoutId, onCreateViewHolder and onBindViewHolder then send those two types to the set
 * holders and every other type to the parent class. Header and footer read the set from
 * dataManager by the item's media id, and playable rows read the track entry the same way.
 */
package com.zenvitra.android.ui.adapter;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.playback2.ImageLoader;
import app.media.MediaItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitra.android.R;

import java.util.Arrays;
import java.util.List;

public class SetMediaBrowseAdapter extends FavoriteAdapter {

    public SetMediaBrowseAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {

        // Only browsable items can become header or footer; a browsable item anywhere else, or any
        // playable item, keeps the parent's type. With a single browsable item, position 0 is
        // checked first, so that item becomes the header.
        MediaBrowserCompat.MediaItem item = items.get(position);
        if (item.isBrowsable()) {
            if (position == 0) {
                // header
                return 0;
            } else if (position == getItemCount() - 1) {
                // footer
                return 1;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutId(int viewType) {
        switch (viewType){
            case 0:
                return R.layout.media_list_set_header;
            case 1:
                return R.layout.media_list_set_footer;
            default:
                return super.getLayoutId(viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MediaBrowserCompat.MediaItem item = items.get(position);

        // Dispatch uses the type the holder was created with, so each cast below matches the class
        // onCreateViewHolder made for that type.
        int viewType = holder.getItemViewType();
        switch (viewType){
            case 0:
                bindHeaderViewHolder(item, (SetHeaderViewHolder) holder, position);
                break;
            case 1:
                bindFooterViewHolder(item, (SetFooterViewHolder) holder, position);
                break;
            default:
                super.onBindViewHolder(holder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        switch (viewType){
            case 0:
                return new SetHeaderViewHolder(view);
            case 1:
                return new SetFooterViewHolder(view);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }

    }

    /**
     * Adjusts a playable row after the parent binds it, driven by DISPLAY_STYLE and
     * SPECIAL_DESCRIPTION in the track's metadata.
     */
    @Override
    protected void bindPlayableViewHolder(MediaBrowserCompat.MediaItem item, MediaBrowseAdapter.PlayableViewHolder holder, int position) {

        // The parent binds the row first, so every visibility set below wins over whatever state
        // it left.
        super.bindPlayableViewHolder(item, holder, position);

        MediaItem track = dataManager.getTrackEntry(item.getMediaId());

        // Apply Style Options
        MediaDescriptionCompat description = item.getDescription();
        MediaMetadataCompat trackMetadata = track.metadata;
        String styleString = trackMetadata != null ? trackMetadata.getString("com.zenvitra.android.DISPLAY_STYLE") : "";
        // Flags are comma separated and matched exactly, without trimming: "large_thumb,rank"
        // yields large_thumb and rank, but "large_thumb, rank" yields " rank", which matches
        // nothing. With no metadata the string is empty and no flag is set.
        List<String> styles = Arrays.asList(TextUtils.split(styleString, ","));

        // No Thumbnail
        if (styles.contains("no_thumb")){

            holder.imageView.setVisibility(View.GONE);
            holder.statusImageView.setVisibility(View.GONE);
            holder.largeImageView.setVisibility(View.GONE);

        // Large Thumbnail
        } else if (styles.contains("large_thumb") && description.getIconUri() != null){

            holder.imageView.setVisibility(View.GONE);
            holder.statusImageView.setVisibility(View.GONE);
            holder.largeImageView.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().loadImage(description.getIconUri().toString(), holder.largeImageView);

        } else {

            // Also reached when large_thumb is requested but description.getIconUri() is null.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.statusImageView.setVisibility(View.VISIBLE);
            holder.largeImageView.setVisibility(View.GONE);

        }

        // Rank
        if (styles.contains("rank")) {

            // The track number is read as 0 when there is no metadata. Only a positive number is
            // written, but the rank view is shown whenever the rank flag is set.
            long rankNumber = trackMetadata != null ? trackMetadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER) : 0;
            if (rankNumber > 0) {
                holder.rankView.setText(String.valueOf(rankNumber));
            }

            holder.rankView.setVisibility(View.VISIBLE);
        } else {
            holder.rankView.setVisibility(View.GONE);
        }

        // Special Description
        String specialDescription = trackMetadata != null ? trackMetadata.getString("com.zenvitra.android.SPECIAL_DESCRIPTION") : null;
        // The text is rendered as HTML with clickable links through LinkMovementMethod. desc_top
        // puts it above the row; any other flag set puts it below.
        if (!TextUtils.isEmpty(specialDescription)) {

            // Top
            TextView descriptionView;
            if (styles.contains("desc_top")) {

                descriptionView = holder.descriptionTopView;
                holder.descriptionTopView.setVisibility(View.VISIBLE);
                holder.descriptionBottomView.setVisibility(View.GONE);


            // Bottom
            } else {

                descriptionView = holder.descriptionBottomView;
                holder.descriptionTopView.setVisibility(View.GONE);
                holder.descriptionBottomView.setVisibility(View.VISIBLE);

            }

            descriptionView.setText(Html.fromHtml(specialDescription));
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        // Hide
        } else {
            holder.descriptionTopView.setVisibility(View.GONE);
            holder.descriptionBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Header content comes from the set found for the item's media id. With no set or metadata,
     * only the description is hidden; the image view is left untouched.
     */
    protected void bindHeaderViewHolder(MediaBrowserCompat.MediaItem item, SetHeaderViewHolder holder, final int position) {

        MediaItem set = dataManager.getSet(item.getMediaId());
        if (set != null && set.metadata != null) {

            MediaDescriptionCompat description = set.metadata.getDescription();

            // ImageView
            if (description.getIconUri() != null) {
                // Without an icon URI nothing is loaded, so the image view keeps whatever it
                // showed before.
                ImageLoader.getInstance().loadImage(description.getIconUri().toString(), holder.imageView);
            }

            // Intro description
            String displayDescription = set.metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION);
            // An empty or missing display description hides the intro view rather than leaving
            // blank space.
            if (!TextUtils.isEmpty(displayDescription)) {

                holder.introDescriptionView.setText(Html.fromHtml(displayDescription));
                holder.introDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.introDescriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.introDescriptionView.setVisibility(View.GONE);
            }

        } else {
            holder.introDescriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the footer from the set's author metadata, rendered as HTML with clickable links. With
     * no set, no metadata or an empty author, the outro view is hidden, so a recycled footer never
     * keeps stale text.
     */
    protected void bindFooterViewHolder(MediaBrowserCompat.MediaItem item, SetFooterViewHolder holder, final int position) {

        MediaItem set = dataManager.getSet(item.getMediaId());
        if (set != null && set.metadata != null) {

            // Author
            String authorDescription = set.metadata.getString(MediaMetadataCompat.METADATA_KEY_AUTHOR);
            if (!TextUtils.isEmpty(authorDescription)) {

                holder.outroDescriptionView.setText(Html.fromHtml(authorDescription));
                holder.outroDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.outroDescriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.outroDescriptionView.setVisibility(View.GONE);
            }

        } else {
            holder.outroDescriptionView.setVisibility(View.GONE);
        }
    }

    // View Holders
    // ------------------------------------------------------------------------------------------------------------------
    
    public static class SetHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.intro_image)
        ImageView imageView;

        @BindView(R.id.intro_description)
        TextView introDescriptionView;
        
        /**
         * ButterKnife.bind fills the annotated fields from itemView, and it must run before any
         * bind method reads them.
         */
        public SetHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for type 1, inflated from the set footer layout; only its outro text is bound.
     */
    public static class SetFooterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.outro_description)
        TextView outroDescriptionView;

        public SetFooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
