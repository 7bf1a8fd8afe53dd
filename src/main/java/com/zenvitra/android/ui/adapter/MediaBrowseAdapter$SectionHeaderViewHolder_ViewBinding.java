/*
 * Binds the section header holder's title view from its row and nulls it again on unbind; a
 * missing title view fails at bind time, and a second unbind throws.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class MediaBrowseAdapter$SectionHeaderViewHolder_ViewBinding implements Unbinder {
  private MediaBrowseAdapter.SectionHeaderViewHolder target;

  public MediaBrowseAdapter$SectionHeaderViewHolder_ViewBinding(MediaBrowseAdapter.SectionHeaderViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    MediaBrowseAdapter.SectionHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first so the holder is released even though only one field follows.
    this.target = null;

    target.titleView = null;
  }
}
