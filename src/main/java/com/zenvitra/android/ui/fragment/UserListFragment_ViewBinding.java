package com.zenvitra.android.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.zenvitra.android.R;

public class UserListFragment_ViewBinding implements Unbinder {
  private UserListFragment target;

  public UserListFragment_ViewBinding(UserListFragment target, View source) {
    this.target = target;

    target.mSwipeListContainer = e3.d_2.e(source, R.id.swipe_list_container, "field 'mSwipeListContainer'", SwipeRefreshLayout.class);
    target.mUserList = e3.d_2.e(source, R.id.list_view, "field 'mUserList'", RecyclerView.class);
    target.mEmptyListText = e3.d_2.e(source, R.id.empty_list_text, "field 'mEmptyListText'", TextView.class);
    target.mProgressBar = e3.d_2.e(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }
}
