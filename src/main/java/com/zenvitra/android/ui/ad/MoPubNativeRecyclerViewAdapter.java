/*
 * Fills the ad rows that AdInsertingAdapter creates with MoPub static native ads. Each ad row is a
 * bare FrameLayout. A bind starts a request only while adConfig is set and the row is empty. The
 * load callback renders the ad into the row, and recycling empties the row so that a later bind
 * requests again.
 */
package com.zenvitra.android.ui.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.StaticNativeAd;

import ad.AdViewHolder;

/**
 * Ad-inserting adapter whose ad rows each show one static native ad, drawn by
 * MoPubNativeAdRenderer in the layout the ad unit calls for.
 */
public class MoPubNativeRecyclerViewAdapter extends AdInsertingAdapter<MoPubNativeRecyclerViewAdapter.MoPubNativeViewHolder> {

    public MoPubNativeRecyclerViewAdapter(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
    }

    @Override
    void bindViewHolder(final MoPubNativeViewHolder holder) {

        // As with the banners, a row that already shows an ad keeps it, so rebinding a holder
        // requests no other ad. Nothing is loaded while adConfig is null.
        if (adConfig != null && holder.container.getChildCount() == 0) {
            // A new renderer is built for each request from the current adConfig, which is read
            // again on every bind.
            final MoPubNativeAdRenderer renderer = new MoPubNativeAdRenderer(adConfig);
            new MoPubNative(context, adConfig.getAdUnitId(), new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(StaticNativeAd nativeAd) {
                    // The check repeats on load because two binds before the first answer start
                    // two requests: only the first ad to arrive fills the row. An ad the renderer
                    // does not support is dropped.
                    if (renderer.supports(nativeAd) && holder.container.getChildCount() == 0) {
                        View adView = renderer.createAdView(context, holder.container);
                        renderer.renderAdView(adView, nativeAd);
                        holder.container.addView(adView);
                    }
                }
            }).makeRequest(adConfig.getKeywords());
        }
    }

    @Override
    MoPubNativeViewHolder createAdViewHolder(ViewGroup parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        // Full width with a wrapped height, so the row is as tall as the ad view added to it
        // later.
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MoPubNativeViewHolder(container);
    }

    @Override
    void recycleViewHolder(MoPubNativeViewHolder holder) {
        // The ad is dropped with its row, so the next bind loads a new one.
        if (holder != null) {
            holder.container.removeAllViews();
        }
    }


    static class MoPubNativeViewHolder extends AdViewHolder {

        /**
         * This is the holder's item view itself, and it holds at most one ad view.
         */
        final FrameLayout container;

        MoPubNativeViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }
}
