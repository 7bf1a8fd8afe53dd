/*
 * Lays out a feed of FeedItems in a grid, sized for two spans, where each item's type index picks
 * one of three rows: 0 is a ViewPager slider over the item's children, 1 a single image and 2 an
 * icon with coloured text. getItemViewType, onCreateViewHolder and onBindViewHolder all use that
 * same index. ItemSpanSizeLookup uses it to let type 2 items share a row, and
 * SpacingItemDecoration pads the cells. Every tap, including taps inside a slider, reaches one
 * OnItemClickListener as a position, type and URL.
 */
package com.zenvitra.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.playback2.ImageLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import data.model.FeedItem;

import com.zenvitra.android.R;

import java.util.ArrayList;

public class WhatsNewItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, String type, String url);
    }


    public static class ItemSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private final RecyclerView.Adapter adapter;

        public ItemSpanSizeLookup(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The span sizes assume a grid two spans wide; an out-of-range position reports type -1
         * and so fills the row. Types 0, 2, 2, 1 give a full-width slider, one row shared by the
         * two singles and a full-width image.
         */
        @Override
        public int getSpanSize(int position) {
            // single items take one column, everything else the full width
            return 2 == adapter.getItemViewType(position) ? 1 : 2;
        }
    }

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Reads the spacing from a dimension resource, converted to whole pixels.
         */
        public SpacingItemDecoration(Context context, @DimenRes int resId) {
            this(context.getResources().getDimensionPixelSize(resId));
        }

        /**
         * Each cell gets the spacing on its left and right, so with spacing 8 two side-by-side
         * cells are 16 px apart and 8 from the edges. Top is added to every item with an adapter
         * position and bottom to all but the last, so stacked rows are also 16 apart and the last
         * item has no bottom padding. A view with no adapter position (-1) gets bottom padding but
         * no top.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = outRect.left = spacing;

            int position = parent.getChildAdapterPosition(view);
            if (position < parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            }

            if (position >= 0) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Holds the slider row; its item view is the ViewPager itself, so it needs no bound fields.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder {

        SliderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SingleImageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image)
        ImageView imageView;

        SingleImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class SingleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.icon)
        ImageView iconView;

        @BindView(R.id.text)
        TextView textView;

        SingleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * The feed in display order; addItem and clear change it without notifying observers.
     */
    private final ArrayList<FeedItem> items = new ArrayList<>();

    private OnItemClickListener listener;

    /**
     * Maps a known menu icon file name to a bundled drawable. Any other name leaves the image view
     * as it was, which on a recycled holder means its previous icon.
     */
    private static void loadMenuIcon(ImageView imageView, String icon) {

        int iconRes = 0;
        switch (icon) {

            case "menu-album-icon.png":
                iconRes = R.drawable.ic_action_premiere;
                break;

            case "menu-blogs-icon.png":
                iconRes = R.drawable.ic_action_blogs;
                break;

            case "menu-feed-icon.png":
                iconRes = R.drawable.ic_action_feed;
                break;

            case "menu-friends-icon.png":
                iconRes = R.drawable.ic_action_friends;
                break;

            case "menu-genres-icon.png":
                iconRes = R.drawable.ic_action_genres;
                break;

            case "menu-history-icon.png":
                iconRes = R.drawable.ic_action_history;
                break;

            case "menu-latest-icon.png":
                iconRes = R.drawable.ic_action_latest;
                break;

            case "menu-mysongs-icon.png":
                iconRes = R.drawable.ic_action_favorites;
                break;

            case "menu-new-icon.png":
                iconRes = R.drawable.ic_action_whatsnew;
                break;

            case "menu-popular-icon.png":
                iconRes = R.drawable.ic_action_popular;
                break;
        }

        if (iconRes > 0) {
            imageView.setImageResource(iconRes);
        }
    }

    /**
     * Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". An empty or unparsable value
     * leaves the current colour in place rather than failing the bind.
     */
    private static void applyTextColor(TextView textView, String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                textView.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                // invalid color string, keep the default
            }
        }
    }

    /**
     * Follows the same rules as applyTextColor, applied to the row background.
     */
    private static void applyBackgroundColor(View view, String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                view.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                // invalid color string, keep the default
            }
        }
    }

    /**
     * The click reports the item's type and URL.
     */
    private void bindSingleImageViewHolder(final FeedItem item, final SingleImageViewHolder holder, int pos) {

        // With no image URL nothing is loaded, so the view keeps its current drawable.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            ImageLoader.getInstance().loadImage(item.getImageUrl(), holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), item.getType(), item.getUrl());
                }
            }
        });
    }

    private void bindSingleViewHolder(final FeedItem item, final SingleViewHolder holder, int pos) {

        loadMenuIcon(holder.iconView, item.getIcon());

        applyTextColor(holder.textView, item.getColor());
        holder.textView.setText(item.getText());

        applyBackgroundColor(holder.itemView, item.getBackgroundColor());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), item.getType(), item.getUrl());
                }
            }
        });
    }

    private void bindSliderViewHolder(final FeedItem item, final SliderViewHolder holder, int pos) {

        // A new pager adapter is built over the item's children on each bind, and the slider
        // layout's root must be a ViewPager for the cast below. Its taps are forwarded with the
        // child's position inside the slider, not this row's position in the feed.
        final WhatsNewSliderItemsPagerAdapter adapter = new WhatsNewSliderItemsPagerAdapter(item.getChildren());
        adapter.setOnItemClickListener(new WhatsNewSliderItemsPagerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, String type, String url) {
                if (listener != null) {
                    listener.onItemClick(position, type, url);
                }
            }
        });

        ((ViewPager) holder.itemView).setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the item's type index, or -1 for a position outside the list.
        return position >= 0 && position < getItemCount() ? items.get(position).getTypeIndex() : -1;
    }

    public boolean addItem(FeedItem item) {
        return items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public void setListener(@Nullable OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final FeedItem item = items.get(position);
        // Switches on the same type index as getItemViewType, so each cast matches the holder
        // created for it; other indexes bind nothing.
        switch (item.getTypeIndex()) {
            case 0:
                bindSliderViewHolder(item, (SliderViewHolder) holder, position);
                break;
            case 1:
                bindSingleImageViewHolder(item, (SingleImageViewHolder) holder, position);
                break;
            case 2:
                bindSingleViewHolder(item, (SingleViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = null;
        // Each type inflates its own layout; types 0 to 2 are the only ones that get a holder.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.whats_new_slider, parent, false);
                return new SliderViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.whats_new_single_image, parent, false);
                return new SingleImageViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.whats_new_single, parent, false);
                return new SingleViewHolder(view);
        }

        return null;
    }
}
