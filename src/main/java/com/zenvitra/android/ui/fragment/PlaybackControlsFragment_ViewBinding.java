/*
 * Connects PlaybackControlsFragment to its inflated layout. The constructor looks up the
 * play/pause button and the album art pager, failing with an exception if either id is missing or
 * has the wrong type. It also loads both icons and routes play/pause clicks through a debouncing
 * listener to onClickPlayPause. unbind later detaches that listener.
 */
package com.zenvitra.android.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class PlaybackControlsFragment_ViewBinding implements Unbinder {
	private PlaybackControlsFragment target;

	/**
	 * Kept only so that unbind can remove the click listener it set.
	 */
	private View playPauseView;

	public PlaybackControlsFragment_ViewBinding(final PlaybackControlsFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayPause' and method 'onClickPlayPause'");
		target.mPlayPause = Utils.castView(view, R.id.play_pause, "field 'mPlayPause'", ImageButton.class);
		playPauseView = view;
		// The debouncing listener drops rapid repeat clicks before they reach onClickPlayPause.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) { target.onClickPlayPause(clicked); }
		});
		target.mAlbumArtPager = Utils.findRequiredViewAsType(source, R.id.album_art_pager, "field 'mAlbumArtPager'", ViewPager.class);

		// The drawables are resolved with the context of the inflated view.
		Context context = source.getContext();

		target.mPlayDrawable = ContextCompat.getDrawable(context, R.drawable.ic_play);
		target.mPauseDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pause);
	}

	/**
	 * Only clears the click listener and this reference. The fields assigned on the target stay
	 * set.
	 */
	@Override @CallSuper public void unbind() {
		View view;

		view = playPauseView;
		if (view != null) {
			view.setOnClickListener(null);
			playPauseView = null;
		}
	}
}
