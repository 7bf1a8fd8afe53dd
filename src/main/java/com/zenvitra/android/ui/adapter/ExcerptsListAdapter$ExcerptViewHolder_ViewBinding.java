/*
 * Finds the name, time and text views of an excerpt row by resource id and stores them in an
 * ExcerptsListAdapter.ExcerptViewHolder. unbind clears those fields once.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zenvitra.android.R;

public class ExcerptsListAdapter$ExcerptViewHolder_ViewBinding implements Unbinder {
  private ExcerptsListAdapter.ExcerptViewHolder target;

  public ExcerptsListAdapter$ExcerptViewHolder_ViewBinding(ExcerptsListAdapter.ExcerptViewHolder target,
      View source) {
    // Kept so that unbind can clear this holder, and null afterwards marks it as unbound.
    this.target = target;

    target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.excerpts_item_name, "field 'name'", TextView.class);
    target.time = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.excerpts_item_time, "field 'time'", TextView.class);
    target.text = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.excerpts_item_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ExcerptsListAdapter.ExcerptViewHolder target = this.target;
    // A second call to unbind throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.time = null;
    target.text = null;
  }
}
