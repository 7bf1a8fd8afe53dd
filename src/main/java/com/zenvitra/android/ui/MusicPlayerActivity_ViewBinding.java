/*
 * Binds the main activity's drawer navigation view and error message text view from a layout root,
 * and clears both on unbind.
 */
package com.zenvitra.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.zenvitra.android.R;

public class MusicPlayerActivity_ViewBinding implements Unbinder {

    private MusicPlayerActivity target;

    /**
     * Throws if either id is missing or has the wrong view type.
     */
    public MusicPlayerActivity_ViewBinding(MusicPlayerActivity target, View source) {
        this.target = target;

        target.mNavigation = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigation'", NavigationView.class);
        target.mErrorMsg = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'mErrorMsg'", TextView.class);
    }

    @Override
    public void unbind() {
        MusicPlayerActivity target = this.target;
        // Only the first unbind succeeds; the target is nulled, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNavigation = null;
        target.mErrorMsg = null;
    }

}
