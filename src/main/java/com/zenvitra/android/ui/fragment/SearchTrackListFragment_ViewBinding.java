/*
 * Extends the MediaBrowserFragment binding for SearchTrackListFragment. The parent constructor
 * binds the inherited fields first. This constructor then binds the artist header, its title and
 * the follow button, failing with an exception if any is missing or has the wrong type. Follow
 * clicks go through a debouncing listener to onClickToggleFollow, which takes no view argument.
 */
package com.zenvitra.android.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class SearchTrackListFragment_ViewBinding extends MediaBrowserFragment_ViewBinding {
	private SearchTrackListFragment target;

	private View toggleFollowView;

	public SearchTrackListFragment_ViewBinding(final SearchTrackListFragment target, View source) {
		// Runs first, so the inherited views are bound before the artist-specific ones.
		super(target, source);

		this.target = target;

		View view;
		target.mArtistHeader =
				Utils.findRequiredViewAsType(source, R.id.artist_header, "field 'mArtistHeader'", RelativeLayout.class);
		target.mArtistTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mArtistTitle'", TextView.class);
		view = Utils.findRequiredView(source, R.id.toggle_follow, "field 'mToggleFollowButton' and method " +
				"'onClickToggleFollow'");
		target.mToggleFollowButton = Utils.castView(view, R.id.toggle_follow, "field 'mToggleFollowButton'",
				Button.class);
		// Keeps the button view alongside the field bound on the target.
		toggleFollowView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) { target.onClickToggleFollow(); }
		});
	}
}
