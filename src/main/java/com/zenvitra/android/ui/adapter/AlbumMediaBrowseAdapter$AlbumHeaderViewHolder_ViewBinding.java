/*
 * Binds AlbumHeaderViewHolder in the ButterKnife manner. The constructor looks up each view by id
 * in the source view and assigns it to the holder's field, and unbind clears those fields once.
 * Each findRequiredViewAsType call gets the field's name for the error it raises when the view is
 * missing or has another type.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

/**
 * Wires the album header holder's fields to the views of its layout; all five are required.
 */
public class AlbumMediaBrowseAdapter$AlbumHeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, and a second unbind then throws.
   */
  private AlbumMediaBrowseAdapter.AlbumHeaderViewHolder target;

  public AlbumMediaBrowseAdapter$AlbumHeaderViewHolder_ViewBinding(
      AlbumMediaBrowseAdapter.AlbumHeaderViewHolder target, View source) {
    this.target = target;

    target.albumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumArt'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", TextView.class);
    target.releaseDate = Utils.findRequiredViewAsType(source, R.id.release_date, "field 'releaseDate'", TextView.class);
    target.orderButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'orderButton'", Button.class);
  }

  @Override
  public void unbind() {
    AlbumMediaBrowseAdapter.AlbumHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding is spent while the holder itself lives on.
    this.target = null;

    target.albumArt = null;
    target.title = null;
    target.artist = null;
    target.releaseDate = null;
    target.orderButton = null;
  }
}
