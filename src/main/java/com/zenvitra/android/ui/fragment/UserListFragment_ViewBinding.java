/*
 * Connects UserListFragment's four view fields to views found in the inflated layout, and clears
 * them again on unbind.
 */
package com.zenvitra.android.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class UserListFragment_ViewBinding implements Unbinder {
  private UserListFragment target;

  public UserListFragment_ViewBinding(UserListFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent or the view is of another type. The
    // quoted text names the field in that message.
    target.mSwipeListContainer = Utils.findRequiredViewAsType(source, R.id.swipe_list_container, "field 'mSwipeListContainer'", SwipeRefreshLayout.class);
    target.mUserList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mUserList'", RecyclerView.class);
    target.mEmptyListText = Utils.findRequiredViewAsType(source, R.id.empty_list_text, "field 'mEmptyListText'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Nulls the fields and the target, so the binding stops referencing the views and the
    // fragment.
    target.mSwipeListContainer = null;
    target.mUserList = null;
    target.mEmptyListText = null;
    target.mProgressBar = null;
    target = null;
  }
}
