package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zenvitra.android.R;

public class WhatsNewItemsAdapter$SingleViewHolder_ViewBinding implements Unbinder {

    private WhatsNewItemsAdapter.SingleViewHolder target;

    public WhatsNewItemsAdapter$SingleViewHolder_ViewBinding(WhatsNewItemsAdapter.SingleViewHolder singleViewHolder, View view) {
        this.target = singleViewHolder;
        // Ids and field names must match the @BindView declarations on SingleViewHolder for the
        // icon and text views.
        singleViewHolder.iconView = e3.d_2.e(view, R.id.icon, "field 'iconView'", ImageView.class);
        singleViewHolder.textView = e3.d_2.e(view, R.id.text, "field 'textView'", TextView.class);
    }
}
