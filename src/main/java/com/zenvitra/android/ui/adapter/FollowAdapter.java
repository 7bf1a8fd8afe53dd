/*
 * Browse-list adapter for followable artists. View type 2 uses its own row layout. Each browsable
 * row's subtitle shows the artist's follower count, and its button shows follow or unfollow
 * depending on whether the artist is hearted. Taps on that button go to FollowClickListener with
 * the row's current adapter position.
 */
package com.zenvitra.android.ui.adapter;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenvitra.android.R;

import app.media.MediaItem;

public class FollowAdapter extends MediaBrowseAdapter {
  public interface FollowClickListener {
    void onFollowClick(View v, int adapterPosition);
  }

  private FollowClickListener followListener;


  public FollowAdapter(FragmentActivity context) {
    super(context);
  }

  public void setOnFollowClickListener(FollowClickListener l) {
    followListener = l;
  }

  @Override
  protected int getLayoutId(int viewType) {
    // Only view type 2 has its own layout here; every other type gets the base layout.
    switch (viewType) {
      case 2:
        return R.layout.blog_search_list_item;
    }
    return super.getLayoutId(viewType);
  }

  @Override
  protected void bindBrowsableViewHolder(MediaBrowserCompat.MediaItem mediaItem, final BrowsableViewHolder holder, int position) {
    super.bindBrowsableViewHolder(mediaItem, holder, position);

    // Rows whose layout has no subtitle view or button skip that part.
    if (holder.subTitleView != null) {
      MediaItem item = dataManager.getArtist(mediaItem.getMediaId());
      // Stays 0 when the artist lookup or its metadata is null, so the row shows a zero count. The
      // number is passed as plain text, so 1200 shows as 1200 with no grouping.
      long followers = 0;
      if (item != null && item.metadata != null) {
        followers = item.metadata.getLong("com.zenvitra.android.FOLLOWERS");
      }
      String followerLabel = holder.itemView.getContext().getString(R.string.followers_count, String.valueOf(followers));
      holder.subTitleView.setText(followerLabel);
    }

    if (holder.button != null) {
      boolean isFollowing = dataManager.isHearted(mediaItem.getDescription().getMediaId());
      holder.button.setText(isFollowing ? R.string.unfollow : R.string.follow);
      holder.button.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (followListener != null) {
            // Reads the position at tap time so it stays right after items move; RecyclerView can
            // give NO_POSITION while a layout is pending.
            followListener.onFollowClick(v, holder.getAdapterPosition());
          }
        }
      });
    }
  }
}
