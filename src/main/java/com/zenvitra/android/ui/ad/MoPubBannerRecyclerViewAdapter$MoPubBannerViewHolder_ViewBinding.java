/*
 * Binds and unbinds the adView field of a MoPubBannerViewHolder. The constructor looks up
 * R.id.ad_view in the source view as a required MoPubView and fails if it is missing or of another
 * type. unbind clears the field and throws if it is called a second time.
 */
package com.zenvitra.android.ui.ad;

import android.view.View;

import butterknife.Unbinder;

import com.zenvitra.android.R;
import com.mopub.mobileads.MoPubView;

import butterknife.internal.Utils;

public class MoPubBannerRecyclerViewAdapter$MoPubBannerViewHolder_ViewBinding implements Unbinder {
  private MoPubBannerRecyclerViewAdapter.MoPubBannerViewHolder target;

  public MoPubBannerRecyclerViewAdapter$MoPubBannerViewHolder_ViewBinding(MoPubBannerRecyclerViewAdapter.MoPubBannerViewHolder target,
      View source) {
    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", MoPubView.class);
  }

  @Override
  public void unbind() {
    MoPubBannerRecyclerViewAdapter.MoPubBannerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
  }
}
