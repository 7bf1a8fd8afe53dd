/*
 * Wires the footer holder's outro text view from its inflated item view and clears it again on
 * unbind; ButterKnife.bind finds this class by the holder's binary name with _ViewBinding
 * appended.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class SetMediaBrowseAdapter$SetFooterViewHolder_ViewBinding implements Unbinder {

    private SetMediaBrowseAdapter.SetFooterViewHolder target;

    public SetMediaBrowseAdapter$SetFooterViewHolder_ViewBinding(SetMediaBrowseAdapter.SetFooterViewHolder setFooterViewHolder, View view) {
        this.target = setFooterViewHolder;
        setFooterViewHolder.outroDescriptionView = Utils.findRequiredViewAsType(view, R.id.outro_description, "field 'outroDescriptionView'", TextView.class);
    }

    @Override
    public void unbind() {
        SetMediaBrowseAdapter.SetFooterViewHolder target = this.target;
        // A second unbind fails here, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.outroDescriptionView = null;
    }
}
