package com.zenvitra.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.zenvitra.android.R;

/**
 * Binds the two views the activity reads. It runs through ButterKnife.bind in onCreate, before
 * anything touches mNavigation or mErrorMsg.
 */
public class MusicPlayerActivity_ViewBinding implements Unbinder {

    private MusicPlayerActivity target;

    public MusicPlayerActivity_ViewBinding(MusicPlayerActivity target, View source) {
        this.target = target;

        target.mNavigation = Utils.e(source, R.id.nav_view, "field 'mNavigation'", NavigationView.class);
        target.mErrorMsg = Utils.e(source, R.id.error_msg, "field 'mErrorMsg'", TextView.class);
    }

}
