/*
 * Swipe handler for a browse list that allows only left swipes, only on rated playable rows, and
 * no dragging. On playable rows the swipe moves just the overlay view, and the rest of the row
 * stays put. A finished swipe goes to the LoadCallback as onPageRequested with the row's adapter
 * position and LEFT.
 */
package com.zenvitra.android.ui.adapter;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.LoadCallback;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
  /**
   * Receives each finished swipe; FavoriteAdapter is one implementation of this callback.
   */
  private final LoadCallback dismissListener;

  public SwipeCallback(LoadCallback dismissListener) {
    // We are only interested in swipe from right to left.
    super(0, ItemTouchHelper.LEFT);
    this.dismissListener = dismissListener;
  }

  /**
   * Skipping the default cleanup leaves the overlay where the swipe put it, so the adapter's
   * binding alone decides its offset.
   */
  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // no-op
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // not used, dragging is disabled
    return false;
  }

  /**
   * Holders other than playable ones move their whole item view; a null holder yields null.
   */
  private View getSwipeView(RecyclerView.ViewHolder viewHolder) {
    if (viewHolder instanceof MediaBrowseAdapter.PlayableViewHolder) {
      return ((MediaBrowseAdapter.PlayableViewHolder)viewHolder).overlay;
    } else {
      return viewHolder != null ? viewHolder.itemView : null;
    }
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    dismissListener.onPageRequested(viewHolder.getAdapterPosition(), ItemTouchHelper.LEFT);
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    // The default drawing moves whichever view getSwipeView returns, so dX shifts only the overlay
    // on playable rows.
    ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, getSwipeView(viewHolder), dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, getSwipeView(viewHolder), dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(getSwipeView(viewHolder));
  }

  @Override
  public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Returning 0 turns swiping off for the row; rated playable rows get the LEFT direction given
    // in the constructor.
    if (viewHolder instanceof MediaBrowseAdapter.PlayableViewHolder) {
      MediaBrowseAdapter.PlayableViewHolder playableItemHolder = (MediaBrowseAdapter.PlayableViewHolder)viewHolder;
      if (playableItemHolder.rated) {
        return super.getSwipeDirs(recyclerView, viewHolder);
      }
    }
    return 0;
  }
}
