/*
 * Connects a single-image slide's holder to its image view after the base binding fills the right
 * arrow, and clears both again on unbind.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class WhatsNewSliderItemsPagerAdapter$SingleImageViewHolder_ViewBinding
    extends WhatsNewSliderItemsPagerAdapter$ViewHolder_ViewBinding {
  private WhatsNewSliderItemsPagerAdapter.SingleImageViewHolder target;

  public WhatsNewSliderItemsPagerAdapter$SingleImageViewHolder_ViewBinding(
      WhatsNewSliderItemsPagerAdapter.SingleImageViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    WhatsNewSliderItemsPagerAdapter.SingleImageViewHolder target = this.target;
    // Throws on a second call, because the first one nulls the stored target before clearing the
    // field and handing on to the base unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    super.unbind();
  }
}
