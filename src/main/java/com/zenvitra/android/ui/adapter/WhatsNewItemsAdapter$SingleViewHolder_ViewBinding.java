/*
 * Assigns the icon-and-text holder's icon and text views from its item view and clears both on
 * unbind; ButterKnife.bind finds this class by the holder's binary name plus _ViewBinding.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class WhatsNewItemsAdapter$SingleViewHolder_ViewBinding implements Unbinder {

    private WhatsNewItemsAdapter.SingleViewHolder target;

    public WhatsNewItemsAdapter$SingleViewHolder_ViewBinding(WhatsNewItemsAdapter.SingleViewHolder singleViewHolder, View view) {
        this.target = singleViewHolder;
        // Both ids are required in the single item layout.
        singleViewHolder.iconView = Utils.findRequiredViewAsType(view, R.id.icon, "field 'iconView'", ImageView.class);
        singleViewHolder.textView = Utils.findRequiredViewAsType(view, R.id.text, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        WhatsNewItemsAdapter.SingleViewHolder target = this.target;
        // Unbinding twice fails, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconView = null;
        target.textView = null;
    }
}
