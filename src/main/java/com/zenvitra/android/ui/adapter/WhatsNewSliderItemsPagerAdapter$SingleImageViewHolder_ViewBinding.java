package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zenvitra.android.R;

/**
 * Adds the single-image view to what the base binding sets. The superclass constructor binds the
 * arrow first.
 */
public class WhatsNewSliderItemsPagerAdapter$SingleImageViewHolder_ViewBinding
    extends WhatsNewSliderItemsPagerAdapter$ViewHolder_ViewBinding {
  private WhatsNewSliderItemsPagerAdapter.SingleImageViewHolder target3;

  public WhatsNewSliderItemsPagerAdapter$SingleImageViewHolder_ViewBinding(
      WhatsNewSliderItemsPagerAdapter.SingleImageViewHolder target3, View source) {
    super(target3, source);

    this.target3 = target3;

    target3.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    WhatsNewSliderItemsPagerAdapter.SingleImageViewHolder target = this.target3;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target.imageView = null;

    super.unbind();
  }
}
