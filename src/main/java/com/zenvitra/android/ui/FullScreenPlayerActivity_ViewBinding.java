/*
 * Binds the full-screen player activity's views, click handlers and drawables from a layout root,
 * and undoes the view bindings on request. The constructor looks up each required view by id,
 * casts it to the field's type and stores it on the target. Clickable views are wrapped in
 * debouncing listeners that call the target's handler methods. The binding also keeps its own
 * reference to every clicked view so that unbind can remove those listeners later. unbind may run
 * only once; it nulls the target's view fields and the listener references but leaves the
 * drawables in place.
 */
package com.zenvitra.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.view.TimerView;

public class FullScreenPlayerActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is also how a second unbind call is detected.
     */
    private FullScreenPlayerActivity target;
    /**
     * The ten clickable-view references exist so unbind can detach their listeners; the target's
     * fields alone would not reach share, buy and track info.
     */
    private View repeatView;
    private View prevView;
    private View nextView;
    private View playPauseView;
    private View shuffleView;
    private View rateView;
    private View timerView;
    private View shareView;
    private View buyView;
    private View trackInfoView;

    /**
     * A required id that is missing from source or has the wrong view type makes the Utils lookups
     * throw, with the quoted field and method names in the message.
     */
    public FullScreenPlayerActivity_ViewBinding(FullScreenPlayerActivity target, View source) {
        this.target = target;

        target.mMainView = Utils.findRequiredViewAsType(source, R.id.fullscreen_player, "field 'mMainView'", RelativeLayout.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
        // Reused for each clickable view: it is found, cast into the target field, kept in its own
        // reference, and then given a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.repeat, "field 'mRepeat' and method 'onClickRepeat'");
        target.mRepeat = Utils.castView(view, R.id.repeat, "field 'mRepeat'", ImageButton.class);
        repeatView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has
        // finished being handled, so rapid repeated taps reach the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickRepeat();
            }
        });
        view = Utils.findRequiredView(source, R.id.prev, "field 'mSkipPrev' and method 'onClickPlayPrevious'");
        target.mSkipPrev = Utils.castView(view, R.id.prev, "field 'mSkipPrev'", ImageButton.class);
        prevView = view;
        // Previous, next and play/pause pass the clicked view to their handlers, while repeat,
        // shuffle, rate, timer, share, buy and track info call handlers that take no arguments.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPlayPrevious(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.next, "field 'mSkipNext' and method 'onClickPlayNext'");
        target.mSkipNext = Utils.castView(view, R.id.next, "field 'mSkipNext'", ImageButton.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPlayNext(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayPause' and method 'onClickPlayPause'");
        target.mPlayPause = Utils.castView(view, R.id.play_pause, "field 'mPlayPause'", ImageButton.class);
        playPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPlayPause(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.shuffle, "field 'mShuffle' and method 'onClickShuffle'");
        target.mShuffle = Utils.castView(view, R.id.shuffle, "field 'mShuffle'", ImageButton.class);
        shuffleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickShuffle();
            }
        });
        view = Utils.findRequiredView(source, R.id.rate, "field 'mRate' and method 'onClickRate'");
        target.mRate = Utils.castView(view, R.id.rate, "field 'mRate'", ImageButton.class);
        rateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickRate();
            }
        });
        // Seek bar, title, artist, actions bar and pager are bound without listeners, so they have
        // no saved references and unbind only nulls their target fields.
        target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seek_bar1, "field 'mSeekbar'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.timer, "field 'mPreviewTimer' and method 'onClickTimer'");
        target.mPreviewTimer = Utils.castView(view, R.id.timer, "field 'mPreviewTimer'", TimerView.class);
        timerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTimer();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
        target.mExternalActionsBar = Utils.findRequiredViewAsType(source, R.id.external_actions_bar, "field 'mExternalActionsBar'", LinearLayout.class);
        target.mAlbumArtPager = Utils.findRequiredViewAsType(source, R.id.album_art_pager, "field 'mAlbumArtPager'", ViewPager.class);
        // Share, buy and track info get listeners but no target field, so this local reference is
        // the only handle to them.
        view = Utils.findRequiredView(source, R.id.share, "method 'onClickShare'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.buy, "method 'onClickBuy'");
        buyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickBuy();
            }
        });
        view = Utils.findRequiredView(source, R.id.track_info, "method 'onClickTrackInfo'");
        trackInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTrackInfo();
            }
        });
        // The on/off and play/pause drawables are resolved from the layout root's context; unbind
        // does not clear them.
        Context context = source.getContext();
        target.mHeartOnDrawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_on);
        target.mHeartOffDrawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_off);
        target.mRepeatOnDrawable = ContextCompat.getDrawable(context, R.drawable.ic_repeat_active_single);
        target.mRepeatOffDrawable = ContextCompat.getDrawable(context, R.drawable.ic_repeat);
        target.mShuffleOnDrawable = ContextCompat.getDrawable(context, R.drawable.ic_shuffle_active);
        target.mShuffleOffDrawable = ContextCompat.getDrawable(context, R.drawable.ic_shuffle);
        target.mPauseDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pause);
        target.mPlayDrawable = ContextCompat.getDrawable(context, R.drawable.ic_play);
    }

    @Override
    public void unbind() {
        // The target is copied into a local before the field is nulled, so the rest of the method
        // can still reach it.
        FullScreenPlayerActivity target = this.target;
        // A second call finds target already null and throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMainView = null;
        target.mContainer = null;
        target.mRepeat = null;
        target.mSkipPrev = null;
        target.mSkipNext = null;
        target.mPlayPause = null;
        target.mShuffle = null;
        target.mRate = null;
        target.mSeekbar = null;
        target.mPreviewTimer = null;
        target.mTitle = null;
        target.mArtist = null;
        target.mExternalActionsBar = null;
        target.mAlbumArtPager = null;

        // Listeners are removed before the references are dropped, because afterwards nothing here
        // could reach those views to remove them.
        for (View view : new View[] {repeatView, prevView, nextView, playPauseView, shuffleView,
                rateView, timerView, shareView, buyView, trackInfoView}) {
            view.setOnClickListener(null);
        }
        repeatView = null;
        prevView = null;
        nextView = null;
        playPauseView = null;
        shuffleView = null;
        rateView = null;
        timerView = null;
        shareView = null;
        buyView = null;
        trackInfoView = null;
    }

}
