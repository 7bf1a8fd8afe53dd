/*
 * Translates between UriRouter section URIs and navigation menu ids, and picks a search hint and a
 * menu background for each id. getNavigationId maps a URI to an id by prefix and getNavigationItem
 * maps an id back to its URI. The other two methods take that id to choose resources. Unknown
 * input falls through to 0, null, the tracks hint or the plain background.
 */
package app.playback3;

import android.content.res.Resources;

import com.zenvitra.android.R;

import api.ApiSession;
import app.playback2.UriRouter;

public class NavigationMapper {

    /**
     * Matches by string prefix, so a URI with a deeper path under a section URI still resolves to
     * that section. Checks run in order and the first hit wins, which decides the result whenever
     * one section URI begins with another; with no match the result is 0.
     */
    public static int getNavigationId(ApiSession uri) {
        if (uri.toString().startsWith(UriRouter.whatsNewUri.toString())) {
            return R.id.navigation_whats_new;
        } else if (uri.toString().startsWith(UriRouter.latestPlaylistUri.toString())) {
            return R.id.navigation_latest;
        } else if (uri.toString().startsWith(UriRouter.popularPlaylistUri.toString())) {
            return R.id.navigation_popular;
        } else if (uri.toString().startsWith(UriRouter.genresUri.toString())) {
            return R.id.navigation_genres;
        } else if (uri.toString().startsWith(UriRouter.blogsUri.toString())) {
            return R.id.navigation_blogs;
        } else if (uri.toString().startsWith(UriRouter.favoritesPlaylistUri.toString())) {
            return R.id.navigation_favorites;
        } else if (uri.toString().startsWith(UriRouter.feedPlaylistUri.toString())) {
            return R.id.navigation_feed;
        } else if (uri.toString().startsWith(UriRouter.friendsUri.toString())) {
            return R.id.navigation_friends;
        } else if (uri.toString().startsWith(UriRouter.historyPlaylistUri.toString())) {
            return R.id.navigation_history;
        } else if (uri.toString().startsWith(UriRouter.settingsUri.toString())) {
            return R.id.navigation_settings;
        }
        return 0;
    }

    /**
     * Inverse of getNavigationId for the ten known ids. Any other id yields null, including the 0
     * returned for an unknown URI, so callers must check before using the result.
     */
    public static ApiSession getNavigationItem(int menuItem) {
        switch (menuItem) {
            case R.id.navigation_whats_new:
                return UriRouter.whatsNewUri;
            case R.id.navigation_latest:
                return UriRouter.latestPlaylistUri;
            case R.id.navigation_popular:
                return UriRouter.popularPlaylistUri;
            case R.id.navigation_genres:
                return UriRouter.genresUri;
            case R.id.navigation_blogs:
                return UriRouter.blogsUri;
            case R.id.navigation_favorites:
                return UriRouter.favoritesPlaylistUri;
            case R.id.navigation_feed:
                return UriRouter.feedPlaylistUri;
            case R.id.navigation_friends:
                return UriRouter.friendsUri;
            case R.id.navigation_history:
                return UriRouter.historyPlaylistUri;
            case R.id.navigation_settings:
                return UriRouter.settingsUri;
        }

        return null;
    }

    /**
     * Only blogs and friends get their own hints; every other id, including 0, falls back to the
     * tracks hint.
     */
    public static String getSearchHint(int navigationId, Resources resources) {
        switch (navigationId) {
            case R.id.navigation_blogs:
                return resources.getString(R.string.search_hint_blogs);
            case R.id.navigation_friends:
                return resources.getString(R.string.search_hint_users);
        }
        return resources.getString(R.string.search_hint_tracks);
    }

    /**
     * The five listed sections share the pink background; the rest, and unknown ids, use the
     * default one.
     */
    public static int getMenuItemBackground(int navigationId) {
        switch (navigationId) {
            case R.id.navigation_favorites:
            case R.id.navigation_history:
            case R.id.navigation_friends:
            case R.id.navigation_settings:
            case R.id.navigation_feed: {
                return R.drawable.menu_item_background_pink;
            }
        }
        return R.drawable.menu_item_background;
    }
}
