/*
 * Feeds a RecyclerView with media browser items. Rows are typed, inflated into one of four
 * holders, and filled from the item description plus track metadata taken from the shared media
 * library. Playable items become track rows whose colours, icons and click handling depend on a
 * state computed against the activity's media controller. Clicks, rate taps and popup-menu picks
 * go to an optional ItemActionListener with the holder's current adapter position. Callers fill
 * the list through addItem and clear, and neither of them notifies the RecyclerView, so the caller
 * has to signal changes itself.
 */
package com.zenvitra.android.ui.adapter;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.zenvitra.android.R;

import app.media.MediaItem;
import app.media.MediaLibrary;
import app.playback2.ImageLoader;
import app.util.CountFormat;
import media.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final FragmentActivity activity;

    /**
     * When true, track rows show the compilation source line. It is read only at bind time, so
     * rows that are already bound keep their old look until they are rebound.
     */
    private boolean showSource = false;

    /**
     * Backing list for every row; an index in this list is the adapter position.
     */
    protected final ArrayList<MediaBrowserCompat.MediaItem> items;
    protected final MediaLibrary dataManager;

    /**
     * May be null, and every forwarding path checks for that before calling it.
     */
    protected ItemActionListener listener;

    /**
     * Track rows above this position get the active colours; the default 0 highlights no row.
     */
    private int activePosition = 0;

    public MediaBrowseAdapter(final FragmentActivity activity) {
        // Only the media library singleton and the activity are kept; the activity serves both
        // popup menus and the media controller lookup.
        dataManager = MediaLibrary.getInstance();

        this.activity = activity;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View types: 0 = section header, 1 = section footer, 2 = browsable, 3 = playable
    @Override
    public int getItemViewType(final int position) {
        final MediaBrowserCompat.MediaItem item = items.get(position);
        // Playable items map to the track row type 3, and all others to the browsable type 2.
        if (item.isPlayable()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MediaBrowserCompat.MediaItem item = items.get(position);
        // The holder's own type, fixed when it was created, picks the bind method and the cast; an
        // unknown type binds nothing.
        final int itemType = holder.getItemViewType();

        switch (itemType) {
            case 0: {
                bindSectionHeaderViewHolder(item, (SectionHeaderViewHolder) holder, position);
                break;
            }
            case 1: {
                bindSectionFooterViewHolder(item, (SectionFooterViewHolder) holder, position);
                break;
            }
            case 2: {
                bindBrowsableViewHolder(item, (BrowsableViewHolder) holder, position);
                break;
            }
            case 3: {
                bindPlayableViewHolder(item, (PlayableViewHolder) holder, position);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int itemType) {
        // Each case inflates the layout from getLayoutId without attaching it, since RecyclerView
        // attaches rows itself; an unknown type returns a null holder.
        final RecyclerView.ViewHolder holder;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (itemType) {
            case 0: {
                view = inflater.inflate(getLayoutId(itemType), parent, false);
                holder = new SectionHeaderViewHolder(view);
                break;
            }
            case 1: {
                view = inflater.inflate(getLayoutId(itemType), parent, false);
                holder = new SectionFooterViewHolder(view);
                break;
            }
            case 2: {
                view = inflater.inflate(getLayoutId(itemType), parent, false);
                holder = new BrowsableViewHolder(view);
                break;
            }
            case 3: {
                view = inflater.inflate(getLayoutId(itemType), parent, false);

                // The rate layout goes into the container before the holder is built, so the
                // binder can find the rate views. A missing container, or a subclass returning 0
                // from getRateLayoutId, skips this and leaves those holder fields null.
                ViewGroup rateContainer = view.findViewById(R.id.rate_container);
                int rateLayoutId = getRateLayoutId();
                if (rateContainer != null && rateLayoutId != 0) {
                    inflater.inflate(rateLayoutId, rateContainer, true);
                }

                holder = new PlayableViewHolder(view);
                break;
            }
            default:
                holder = null;
                break;
        }

        return holder;
    }

    /**
     * Appends without notifying the RecyclerView; ArrayList.add returns true.
     */
    public boolean addItem(final MediaBrowserCompat.MediaItem item) {
        return items.add(item);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Builds the track popup for one row but does not show it; state is the row's getItemState
     * value.
     */
    protected PopupMenu createItemMenu(final View view, final int state, final int position) {
        final PopupMenu menu = new PopupMenu(activity, view);
        menu.inflate(R.menu.track);

        // The current track cannot be started again from the menu
        if (state == 4 || state == 3) {
            menu.getMenu().removeItem(R.id.play_now);
        }

        // A menu pick reports the position captured when the menu was built, and returning false
        // reports the click as not handled.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                if (listener != null) {
                    listener.onItemMenuClick(view, menuItem.getItemId(), position);
                }

                return false;
            }
        });

        return menu;
    }

    /**
     * Returns null instead of throwing for any position outside 0 to getItemCount() - 1, such as
     * -1 or a stale position after clear.
     */
    public MediaBrowserCompat.MediaItem getItem(final int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }

        return items.get(position);
    }

    // Item states: 0 = no metadata, 1 = not current, 2 = disabled, 3 = current but not playing, 4 = playing
    protected int getItemState(final MediaMetadataCompat metadata) {
        int itemState = 0;

        if (metadata != null) {
            final MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
            final String mediaId = metadata.getDescription().getMediaId();

            // Disabled is checked first, so a disabled track that is currently playing still
            // reports 2.
            if (dataManager.isDisabled(mediaId)) {
                itemState = 2;
            } else {
                itemState = 1;

                // Without a controller or current metadata the track stays at 1; only a matching
                // media ID raises it to 3 or 4.
                if (controller != null && controller.getMetadata() != null) {
                    final String currentMediaId = controller.getMetadata().getDescription().getMediaId();
                    final PlaybackStateCompat playbackState = controller.getPlaybackState();

                    if ((currentMediaId != null) && TextUtils.equals(currentMediaId, mediaId)) {
                        // Buffering counts as playing, so the current track gets 4 while playing
                        // or buffering and 3 in every other case, including a null playback state.
                        itemState = (playbackState != null && (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                                || playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING)) ? 4 : 3;
                    }
                }
            }
        }

        return itemState;
    }

    public void setActivePosition(int position) {
        // The value is only stored; rows pick up the new colours when they are next bound.
        activePosition = position;
    }

    public void setItemActionListener(final ItemActionListener listener) {
        this.listener = listener;
    }

    public void setShowSource(boolean showSource) {
        this.showSource = showSource;
    }

    protected void bindBrowsableViewHolder(final MediaBrowserCompat.MediaItem item, final BrowsableViewHolder holder,
                                           final int position) {
        final MediaDescriptionCompat description = item.getDescription();

        // Odd positions get light grey and even ones white, so the rows alternate starting with
        // white at position 0.
        final int backgroundColorId = (position % 2 == 1) ? R.color.light_grey : android.R.color.white;
        holder.itemView.setBackgroundResource(backgroundColorId);

        holder.titleView.setText(description.getTitle());

        if (holder.subTitleView != null) {
            holder.subTitleView.setText(description.getSubtitle());
        }

        if (holder.imageView != null) {
            if (description.getIconUri() != null) {
                ImageLoader.getInstance().loadThumb(description.getIconUri().toString(), holder.imageView);
            } else {
                // No URL clears the view, and a load still pending for it from another row.
                ImageLoader.getInstance().loadThumb(null, holder.imageView);
            }
        }

        // The click reads the adapter position at click time, not the bound one, so it stays
        // correct after rows move without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    protected void bindPlayableViewHolder(final MediaBrowserCompat.MediaItem item, final PlayableViewHolder holder, final int position) {
        final MediaDescriptionCompat description = item.getDescription();
        // Each track row looks up its library entry by media ID. A null entry.metadata gives state
        // 0 and hides the source, the rating and the count.
        final MediaItem entry = dataManager.getTrackEntry(item.getMediaId());
        final int itemState = getItemState(entry.metadata);

        final int backgroundColorId;
        // Rows before activePosition use the active colours and still alternate by parity; with
        // activePosition 3, for example, rows 0 to 2 are active, and row 3 onward uses grey and
        // white.
        if (position < activePosition) {
            backgroundColorId = (position % 2 == 1) ? R.color.active_list_item : R.color.light_active_list_item;
        } else {
            backgroundColorId = (position % 2 == 1) ? R.color.light_grey : android.R.color.white;
        }

        // The colour goes on the overlay rather than on itemView; the overlay is also the view
        // that takes clicks.
        holder.overlay.setBackgroundResource(backgroundColorId);

        holder.titleView.setText(description.getTitle());
        holder.artistView.setText(description.getSubtitle());

        // The source line is set and shown only when it is enabled and metadata exists. Otherwise
        // it is cleared and removed from layout, so a recycled row does not keep an old value.
        if (showSource && entry.metadata != null) {
            String compilation = entry.metadata.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION);
            holder.sourceView.setText(MusicUtils.getCompilationTitle(compilation, holder.imageView.getResources()));
            holder.sourceView.setVisibility(View.VISIBLE);
        } else {
            holder.sourceView.setText(null);
            holder.sourceView.setVisibility(View.GONE);
        }

        // A heart rating above 0 marks the track as rated. The flag is stored on the holder and
        // drives both the heart icon and the count colour below.
        holder.rated = (entry.metadata != null && entry.metadata.getLong("com.zenvitra.android.HEART_RATING") > 0);

        if (holder.rateView != null) {
            holder.rateView.setImageResource(holder.rated ? R.drawable.ic_heart_on_small : R.drawable.ic_heart_off_dark_small);
        }

        if (holder.rateCountView != null) {
            // Without metadata the count is formatted from 0.
            long count = (entry.metadata != null) ? entry.metadata.getLong("com.zenvitra.android.HEART_COUNT") : 0;

            holder.rateCountView.setText(CountFormat.formatCount(count));
            holder.rateCountView.setTextColor(holder.itemView.getResources().getColor(holder.rated ? R.color.dark_red : R.color.white_66));
        }

        // The rank is one-based, so position 0 shows 1.
        holder.rankView.setText(String.valueOf(position + 1));

        if (description.getIconUri() != null) {
            ImageLoader.getInstance().loadThumb(description.getIconUri().toString(), holder.imageView);
        } else {
            ImageLoader.getInstance().loadThumb(null, holder.imageView);
        }

        // States 0 and 2 dim the text and drop all row listeners, so missing or disabled tracks
        // cannot be opened or get a menu. Listeners are set or cleared on every bind because
        // holders are recycled.
        if (itemState == 0 || itemState == 2) {
            holder.titleView.setAlpha(0.35f);
            holder.artistView.setAlpha(0.5f);
            holder.sourceView.setAlpha(0.35f);

            holder.overlay.setOnClickListener(null);
            holder.overlay.setOnLongClickListener(null);
            holder.statusImageView.setOnClickListener(null);
            holder.statusImageView.setOnLongClickListener(null);

        } else {
            holder.titleView.setAlpha(1.0f);
            holder.artistView.setAlpha(1.0f);
            holder.sourceView.setAlpha(1.0f);

            holder.overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });

            holder.overlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The menu gets the state captured at bind time, so it reflects the state from
                    // the row's last bind.
                    final PopupMenu menu = createItemMenu(view, itemState, holder.getAdapterPosition());
                    menu.show();

                    return true;
                }
            });

            // The status icon forwards taps and long presses to the overlay, so both areas behave
            // the same.
            holder.statusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.overlay.performClick();
                }
            });

            holder.statusImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.overlay.performLongClick();
                    return true;
                }
            });
        }

        if (holder.rateView != null) {
            // Rating stays tappable for disabled tracks in state 2 and is cut off only when
            // metadata is missing.
            if (itemState != 0) {
                holder.rateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onRateClick(view, holder.getAdapterPosition());
                        }
                    }
                });
            } else {
                holder.rateView.setOnClickListener(null);
            }
        }

        // The icon changes only when the state differs from the last bind. holder.state starts at
        // -1, so the first bind sets it. Any state other than 3 or 4 clears the icon with resource
        // 0.
        if (holder.state != itemState) {
            switch (itemState) {
                case 4: {
                    holder.statusImageView.setImageResource(R.drawable.ic_playing);
                    break;
                }
                case 3: {
                    holder.statusImageView.setImageResource(R.drawable.ic_playing_paused);
                    break;
                }
                default: {
                    holder.statusImageView.setImageResource(0);
                    break;
                }
            }

            holder.state = itemState;
        }
    }

    protected void bindSectionFooterViewHolder(final MediaBrowserCompat.MediaItem item, final SectionFooterViewHolder holder,
                                               final int position) {
        // Footer rows show the title and report clicks the same way browsable rows do.
        final MediaDescriptionCompat description = item.getDescription();

        holder.titleView.setText(description.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    protected void bindSectionHeaderViewHolder(final MediaBrowserCompat.MediaItem item, final SectionHeaderViewHolder holder,
                                               final int position) {
        // Header rows show only the title and take no clicks.
        final MediaDescriptionCompat description = item.getDescription();

        holder.titleView.setText(description.getTitle());
    }

    protected int getLayoutId(final int itemType) {
        // Maps each row type to its layout; any other type yields 0.
        switch (itemType) {
            case 0:
                return R.layout.media_list_header;
            case 1:
                return R.layout.media_list_footer;
            case 2:
                return R.layout.media_list_browse_item;
            case 3:
                return R.layout.media_list_item;
        }

        return 0;
    }

    protected int getRateLayoutId() {
        // Subclasses can override this, and returning 0 skips the rate inflation in
        // onCreateViewHolder.
        return R.layout.rate_view;
    }

    /**
     * Holder for browsable rows; the generated binding leaves subtitle, art and button null when
     * the layout lacks them.
     */
    public static class BrowsableViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleView;

        @BindView(R.id.subtitle)
        TextView subTitleView;

        @BindView(R.id.album_art)
        ImageView imageView;

        @BindView(R.id.button)
        Button button;

        public BrowsableViewHolder(final View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for track rows. The rate views are null unless a rate layout was inflated, and state
     * and rated carry bind results from one bind to the next.
     */
    public static class PlayableViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rank)
        TextView rankView;

        @BindView(R.id.large_album_art)
        ImageView largeImageView;

        @BindView(R.id.album_art)
        ImageView imageView;

        @BindView(R.id.status)
        ImageView statusImageView;

        @BindView(R.id.description_top)
        TextView descriptionTopView;

        @BindView(R.id.description_bottom)
        TextView descriptionBottomView;

        @BindView(R.id.title)
        TextView titleView;

        @BindView(R.id.artist)
        TextView artistView;

        @BindView(R.id.source)
        TextView sourceView;

        @BindView(R.id.rate)
        ImageButton rateView;

        @BindView(R.id.rate_count)
        TextView rateCountView;

        @BindView(R.id.overlay)
        RelativeLayout overlay;

        @BindView(R.id.favorite_marker)
        View favMarker;

        @BindViews({R.id.favorite_1, R.id.favorite_2, R.id.favorite_3})
        List<ImageButton> favButtons;

        /**
         * The last status shown on statusImageView, -1 until the first bind, so redundant icon
         * updates are skipped.
         */
        public int state;
        /**
         * Whether the bound track has a positive heart rating; it is refreshed on every bind.
         */
        public boolean rated;

        public PlayableViewHolder(final View view) {
            super(view);

            state = -1;
            rated = false;

            ButterKnife.bind(this, view);
        }
    }

    public static class SectionFooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleView;

        public SectionFooterViewHolder(final View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleView;

        public SectionHeaderViewHolder(final View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * The positions passed to these callbacks come from getAdapterPosition and index into items;
     * they can be resolved through getItem, which returns null when out of range.
     */
    public interface ItemActionListener {
        void onItemClick(View view, int position);

        void onRateClick(View view, int position);

        void onItemMenuClick(View view, int itemId, int position);
    }

}
