package com.zenvitra.android.ui.adapter;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.LoadCallback;

/**
 * Lets rated playable rows be swiped left. A finished swipe only reports the row's position to
 * dismissListener.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
  private final LoadCallback dismissListener;

  public SwipeCallback(LoadCallback dismissListener) {
    // We are only interested in swipe from right to left.
    super(0, ItemTouchHelper.LEFT);
    this.dismissListener = dismissListener;
  }

  @Override
  public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // no-op
  }

  @Override
  public boolean z(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // not used, dragging is disabled
    return false;
  }

  /**
   * Playable rows move only their overlay, so the rest of the row stays put. Other holders move
   * their whole item view, and a null holder gives null.
   */
  private View getSwipeView(RecyclerView.ViewHolder viewHolder) {
    if (viewHolder instanceof MediaBrowseAdapter.PlayableViewHolder) {
      return ((MediaBrowseAdapter.PlayableViewHolder)viewHolder).overlay;
    } else {
      return viewHolder != null ? viewHolder.itemView : null;
    }
  }

  @Override
  public void C(RecyclerView.ViewHolder viewHolder, int direction) {
    // Always reports LEFT, whatever direction was passed, since only left swipes are enabled.
    dismissListener.onPageRequested(viewHolder.getAdapterPosition(), ItemTouchHelper.LEFT);
  }

  @Override
  public void w(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    ItemTouchHelper.Callback.getDefaultUIUtil().b(c, recyclerView, getSwipeView(viewHolder), dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public void v(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    ItemTouchHelper.Callback.getDefaultUIUtil().c(c, recyclerView, getSwipeView(viewHolder), dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public void B(RecyclerView.ViewHolder viewHolder, int actionState) {
    ItemTouchHelper.Callback.getDefaultUIUtil().a(getSwipeView(viewHolder));
  }

  @Override
  public int E(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Only rated playable rows defer to the superclass; everything else returns 0.
    if (viewHolder instanceof MediaBrowseAdapter.PlayableViewHolder) {
      MediaBrowseAdapter.PlayableViewHolder playableItemHolder = (MediaBrowseAdapter.PlayableViewHolder)viewHolder;
      if (playableItemHolder.rated) {
        return super.E(recyclerView, viewHolder);
      }
    }
    return 0;
  }
}
