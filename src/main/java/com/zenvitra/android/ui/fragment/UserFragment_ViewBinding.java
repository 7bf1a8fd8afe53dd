/*
 * Extends the MediaBrowserFragment binding for UserFragment. After the parent binds its fields,
 * this constructor binds the title, favorite count, profile picture and follow button, failing
 * with an exception if any is missing or has the wrong type. Follow clicks go through a debouncing
 * listener to onClickToggleFollow, which takes no view argument. This constructor keeps the button
 * view in toggleFollowView as well as on the target.
 */
package com.zenvitra.android.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class UserFragment_ViewBinding extends MediaBrowserFragment_ViewBinding {
	private UserFragment target;

	private View toggleFollowView;

	public UserFragment_ViewBinding(final UserFragment target, View source) {
		// Runs first, so the inherited views are bound before the user header views.
		super(target, source);

		this.target = target;

		View view;
		target.mUserTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mUserTitle'", TextView.class);
		target.mUserFavoriteCount = Utils.findRequiredViewAsType(source, R.id.favorite_count, "field 'mUserFavoriteCount'",
				TextView.class);
		target.mUserProfilePicture =
				Utils.findRequiredViewAsType(source, R.id.profile_picture, "field 'mUserProfilePicture'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.toggle_follow, "field 'mToggleFollowButton' and method " +
				"'onClickToggleFollow'");
		target.mToggleFollowButton = Utils.castView(view, R.id.toggle_follow, "field 'mToggleFollowButton'",
				Button.class);
		// Keeps the follow button view alongside the target's mToggleFollowButton field.
		toggleFollowView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) { target.onClickToggleFollow(); }
		});
	}
}
