/*
 * Shows an artist's tracks in the inherited grid, with a header holding the artist name and a
 * follow/unfollow button. artistName is parsed from the media id before the parent's
 * onActivityCreated runs, so it is ready whenever setItems fills the header. A follow click first
 * checks login, then connectivity, then that an item exists. It then flips the follow state in
 * libraryStore and on the button before the API answers, and restores the old value only if the
 * request reports an error while the fragment is attached. onDestroy cancels pending follow
 * requests.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.parser.BooleanParser;
import app.playback2.UriRouter;
import butterknife.BindView;
import butterknife.OnClick;
import app.util.NetworkUtils;

import com.zenvitra.android.R;

import java.util.List;

public class SearchTrackListFragment extends MediaGridFragment {
    @BindView(R.id.artist_header)
    RelativeLayout mArtistHeader;

    @BindView(R.id.title)
    TextView mArtistTitle;
    @BindView(R.id.toggle_follow)
    Button mToggleFollowButton;

    /**
     * The search term from the media id URI. It serves both as the header title and as the
     * argument to toggleArtistFollow.
     */
    private String artistName;

    private void setFollowButtonState(boolean isFollowed) {
        mToggleFollowButton.setText(isFollowed ? R.string.unfollow : R.string.follow);
    }

    @Override
    protected View inflateListView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_artist_list, container, false);
    }

    @Override
    public void setItems(List<MediaBrowserCompat.MediaItem> items) {
        super.setItems(items);

        // The follow state is read from the first item's media id. An empty list hides the whole
        // header.
        if (items.size() > 0) {
            setFollowButtonState(libraryStore.isArtistFollowed(items.get(0).getMediaId()));

            mArtistTitle.setText(artistName);
            mArtistHeader.setVisibility(View.VISIBLE);
        } else
            mArtistHeader.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before super.onActivityCreated, so the name is already set if that call leads
        // to setItems.
        artistName = UriRouter.getTerm(UriRouter.parseUri(getMediaId()));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels the requests under this tag before the parent tears the fragment down.
        apiClient.cancelRequests("request_toggle_artist_follow_tag");
        super.onDestroy();
    }

    //
    // UI EVENT CALLBACKS
    //

    @OnClick(R.id.toggle_follow)
    void onClickToggleFollow() {
        // Data index 0 is passed through mediaLoader.toDataPosition, and the result is used as the
        // adapter position to read.
        MediaBrowserCompat.MediaItem selected = adapter.getItem(mediaLoader.toDataPosition(0));
        if (!sessionManager.isLoggedIn()) {
            host.showLoginPrompt();
        } else if (!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
        } else if (selected != null) {
            // Captured before the optimistic write so the error handler can restore it. Example:
            // false is written as true right away, and an error puts false back.
            final boolean wasFollowed = libraryStore.isArtistFollowed(selected.getMediaId());
            apiClient
                    .toggleArtistFollow(artistName)
                    .enqueue(new BooleanParser() {
                        @Override
                        public void onError(Boolean value, int responseCode) {
                            // The rollback runs only when isAdded() holds. Otherwise the store keeps
                            // the optimistic value.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();

                                // restore the previous state on error
                                libraryStore.setArtistFollowed(selected.getMediaId(), wasFollowed);
                                setFollowButtonState(wasFollowed);
                            }
                        }
                    });

            // optimistically set the new follow state...
            libraryStore.setArtistFollowed(selected.getMediaId(), !wasFollowed);
            // Only onError is overridden, so on success the optimistic state simply stays.
            setFollowButtonState(!wasFollowed);
        }
    }
}
