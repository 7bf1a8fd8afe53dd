/*
 * Connects WhatsNewFragment's view fields to the inflated layout, and routes taps on the message
 * text and on its close button to the fragment's handlers. unbind reverses all of it and may run
 * only once.
 */
package com.zenvitra.android.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class WhatsNewFragment_ViewBinding implements Unbinder {
  private WhatsNewFragment target;

  /**
   * Kept so that unbind can detach the click listeners set up in the constructor.
   */
  private View motdView;

  private View motdCloseView;

  public WhatsNewFragment_ViewBinding(final WhatsNewFragment target, View source) {
    this.target = target;

    target.mSwipeListContainer = Utils.findRequiredViewAsType(source, R.id.swipe_list_container, "field 'mSwipeListContainer'", SwipeRefreshLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mWhatsNewGrid = Utils.findRequiredViewAsType(source, R.id.whats_new_grid, "field 'mWhatsNewGrid'", RecyclerView.class);
    target.mMotdContainer = Utils.findRequiredViewAsType(source, R.id.motd_container, "field 'mMotdContainer'", RelativeLayout.class);
    // One lookup serves both the mMotdText field and the click handler, so the view is cast
    // separately instead of being fetched as a typed view.
    View view = Utils.findRequiredView(source, R.id.motd, "field 'mMotdText' and method 'onClickMotdText'");
    target.mMotdText = Utils.castView(view, R.id.motd, "field 'mMotdText'", TextView.class);
    this.motdView = view;
    // Taps go through DebouncingOnClickListener, which filters rapid repeated clicks before
    // calling the fragment.
    motdView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMotdText();
      }
    });
    this.motdCloseView = Utils.findRequiredView(source, R.id.motd_close, "method 'onClickCloseMotd'");
    motdCloseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCloseMotd();
      }
    });
  }

  @Override
  public void unbind() {
    WhatsNewFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the fragment.
    this.target = null;

    target.mSwipeListContainer = null;
    target.mProgressBar = null;
    target.mWhatsNewGrid = null;
    target.mMotdContainer = null;
    target.mMotdText = null;

    // Removing the listeners drops, from the views, the reference to the fragment that each
    // listener captured.
    motdView.setOnClickListener(null);
    motdView = null;
    motdCloseView.setOnClickListener(null);
    motdCloseView = null;
  }
}
