/*
 * Assigns the image-only holder's image view from its item view and clears it on unbind;
 * ButterKnife.bind finds this class by the holder's binary name plus _ViewBinding.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class WhatsNewItemsAdapter$SingleImageViewHolder_ViewBinding implements Unbinder {

    private WhatsNewItemsAdapter.SingleImageViewHolder target;

    public WhatsNewItemsAdapter$SingleImageViewHolder_ViewBinding(WhatsNewItemsAdapter.SingleImageViewHolder singleImageViewHolder, View view) {
        this.target = singleImageViewHolder;
        // This lookup is required, so the single image layout must contain the image id.
        singleImageViewHolder.imageView = Utils.findRequiredViewAsType(view, R.id.image, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        WhatsNewItemsAdapter.SingleImageViewHolder target = this.target;
        // A second unbind fails, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
