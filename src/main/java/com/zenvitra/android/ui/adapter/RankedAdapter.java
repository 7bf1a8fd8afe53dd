/*
 * Variant of FavoriteAdapter for ranked lists: it keeps all the favorite and swipe behavior, makes
 * each playable row's rank view visible, and uses a ranked rating layout.
 */
package com.zenvitra.android.ui.adapter;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenvitra.android.R;

public class RankedAdapter extends FavoriteAdapter {
  public RankedAdapter(FragmentActivity context) {
    super(context);
  }

  @Override
  protected void bindPlayableViewHolder(MediaBrowserCompat.MediaItem mediaItem, PlayableViewHolder holder, int position) {
    super.bindPlayableViewHolder(mediaItem, holder, position);
    holder.rankView.setVisibility(View.VISIBLE);
  }

  @Override
  protected int getRateLayoutId() {
    return R.layout.rate_ranked_view;
  }
}
