/*
 * Binds the browsable row holder's view fields to views found in its inflated row, and clears them
 * again on unbind. The constructor fills the fields once, and unbind may follow only once, because
 * a second call throws.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class MediaBrowseAdapter$BrowsableViewHolder_ViewBinding implements Unbinder {
  private MediaBrowseAdapter.BrowsableViewHolder target;

  public MediaBrowseAdapter$BrowsableViewHolder_ViewBinding(MediaBrowseAdapter.BrowsableViewHolder target,
      View source) {
    this.target = target;

    // The title must exist in the layout, but the subtitle, art and button lookups yield null when
    // those views are absent, so binding code has to null-check those three fields.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.subTitleView = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'subTitleView'", TextView.class);
    target.imageView = Utils.findOptionalViewAsType(source, R.id.album_art, "field 'imageView'", ImageView.class);
    target.button = Utils.findOptionalViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  public void unbind() {
    MediaBrowseAdapter.BrowsableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.subTitleView = null;
    target.imageView = null;
    target.button = null;
  }
}
