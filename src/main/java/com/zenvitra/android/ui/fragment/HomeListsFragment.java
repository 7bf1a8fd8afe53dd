/*
 * Overrides theme coloring: when no session is given and the third page (index 2) is selected,
 * colors come from a people-search session with an empty query.
 */
package com.zenvitra.android.ui.fragment;

import app.playback2.UriRouter;

import api.ApiSession;

public class HomeListsFragment extends MediaListsFragment {
    @Override
    protected void applyThemeColor(ApiSession apiSession) {
        if (apiSession == null && mListContainer.getCurrentItem() == 2) {
            apiSession = UriRouter.peopleSearchUri("");
        }

        super.applyThemeColor(apiSession);
    }
}
