/*
 * Connects a premiere slide's holder to its views. The base binding first fills the right arrow.
 * This one then looks up the album art, title, artist and release date views by id and stores them
 * in the holder. Unbind reverses this.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class WhatsNewSliderItemsPagerAdapter$PremiereViewHolder_ViewBinding
    extends WhatsNewSliderItemsPagerAdapter$ViewHolder_ViewBinding {
  private WhatsNewSliderItemsPagerAdapter.PremiereViewHolder target;

  public WhatsNewSliderItemsPagerAdapter$PremiereViewHolder_ViewBinding(
      WhatsNewSliderItemsPagerAdapter.PremiereViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the layout or
    // holds a different view type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.artistView = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artistView'", TextView.class);
    target.releaseDateView = Utils.findRequiredViewAsType(source, R.id.release_date, "field 'releaseDateView'", TextView.class);
  }

  @Override
  public void unbind() {
    WhatsNewSliderItemsPagerAdapter.PremiereViewHolder target = this.target;
    // A second unbind throws because the first one cleared the stored target. This class clears
    // its own fields before the base unbind clears the arrow.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.titleView = null;
    target.artistView = null;
    target.releaseDateView = null;

    super.unbind();
  }
}
