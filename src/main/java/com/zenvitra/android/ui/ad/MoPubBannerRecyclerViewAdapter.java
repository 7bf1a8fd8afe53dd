/*
 * Supplies banner rows to AdInsertingAdapter, which wraps another RecyclerView adapter.
 * createAdViewHolder inflates the banner layout, bindViewHolder configures a MoPubView and loads
 * an ad into it, and recycleViewHolder destroys it. Each banner takes its unit id and keywords
 * from the inherited adConfig and loads once per view.
 */
package com.zenvitra.android.ui.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenvitra.android.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import ad.AdViewHolder;

import app.util.DimensionUtils;

public class MoPubBannerRecyclerViewAdapter extends AdInsertingAdapter<MoPubBannerRecyclerViewAdapter.MoPubBannerViewHolder> {

    public MoPubBannerRecyclerViewAdapter(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
    }

    @Override
    void bindViewHolder(MoPubBannerViewHolder holder) {

        if (adConfig != null) {
            // A non-null unit id means this view was configured before, so rebinding it does not
            // reload the ad; nothing loads while adConfig is null.
            if (holder.adView.getAdUnitId() == null) {
                holder.adView.setAdUnitId(adConfig.getAdUnitId());

                holder.adView.setKeywords(adConfig.getKeywords());

                // Refresh is off, so each view shows only the ad from its single loadAd call.
                holder.adView.setAutorefreshEnabled(false);

                holder.adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView banner) {
                        if (holder.itemView != null) {
                            // The 10 dp of vertical padding is added only once a banner loads, so
                            // an empty or failed slot stays without it.
                            int padding = DimensionUtils.dpToPx(context, 10);
                            holder.itemView.setPadding(0, padding, 0, padding);
                        }
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

                    }

                    @Override
                    public void onBannerClicked(MoPubView banner) {

                    }

                    @Override
                    public void onBannerExpanded(MoPubView banner) {

                    }

                    @Override
                    public void onBannerCollapsed(MoPubView banner) {

                    }
                });

                holder.adView.loadAd();
            }
        }
    }

    @Override
    MoPubBannerViewHolder createAdViewHolder(ViewGroup parent) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mopub_banner_unit,
                parent, false);

        return new MoPubBannerViewHolder(adView);
    }

    @Override
    void recycleViewHolder(MoPubBannerViewHolder adViewHolder) {

        if (adViewHolder != null) {
            // Destroying the MoPubView releases the banner when its row is recycled.
            adViewHolder.adView.destroy();
        }
    }


    static class MoPubBannerViewHolder extends AdViewHolder {

        @BindView(R.id.ad_view)
        MoPubView adView;

        MoPubBannerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
