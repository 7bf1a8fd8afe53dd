package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zenvitra.android.R;

public class SetMediaBrowseAdapter$SetFooterViewHolder_ViewBinding implements Unbinder {

    private SetMediaBrowseAdapter.SetFooterViewHolder target;

    public SetMediaBrowseAdapter$SetFooterViewHolder_ViewBinding(SetMediaBrowseAdapter.SetFooterViewHolder setFooterViewHolder, View view) {
        this.target = setFooterViewHolder;
        // The id and field name must match the @BindView declaration on
        // SetFooterViewHolder.outroDescriptionView.
        setFooterViewHolder.outroDescriptionView = e3.d_2.e(view, R.id.outro_description, "field 'outroDescriptionView'", TextView.class);
    }
}
