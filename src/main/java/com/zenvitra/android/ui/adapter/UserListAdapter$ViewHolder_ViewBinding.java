package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zenvitra.android.R;

public class UserListAdapter$ViewHolder_ViewBinding implements Unbinder {

    private UserListAdapter.ViewHolder target;

    public UserListAdapter$ViewHolder_ViewBinding(UserListAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.titleView = e3.d_2.e(view, R.id.title, "field 'titleView'", TextView.class);
        viewHolder.subTitleView = e3.d_2.e(view, R.id.subtitle, "field 'subTitleView'", TextView.class);
        // The two fields marked @Nullable in the holder are bound with c, the required ones with
        // e; keep this pairing if a field's nullability changes.
        viewHolder.imageView = e3.d_2.c(view, R.id.profile_picture, "field 'imageView'", ImageView.class);
        viewHolder.toggleFollowButton = e3.d_2.c(view, R.id.toggle_follow, "field 'toggleFollowButton'", Button.class);
    }
}
