/*
 * Looks up the seven views of a blog header row in the source view by resource id and stores each
 * in the matching field of a BlogMediaBrowseAdapter.BlogHeaderViewHolder. The constructor does all
 * the binding at once, and a missing view or a view of the wrong class makes the lookup fail
 * there. unbind reverses the binding once by nulling every field it set.
 */
package com.zenvitra.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zenvitra.android.R;

public class BlogMediaBrowseAdapter$BlogHeaderViewHolder_ViewBinding implements Unbinder {
  private BlogMediaBrowseAdapter.BlogHeaderViewHolder target;

  public BlogMediaBrowseAdapter$BlogHeaderViewHolder_ViewBinding(
      BlogMediaBrowseAdapter.BlogHeaderViewHolder target, View source) {
    // The holder is kept so that unbind can clear the same fields later, and a non-null value here
    // marks the bindings as live.
    this.target = target;

    target.albumArt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumArt'", ImageView.class);
    target.artist = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", TextView.class);
    target.url = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.url, "field 'url'", TextView.class);
    target.toggleFollowButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toggle_follow, "field 'toggleFollowButton'", TextView.class);
    target.statFollowers = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.stat_followers, "field 'statFollowers'", TextView.class);
    target.statTracks = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.stat_tracks, "field 'statTracks'", TextView.class);
    target.statUpdated = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.stat_updated, "field 'statUpdated'", TextView.class);
  }

  @Override
  public void unbind() {
    BlogMediaBrowseAdapter.BlogHeaderViewHolder target = this.target;
    // unbind works only once: the first call nulls target, so a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each bound field drops the holder's references to the row's views.
    target.albumArt = null;
    target.artist = null;
    target.url = null;
    target.toggleFollowButton = null;
    target.statFollowers = null;
    target.statTracks = null;
    target.statUpdated = null;
  }
}
