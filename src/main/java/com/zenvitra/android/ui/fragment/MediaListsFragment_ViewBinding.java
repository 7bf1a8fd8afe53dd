/*
 * Connects the tab bar and view pager fields of the tab list fragment to views found in its
 * inflated layout.
 */
package com.zenvitra.android.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zenvitra.android.R;

public class MediaListsFragment_ViewBinding implements Unbinder {
    private MediaListsFragment target;

    public MediaListsFragment_ViewBinding(MediaListsFragment target, View source) {
        this.target = target;

        target.mTabBar = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'mTabBar'", TabLayout.class);
        target.mListContainer = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'mListContainer'", ViewPager.class);
    }

    @Override
    public void unbind() {
        target = null;
    }

}
