package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenvitra.android.R;

/**
 * Binds the premiere holder's four views after the base binding has set the arrow. Each field
 * takes the view with the matching id in source.
 */
public class WhatsNewSliderItemsPagerAdapter$PremiereViewHolder_ViewBinding
    extends WhatsNewSliderItemsPagerAdapter$ViewHolder_ViewBinding {
  private WhatsNewSliderItemsPagerAdapter.PremiereViewHolder target2;

  public WhatsNewSliderItemsPagerAdapter$PremiereViewHolder_ViewBinding(
      WhatsNewSliderItemsPagerAdapter.PremiereViewHolder target2, View source) {
    super(target2, source);

    this.target2 = target2;

    target2.imageView = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'imageView'", ImageView.class);
    target2.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target2.artistView = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artistView'", TextView.class);
    target2.releaseDateView = Utils.findRequiredViewAsType(source, R.id.release_date, "field 'releaseDateView'", TextView.class);
  }

  @Override
  public void unbind() {
    WhatsNewSliderItemsPagerAdapter.PremiereViewHolder target = this.target2;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target.imageView = null;
    target.titleView = null;
    target.artistView = null;
    target.releaseDateView = null;

    super.unbind();
  }
}
