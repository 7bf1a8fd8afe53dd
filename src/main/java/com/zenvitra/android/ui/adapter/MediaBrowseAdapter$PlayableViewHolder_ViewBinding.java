/*
 * Wires every view field of the playable row holder to the matching view in its inflated row, and
 * unbind detaches them all again. The constructor is the only place the fields are set. Unbind
 * clears the target reference before touching the fields, so any later call throws. Required
 * lookups fail at bind time when a view is missing from the layout, while the two rating views
 * simply stay null, which is why the adapter null-checks rateView and rateCountView.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class MediaBrowseAdapter$PlayableViewHolder_ViewBinding implements Unbinder {
  private MediaBrowseAdapter.PlayableViewHolder target;

  public MediaBrowseAdapter$PlayableViewHolder_ViewBinding(MediaBrowseAdapter.PlayableViewHolder target,
      View source) {
    this.target = target;

    target.rankView = Utils.findRequiredViewAsType(source, R.id.rank, "field 'rankView'", TextView.class);
    target.largeImageView = Utils.findRequiredViewAsType(source, R.id.large_album_art, "field 'largeImageView'", ImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'imageView'", ImageView.class);
    target.statusImageView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusImageView'", ImageView.class);
    target.descriptionTopView = Utils.findRequiredViewAsType(source, R.id.description_top, "field 'descriptionTopView'", TextView.class);
    target.descriptionBottomView = Utils.findRequiredViewAsType(source, R.id.description_bottom, "field 'descriptionBottomView'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.artistView = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artistView'", TextView.class);
    target.sourceView = Utils.findRequiredViewAsType(source, R.id.source, "field 'sourceView'", TextView.class);
    // These two come from the rate layout that the adapter inflates into the rate container before
    // building the holder, so they are looked up as optional and stay null when no rate layout was
    // added.
    target.rateView = Utils.findOptionalViewAsType(source, R.id.rate, "field 'rateView'", ImageButton.class);
    target.rateCountView = Utils.findOptionalViewAsType(source, R.id.rate_count, "field 'rateCountView'", TextView.class);
    target.overlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'overlay'", RelativeLayout.class);
    target.favMarker = Utils.findRequiredView(source, R.id.favorite_marker, "field 'favMarker'");
    // Each favorite button is required on its own, then the three are gathered in id order into
    // one list; the null filter drops nothing here, since required lookups throw rather than
    // return null.
    target.favButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.favorite_1, "field 'favButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.favorite_2, "field 'favButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.favorite_3, "field 'favButtons'", ImageButton.class));
  }

  @Override
  public void unbind() {
    MediaBrowseAdapter.PlayableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before the fields makes any repeat unbind hit the check above.
    this.target = null;

    target.rankView = null;
    target.largeImageView = null;
    target.imageView = null;
    target.statusImageView = null;
    target.descriptionTopView = null;
    target.descriptionBottomView = null;
    target.titleView = null;
    target.artistView = null;
    target.sourceView = null;
    target.rateView = null;
    target.rateCountView = null;
    target.overlay = null;
    target.favMarker = null;
    target.favButtons = null;
  }
}
