/*
 * Base view binding for every slider holder: it fills the right arrow field from the page view and
 * clears it on unbind. The premiere and single-image bindings extend it.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class WhatsNewSliderItemsPagerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WhatsNewSliderItemsPagerAdapter.ViewHolder target;

  public WhatsNewSliderItemsPagerAdapter$ViewHolder_ViewBinding(
      WhatsNewSliderItemsPagerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.rightArrow = Utils.findRequiredViewAsType(source, R.id.right_arrow, "field 'rightArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    WhatsNewSliderItemsPagerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind throw instead of clearing again.
    this.target = null;

    target.rightArrow = null;
  }
}
