package com.zenvitra.android.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.zenvitra.android.R;

/**
 * Binds WhatsNewFragment's fields and its two click handlers from the inflated view.
 */
public class WhatsNewFragment_ViewBinding implements Unbinder {
  private WhatsNewFragment target;

  private View motdView;

  private View motdCloseView;

  public WhatsNewFragment_ViewBinding(final WhatsNewFragment target, View source) {
    this.target = target;

    target.mSwipeListContainer = e3.d_2.e(source, R.id.swipe_list_container, "field 'mSwipeListContainer'", SwipeRefreshLayout.class);
    target.mProgressBar = e3.d_2.e(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mWhatsNewGrid = e3.d_2.e(source, R.id.whats_new_grid, "field 'mWhatsNewGrid'", RecyclerView.class);
    target.mMotdContainer = e3.d_2.e(source, R.id.motd_container, "field 'mMotdContainer'", RelativeLayout.class);
    // The motd view is both the mMotdText field and the target of onClickMotdText. It is looked up
    // once, then typed as a TextView.
    View view = e3.d_2.d(source, R.id.motd, "field 'mMotdText' and method 'onClickMotdText'");
    target.mMotdText = e3.d_2.b(view, R.id.motd, "field 'mMotdText'", TextView.class);
    this.motdView = view;
    motdView.setOnClickListener(new e3.b_2() {
      @Override
      public void b(View clickedView) {
        target.onClickMotdText();
      }
    });
    // motd_close has no field. It is bound only to call onClickCloseMotd.
    this.motdCloseView = e3.d_2.d(source, R.id.motd_close, "method 'onClickCloseMotd'");
    motdCloseView.setOnClickListener(new e3.b_2() {
      @Override
      public void b(View clickedView) {
        target.onClickCloseMotd();
      }
    });
  }
}
