/*
 * Connects the four view fields of the list fragment to views found in its inflated layout, and
 * clears them again on unbind.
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

public class MediaBrowserFragment_ViewBinding implements Unbinder {
    private MediaBrowserFragment target;

    /**
     * Each required lookup fails if the id is missing from the layout or the view has another
     * type.
     */
    public MediaBrowserFragment_ViewBinding(MediaBrowserFragment target, View source) {
        this.target = target;

        target.mSwipeListContainer = Utils.findRequiredViewAsType(source, R.id.swipe_list_container, "field 'mSwipeListContainer'", SwipeRefreshLayout.class);
        target.mMediaList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mMediaList'", RecyclerView.class);
        target.mEmptyListText = Utils.findRequiredViewAsType(source, R.id.empty_list_text, "field 'mEmptyListText'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        target.mSwipeListContainer = null;
        target.mMediaList = null;
        target.mEmptyListText = null;
        target.mProgressBar = null;
        target = null;
    }

}
