/*
 * Wraps another RecyclerView adapter and maps list positions to data positions. isAd and
 * countAdsBefore place the ads from the ad unit's position and repeat. getItemCount adds
 * getAdCount to the wrapped count, and every view call goes either to the subclass's ad hooks or
 * to the wrapped adapter at toDataPosition. The observer registered in the constructor keeps the
 * list in step with the wrapped data until release is called.
 */
package com.zenvitra.android.ui.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ad.AdViewHolder;

import data.model.AdUnit;

/**
 * Shows the rows of a wrapped adapter with ad rows between them. The first ad sits at the ad
 * unit's position and another follows every repeat rows (the ad included), as long as a data row
 * comes after it. Without an ad unit no ad rows are shown.
 */
public abstract class AdInsertingAdapter<VH extends AdViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ad rows use Integer.MIN_VALUE as their view type, so the wrapped adapter's types must differ
     * from it, or its rows would get ad holders.
     */
    private static final int AD_VIEW_TYPE = Integer.MIN_VALUE;

    protected final Context context;
    protected AdUnit adConfig;

    /**
     * A raw type, so its holders pass through without type checks.
     */
    private final RecyclerView.Adapter adapter;

    /**
     * Any change in the data moves the ad rows too, so every change redraws the whole list.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public AdInsertingAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
        // Stays registered until release undoes it.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    /**
     * Stops following the wrapped adapter, once this adapter has left its list.
     */
    public void release() {
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    /**
     * These hooks are package-private, so the subclasses must live in this package.
     */
    abstract void bindViewHolder(VH holder);

    abstract VH createAdViewHolder(ViewGroup parent);

    abstract void recycleViewHolder(VH holder);

    public void setAdConfig(AdUnit adConfig) {
        this.adConfig = adConfig;
        // Every row after the first ad shifts, so the whole list is redrawn; passing null removes
        // all ads.
        notifyDataSetChanged();
    }

    private int getFirstAdPosition() {
        // A negative position is treated as 0, putting the ad at the very top.
        return Math.max(adConfig.getPosition(), 0);
    }

    /**
     * Rows from one ad to the next, the ad included; 0 when the ad does not repeat.
     */
    private int getRepeat() {
        // A repeat of 1 or less means a single ad; with 1, no data rows would be left between ads.
        return adConfig.getRepeat() > 1 ? adConfig.getRepeat() : 0;
    }

    /**
     * Number of ad rows placed before the given row.
     */
    private int countAdsBefore(int position) {
        if (adConfig == null || position <= getFirstAdPosition()) {
            return 0;
        }
        int repeat = getRepeat();
        // Example with the first ad at 2 and repeat 5: ads sit at 2, 7 and 12, so position 8 gives
        // 1 + (8 - 1 - 2) / 5 = 2 ads before it, and position 7 gives 1.
        return repeat > 0 ? 1 + (position - 1 - getFirstAdPosition()) / repeat : 1;
    }

    private int getAdCount() {
        int dataCount = adapter.getItemCount();
        if (adConfig == null || dataCount <= getFirstAdPosition()) {
            return 0;
        }
        // Example with first 2, repeat 5 and 7 data rows: (7 - 2 + 3) / 4 = 2 ads, before data
        // rows 2 and 6. With 6 data rows there is only 1, since data row 6 would not exist.
        int repeat = getRepeat();
        // Ad k stands before data row first + k * (repeat - 1), which must exist.
        return repeat > 0 ? (dataCount - getFirstAdPosition() + repeat - 2) / (repeat - 1) : 1;
    }

    public boolean isAd(int position) {
        // Positions at or past getItemCount are never ads.
        if (adConfig == null || position < getFirstAdPosition() || position >= getItemCount()) {
            return false;
        }
        int offset = position - getFirstAdPosition();
        int repeat = getRepeat();
        // With no repeat only the first slot is an ad; otherwise every repeat-th slot from it is.
        return offset == 0 || (repeat > 0 && offset % repeat == 0);
    }

    /**
     * Position of the row in the wrapped adapter, or -1 for an ad row.
     */
    public int toDataPosition(int position) {
        // Example with first 2 and repeat 5: positions 0 and 1 map to 0 and 1, 3 maps to 2, 8 maps
        // to 6, and 2 and 7 give -1.
        return isAd(position) ? -1 : position - countAdsBefore(position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + getAdCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Data rows keep the wrapped adapter's own view type, looked up at the mapped position.
        return isAd(position) ? AD_VIEW_TYPE : adapter.getItemViewType(toDataPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == AD_VIEW_TYPE ? createAdViewHolder(parent) : adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own type decides, not the position, so each holder is bound by the side
        // that created it.
        if (holder.getItemViewType() == AD_VIEW_TYPE) {
            bindViewHolder((VH) holder);
        } else {
            adapter.onBindViewHolder(holder, toDataPosition(position));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == AD_VIEW_TYPE) {
            recycleViewHolder((VH) holder);
        } else {
            // Data holders go back to the wrapped adapter for recycling.
            adapter.onViewRecycled(holder);
        }
    }
}
