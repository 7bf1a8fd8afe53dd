/*
 * Shows a user's library list with a header holding the username, favorite count, profile picture
 * and a follow button. refresh looks up the UserProfile in PlayQueue by the username parsed from
 * the media id. When the fragment is attached and a profile is found, refresh fills the header. A
 * follow click flips the friend flag on the profile and the button right away, and restores the
 * old value only if the API reports an error while the fragment is attached. onDestroy cancels
 * pending follow requests.
 */
package com.zenvitra.android.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.parser.BooleanParser;
import app.ui.LibraryFragment;
import butterknife.BindView;
import butterknife.OnClick;
import app.playback2.ImageLoader;
import app.playback2.PlayQueue;
import app.playback2.UriRouter;
import data.model.UserProfile;
import app.util.NetworkUtils;

import com.zenvitra.android.R;

public class UserFragment extends LibraryFragment {
    // view binding
    @BindView(R.id.title)
    TextView mUserTitle;
    @BindView(R.id.favorite_count)
    TextView mUserFavoriteCount;
    @BindView(R.id.profile_picture)
    ImageView mUserProfilePicture;

    @BindView(R.id.toggle_follow)
    Button mToggleFollowButton;

    /**
     * Null until refresh finds a profile. Until then, the follow click and updateFollowButton do
     * nothing.
     */
    private UserProfile userProfile;

    private void updateFollowButton() {
        if (userProfile != null)
            mToggleFollowButton.setText(userProfile.isFriend() ? R.string.unfollow : R.string.follow);
    }

    @Override
    protected View inflateListView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user_list, container, false);
    }

    /**
     * Returns the username part of the media id URI, which is used as the PlayQueue lookup key.
     */
    protected String getUserId() {
        return UriRouter.getUsername(UriRouter.parseUri(getMediaId()));
    }

    //
    // DATA
    //

    // overridden to add extra data to the user view 
    @Override
    public void refresh() {
        super.refresh();

        // look up the user profile
        if (getMediaId() != null)
            userProfile = PlayQueue.getInstance().findItemById(getUserId());

        if (!isAdded())
            return;

        if (userProfile != null) {
            long favoritesCount = userProfile.getFavoritesCount();
            mUserTitle.setText(userProfile.getUsername());
            // Exactly 1 picks the singular string and any other count, such as 0 or 5, the plural
            // one. The count is also passed as the format argument.
            mUserFavoriteCount.setText(getString(favoritesCount == 1 ? R.string.track_loved : R.string.tracks_loved, favoritesCount));
            ImageLoader.getInstance().loadImageRaw(userProfile.getUserPic(), mUserProfilePicture);

            updateFollowButton();
        }
    }

    @Override
    public void onDestroy() {
        apiClient.cancelRequests("request_toggle_user_follow_tag");
        super.onDestroy();
    }

    //
    // UI EVENT CALLBACKS
    //

    @OnClick(R.id.toggle_follow)
    void onClickToggleFollow() {
        if (!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
        } else if (userProfile != null) {
            // Captured before the optimistic flip so the error handler can restore it. Example: a
            // non-friend becomes a friend at once, and an error reverts them to a non-friend.
            final boolean wasFriend = userProfile.isFriend();
            apiClient
                    .toggleUserFollow(userProfile.getUid())
                    .enqueue(new BooleanParser() {
                        @Override
                        public void onError(Boolean value, int responseCode) {
                            // The rollback runs only when isAdded() holds. Otherwise the profile keeps
                            // the optimistic value.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();

                                // restore the previous state on error
                                userProfile.setFriend(wasFriend);
                                updateFollowButton();
                            }
                        }
                    });

            // optimistically set the new follow state...
            userProfile.setFriend(!wasFriend);
            // Only onError is overridden, so on success the flipped value stays.
            updateFollowButton();
        }
    }
}
