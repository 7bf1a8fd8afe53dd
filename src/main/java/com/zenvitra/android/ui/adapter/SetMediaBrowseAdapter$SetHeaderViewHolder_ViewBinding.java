/*
 * Looks up the header holder's intro image and intro description in the item view, assigns them to
 * its fields, and releases both on unbind; ButterKnife.bind finds this class through the holder's
 * binary name with _ViewBinding appended.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class SetMediaBrowseAdapter$SetHeaderViewHolder_ViewBinding implements Unbinder {

    private SetMediaBrowseAdapter.SetHeaderViewHolder target;

    public SetMediaBrowseAdapter$SetHeaderViewHolder_ViewBinding(SetMediaBrowseAdapter.SetHeaderViewHolder setHeaderViewHolder, View view) {
        this.target = setHeaderViewHolder;
        // Both lookups are required, so the header layout must contain both ids.
        setHeaderViewHolder.imageView = Utils.findRequiredViewAsType(view, R.id.intro_image, "field 'imageView'", ImageView.class);
        setHeaderViewHolder.introDescriptionView = Utils.findRequiredViewAsType(view, R.id.intro_description, "field 'introDescriptionView'", TextView.class);
    }

    @Override
    public void unbind() {
        SetMediaBrowseAdapter.SetHeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.introDescriptionView = null;
    }
}
