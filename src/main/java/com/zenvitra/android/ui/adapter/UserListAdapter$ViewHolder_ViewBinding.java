/*
 * Assigns the user row holder's title, subtitle, profile picture and follow button from the
 * inflated item view, and nulls all four on unbind so the holder no longer references the views.
 * ButterKnife.bind finds this class by the holder's binary name with _ViewBinding appended.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class UserListAdapter$ViewHolder_ViewBinding implements Unbinder {

    private UserListAdapter.ViewHolder target;

    public UserListAdapter$ViewHolder_ViewBinding(UserListAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // These lookups are required: a layout without the title or subtitle id fails to bind.
        viewHolder.titleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleView'", TextView.class);
        viewHolder.subTitleView = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'subTitleView'", TextView.class);
        // The two fields marked @Nullable in the holder are bound as optional, the others as
        // required; keep this pairing if a field's nullability changes.
        viewHolder.imageView = Utils.findOptionalViewAsType(view, R.id.profile_picture, "field 'imageView'", ImageView.class);
        viewHolder.toggleFollowButton = Utils.findOptionalViewAsType(view, R.id.toggle_follow, "field 'toggleFollowButton'", Button.class);
    }

    @Override
    public void unbind() {
        UserListAdapter.ViewHolder target = this.target;
        // Unbinding twice fails, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.subTitleView = null;
        target.imageView = null;
        target.toggleFollowButton = null;
    }
}
