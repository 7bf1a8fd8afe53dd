/*
 * Maps the app's internal page addresses (ApiSession values with an "http" scheme, a type, and
 * query parameters such as key, mode, sort, section, term, title, tracks and username) to what
 * each page needs: the fragment that shows it, the server request that fills it, its title and
 * mode label, its colours, and the tab variants that sit beside it. The public constants are
 * templates, and each builder method derives a new address by calling toBuilder on one of them.
 * Almost every classifier first calls isHttpUri, so null or non-http addresses are rejected before
 * any parameter is read. The mode and sort arrays are read by position: a mode's index picks the
 * label in getModeLabel and the server parameter in buildApiUri, so the arrays and those switches
 * must change together.
 */
package app.playback2;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.ui.BrowseListFragment;
import app.ui.FreshItemsFragment;
import app.ui.HomeListFragment;
import app.ui.LibraryFragment;
import app.ui.MusicSourceCallbacks;
import app.ui.PlaybackListFragment;
import app.ui.PlaylistsFragment;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.fragment.AlbumFragment;
import com.zenvitra.android.ui.fragment.BlogFragment;
import com.zenvitra.android.ui.fragment.BlogListFragment;
import com.zenvitra.android.ui.fragment.FavoriteTabsFragment;
import com.zenvitra.android.ui.fragment.HomeListsFragment;
import com.zenvitra.android.ui.fragment.MediaBrowserFragment;
import com.zenvitra.android.ui.fragment.MediaGridFragment;
import com.zenvitra.android.ui.fragment.MediaItemsFragment;
import com.zenvitra.android.ui.fragment.MediaListFragment;
import com.zenvitra.android.ui.fragment.MediaListsFragment;
import com.zenvitra.android.ui.fragment.SearchTrackListFragment;
import com.zenvitra.android.ui.fragment.SetFragment;
import com.zenvitra.android.ui.fragment.SetListsFragment;
import com.zenvitra.android.ui.fragment.TrackUsersFragment;
import com.zenvitra.android.ui.fragment.UserFragment;
import com.zenvitra.android.ui.fragment.UserSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import api.ApiSession;

/**
 * Every member is static, so each result depends only on the address passed in and the constant
 * templates and arrays declared here.
 */
public class UriRouter {

    /**
     * Matches any string that starts with the custom scheme prefix and has at least one more
     * character after it; ".+" rejects the bare prefix.
     */
    public static final Pattern zenvitraPattern = Pattern.compile("^zenvitra://.+");
    /**
     * Entry order matters in every one of these arrays. withModes and withSorts build tabs in this
     * order, and getModeLabel and buildApiUri switch on indexOf into them. A missing or unknown
     * mode gives index -1, which lands in each switch's default branch, the same result as index
     * 0.
     */
    public static final String[] latestModes = new String[] {"all", "fresh", "noremix", "remix"};
    public static final String[] popularModes = new String[] {"3day", "noremix", "remix", "lastweek"};
    /**
     * buildApiUri uses the position here directly as a playlist number: mode "2" has index 2 and
     * becomes the path me/playlists/2, while "all" at index 0 selects me/favorites.
     */
    public static final String[] favoritesModes = new String[] {"all", "1", "2", "3"};
    public static final String[] feedModes = new String[] {"all", "friends", "blogs", "artists"};
    public static final String[] blogModes = new String[] {"all", "bycountry"};
    /**
     * These values are stored and read as "mode" parameters (withModes, getMode), not as "sort",
     * even though the name says sort.
     */
    public static final String[] genreSorts = new String[] {"latest", "popular"};
    public static final String[] searchTypes = new String[] {"tracks", "blogs", "people"};
    public static final String[] searchTrackSorts = new String[] {"newest_tracks", "most_favorited_tracks", "most_reblogged_tracks"};
    /**
     * Unlike the other arrays, these values are stored and read as the "sort" parameter
     * (withSorts, getSort), which is why normalizeUri keeps sort only for history playlists.
     */
    public static final String[] historyModes = new String[] {"all", "obsessed"};
    /**
     * rootUri and blogsUri carry no query parameters; getSiblingUris recognises them by equality,
     * so an address with any extra parameter no longer counts as the root or the blog directory.
     */
    public static final ApiSession rootUri = new ApiSession.Builder().setScheme("http").setPath("root").build();
    public static final ApiSession whatsNewUri = new ApiSession.Builder().setScheme("http").setPath("whatsnew").build();
    /**
     * The playlist templates share the path "playlist" and differ only in the "key" parameter,
     * which getPlaylistKey reads back to tell them apart.
     */
    public static final ApiSession latestPlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistLatest").build();
    public static final ApiSession popularPlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistPopular").build();
    public static final ApiSession favoritesPlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistFavorites").build();
    public static final ApiSession feedPlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistFeed").build();
    public static final ApiSession historyPlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistHistory").build();
    public static final ApiSession friendPlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistFriend").build();
    public static final ApiSession artistPlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistArtist").build();
    public static final ApiSession genrePlaylistUri = new ApiSession.Builder().setScheme("http").setPath("playlist").addQueryParam("key", "PlaylistGenre").build();
    public static final ApiSession premiereUri = new ApiSession.Builder().setScheme("http").setPath("premiere").build();
    public static final ApiSession setUri = new ApiSession.Builder().setScheme("http").setPath("set").build();
    public static final ApiSession genresUri = new ApiSession.Builder().setScheme("http").setPath("genres").build();
    public static final ApiSession blogsUri = new ApiSession.Builder().setScheme("http").setPath("blogs").build();
    public static final ApiSession friendsUri = new ApiSession.Builder().setScheme("http").setPath("friends").build();
    public static final ApiSession settingsUri = new ApiSession.Builder().setScheme("http").setPath("settings").build();
    public static final ApiSession searchUri = new ApiSession.Builder().setScheme("http").setPath("search").build();
    public static final ApiSession searchTracksUri = new ApiSession.Builder().setScheme("http").setPath("search_tracks").build();
    public static final ApiSession trackUsersUri = new ApiSession.Builder().setScheme("http").setPath("track_users").build();
    public static final ApiSession savedUri = new ApiSession.Builder().setScheme("http").setPath("saved").build();

    /**
     * Returns one copy of uri per entry, each with a "mode" parameter added, in array order, so
     * the list index equals the mode index used elsewhere. Example: feedPlaylistUri with feedModes
     * gives four addresses ending in mode=all, mode=friends, mode=blogs and mode=artists.
     * getSiblingUris calls it only for addresses that have no mode yet.
     */
    private static List<ApiSession> withModes(ApiSession uri, String[] strings) {
        List<ApiSession> result = new ArrayList<>();
        for (String s : strings) {
            result.add(uri.toBuilder().addQueryParam("mode", s).build());
        }
        return result;
    }

    /**
     * Same as withModes but adds "sort"; only the history playlist uses it.
     */
    private static List<ApiSession> withSorts(ApiSession uri, String[] strings) {
        List<ApiSession> result = new ArrayList<>();
        for (String s : strings) {
            result.add(uri.toBuilder().addQueryParam("sort", s).build());
        }
        return result;
    }

    /**
     * searchTypes[1] is "blogs", so blogSearchUri("x") yields the search template with term=x and
     * mode=blogs, which isBlogSearch then recognises.
     */
    public static ApiSession blogSearchUri(String term) {
        return buildSearchUri(term, searchTypes[1]);
    }

    /**
     * A null mode leaves the parameter off. getSiblingUris then treats the result as mode-less and
     * offers all three search types as tabs.
     */
    public static ApiSession buildSearchUri(String term, String mode) {
        ApiSession.Builder builder = searchUri.toBuilder().addQueryParam("term", term);
        if (mode != null) {
            builder.addQueryParam("mode", mode);
        }
        return builder.build();
    }

    /**
     * Copies only the search term into a search_tracks address and drops mode and every other
     * parameter. For a non-http input, getTerm returns "" and the term is empty.
     */
    public static ApiSession searchTracksFor(ApiSession uri) {
        return searchTracksUri.toBuilder().addQueryParam("term", getTerm(uri)).build();
    }

    public static ApiSession searchAllUri(String term) {
        return buildSearchUri(term, searchTypes[0]);
    }

    public static ApiSession peopleSearchUri(String term) {
        return buildSearchUri(term, searchTypes[2]);
    }

    /**
     * The order here is the order of the root's tabs. The list holds the genre and blog directory
     * templates as well as five playlists.
     */
    private static final List<ApiSession> rootChildUris =
            Arrays.asList(latestPlaylistUri, popularPlaylistUri, genresUri, blogsUri, favoritesPlaylistUri, feedPlaylistUri, historyPlaylistUri);

    /**
     * Playlist keys that count as root listings whatever their mode. Friend, artist and genre
     * playlists are left out, so they depend on an exact match in isRootListing.
     */
    private static final List<String> playlistKeys =
            Arrays.asList("PlaylistLatest", "PlaylistPopular", "PlaylistFavorites", "PlaylistFeed", "PlaylistHistory");

    /**
     * Checks run in order: settings-style pages (settings, user feeds, people search, track users)
     * get pink, then premiere pages get blue, and everything else gets green, including null and
     * non-http addresses. lightColorFor uses the same order.
     */
    public static int darkColorFor(ApiSession uri) {
        if (isSettingsPage(uri)) {
            return R.color.dark_pink;
        } else if (isPremiere(uri)) {
            return R.color.dark_blue;
        } else {
            return R.color.dark_green;
        }
    }

    /**
     * These single-parameter getters return "" for null or non-http addresses. For http addresses
     * they return whatever the query holds, which may be null when the parameter is absent, so
     * callers test the result with TextUtils.isEmpty, which covers both cases.
     */
    public static String getSection(ApiSession uri) {
        return isHttpUri(uri) ? uri.getQueryParameter("section") : "";
    }

    /**
     * Stores the set key in the "tracks" parameter; getBlogOrSetId and buildApiUri read it back
     * from there.
     */
    public static ApiSession setTracksUri(String trackKey) {
        return setUri.toBuilder().addQueryParam("tracks", trackKey).build();
    }

    public static String getSort(ApiSession uri) {
        return isHttpUri(uri) ? uri.getQueryParameter("sort") : "";
    }

    public static String getTerm(ApiSession uri) {
        return isHttpUri(uri) ? uri.getQueryParameter("term") : "";
    }

    public static String getTitle(ApiSession uri) {
        return isHttpUri(uri) ? uri.getQueryParameter("title") : "";
    }

    /**
     * Appends the key as a path segment, which createFragment later reads back with
     * getFirstPathSegment and passes on as the track id.
     */
    public static ApiSession trackUsersUri(String key) {
        return trackUsersUri.toBuilder().appendSegment(key).build();
    }

    /**
     * Returns a fixed English heading, or null when the page has none. Set and track_users pages
     * always give null. A blog page gives "Blogs" only for the directory: without a path segment
     * getBlogOrSetId returns null, which counts as empty, while a blog with an id breaks out and
     * returns null. Parameter-based titles read title for artists, username for friends and
     * section for genres, e.g. section=house gives "Genre: house".
     */
    public static String displayTitle(ApiSession uri) {
        switch (uri.getType()) {
            case "premiere":
                String premiereDate = getBlogOrSetId(uri);
                if (!TextUtils.isEmpty(premiereDate)) return String.format("Premiere: %1$s", premiereDate);
                break;
            case "set":
            case "track_users":
                break;
            case "blogs":
                String blogPage = getBlogOrSetId(uri);
                if (TextUtils.isEmpty(blogPage)) return "Blogs";
                break;
            case "genres":
                return "Genres";
            case "search":
                return "Search";
            case "playlist":
                // getPlaylistKey never returns null, so this switch is safe to enter for a
                // "playlist" type. A key with no case falls to the break and the method returns
                // null.
                switch (getPlaylistKey(uri)) {
                    case "PlaylistArtist":
                        String artist = getTitle(uri);
                        if (!TextUtils.isEmpty(artist)) return String.format("Artist: %1$s", artist);
                        break;
                    case "PlaylistFriend":
                        String username = getUsername(uri);
                        if (!TextUtils.isEmpty(username)) return String.format("User: %1$s", username);
                        break;
                    case "PlaylistGenre":
                        String genre = getSection(uri);
                        if (!TextUtils.isEmpty(genre)) return String.format("Genre: %1$s", genre);
                        break;
                    case "PlaylistLatest":
                        return "Latest";
                    case "PlaylistPopular":
                        return "Popular";
                    case "PlaylistFavorites":
                        return "Favorites";
                    case "PlaylistFeed":
                        return "Feed";
                    case "PlaylistHistory":
                        return "History";
                }
                break;
        }
        return null;
    }

    public static String getTracks(ApiSession uri) {
        return isHttpUri(uri) ? uri.getQueryParameter("tracks") : "";
    }

    public static String getUsername(ApiSession uri) {
        return isHttpUri(uri) ? uri.getQueryParameter("username") : "";
    }

    /**
     * The username goes into a query parameter. isUserFeed, getUsername, normalizeUri and
     * buildApiUri all depend on that parameter name.
     */
    public static ApiSession friendPlaylistFor(String username) {
        return friendPlaylistUri.toBuilder().addQueryParam("username", username).build();
    }

    public static boolean isPremiere(ApiSession uri) {
        return isHttpUri(uri) && "premiere".equals(uri.getType());
    }

    public static boolean isArtistPlaylist(ApiSession uri) {
        return isHttpUri(uri) && "PlaylistArtist".equals(getPlaylistKey(uri));
    }

    /**
     * && binds tighter than ||, so the expression is (a key that is one of favorites, feed,
     * history or friend) or (an http "friends" page). getPlaylistKey returns "" for non-http
     * addresses, so the first branch also holds only for http addresses.
     */
    public static boolean isUserFeed(ApiSession uri) {
        String feedType = getPlaylistKey(uri);

        return !TextUtils.isEmpty(feedType) &&
                ("PlaylistFavorites".equals(feedType) || "PlaylistFeed".equals(feedType) ||
                        "PlaylistHistory".equals(feedType) || "PlaylistFriend".equals(feedType)) ||
                isHttpUri(uri) && "friends".equals(uri.getType());
    }

    /**
     * True for a blog page that has a mode or a section, and also for a search page in blog mode.
     */
    public static boolean hasBlogSelection(ApiSession uri) {
        return hasBlogMode(uri) || isBlogSection(uri) || isBlogSearch(uri);
    }

    /**
     * A blog counts as a single blog when its first path segment is non-empty; the directory and
     * section pages have no path segment, so they fail this test.
     */
    public static boolean isBlogWithId(ApiSession uri) {
        return isHttpUri(uri) && "blogs".equals(uri.getType()) && !TextUtils.isEmpty(getFirstPathSegment(uri));
    }

    /**
     * blogModes[1] is "bycountry"; a blog page with mode=all or no mode is not a country listing.
     */
    public static boolean isCountryBlogs(ApiSession uri) {
        return isHttpUri(uri) && "blogs".equals(uri.getType()) && blogModes[1].equals(getMode(uri));
    }

    public static boolean isBlogSection(ApiSession uri) {
        return isHttpUri(uri) && "blogs".equals(uri.getType()) && !TextUtils.isEmpty(UriRouter.getSection(uri));
    }

    public static boolean hasBlogMode(ApiSession uri) {
        return isHttpUri(uri) && "blogs".equals(uri.getType()) && !TextUtils.isEmpty(getMode(uri));
    }

    /**
     * Rebuilds the query from nothing, so unknown parameters are dropped and the rest are added in
     * a fixed order. Each test reads the original uri, not the builder. Example:
     * playlist?key=PlaylistGenre&section=house&title=x&mode=popular becomes
     * key=PlaylistGenre&section=house&mode=popular, and title is dropped because genre playlists
     * do not keep it.
     */
    public static ApiSession normalizeUri(ApiSession uri) {
        ApiSession.Builder builder = uri.toBuilder().setQuery(null);

        String playlistKey = UriRouter.getPlaylistKey(uri);

        // Rebuild the query from scratch, keeping only the parameters this page type uses.
        if (!TextUtils.isEmpty(playlistKey)) builder.addQueryParam("key", playlistKey);
        // Set pages of type "special" are given the path "set", so both kinds normalise to the
        // same page type.
        if (UriRouter.isSetPage(uri)) builder.setPath("set");

        String section = uri.getQueryParameter("section");
        String tracks = uri.getQueryParameter("tracks");
        String username = uri.getQueryParameter("username");
        String term = uri.getQueryParameter("term");

        // At most one of section, tracks, username and term survives, and the first match in this
        // order wins. Each one is kept only for the page type that reads it.
        if (!TextUtils.isEmpty(section) && (UriRouter.isGenrePlaylist(uri) || UriRouter.isBlogSection(uri))) {
            builder.addQueryParam("section", section);
        } else if (!TextUtils.isEmpty(tracks) && UriRouter.isSetPage(uri)) {
            builder.addQueryParam("tracks", tracks);
        } else if (!TextUtils.isEmpty(username) && UriRouter.isFriendPlaylist(uri)) {
            builder.addQueryParam("username", username);
        } else if (!TextUtils.isEmpty(term) && UriRouter.isSearchPage(uri)) {
            builder.addQueryParam("term", term);
        }

        // Only blog sections and artist playlists keep their title.
        String title = uri.getQueryParameter("title");

        if (!TextUtils.isEmpty(title) && (UriRouter.isBlogSection(uri) || UriRouter.isArtistPlaylist(uri))) {
            builder.addQueryParam("title", title);
        }

        String sort = uri.getQueryParameter("sort");
        String mode = uri.getQueryParameter("mode");

        // History playlists keep sort and lose any mode. Every other page keeps its mode and loses
        // sort, and a history page with no sort keeps its mode instead.
        if (!TextUtils.isEmpty(sort) && UriRouter.isHistoryPlaylist(uri)) {
            builder.addQueryParam("sort", sort);
        } else if (!TextUtils.isEmpty(mode)) {
            builder.addQueryParam("mode", mode);
        }

        return builder.build();
    }

    public static boolean isFavoritesPlaylist(ApiSession uri) {
        return isHttpUri(uri) && "PlaylistFavorites".equals(getPlaylistKey(uri));
    }

    /**
     * A null string gives null without calling parse; any other string is handed to
     * ApiSession.parse as is.
     */
    public static ApiSession parseUri(String uri) {
        return uri == null ? null : ApiSession.parse(uri);
    }

    public static boolean isGenrePlaylist(ApiSession uri) {
        return isHttpUri(uri) && "PlaylistGenre".equals(getPlaylistKey(uri));
    }

    /**
     * Only the scheme is replaced with "http", whatever it was, so an incoming Android Uri such as
     * a deep link keeps its host, path and query and then passes isHttpUri. A null input gives
     * null.
     */
    public static ApiSession fromAndroidUri(Uri uri) {
        Uri converted = uri == null ? null : uri.buildUpon().scheme("http").build();

        return converted == null ? null : ApiSession.parse(converted.toString());
    }

    public static boolean isGenresPage(ApiSession uri) {
        return isHttpUri(uri) && "genres".equals(uri.getType());
    }

    /**
     * The premiere identifier becomes a path segment; getBlogOrSetId reads the first path segment
     * back for premiere pages.
     */
    public static ApiSession buildPremiereUri(String premiereDate) {
        return premiereUri.toBuilder().appendPath(premiereDate).build();
    }

    public static boolean isHistoryPlaylist(ApiSession uri) {
        return isHttpUri(uri) && "PlaylistHistory".equals(getPlaylistKey(uri));
    }

    /**
     * The artist name is stored as "title". getPageTitle and displayTitle show it, and buildApiUri
     * uses it as the artists path segment; normalizeUri keeps title for artist playlists for that
     * reason.
     */
    public static ApiSession buildArtistUri(String artist) {
        return artistPlaylistUri.toBuilder().addQueryParam("title", artist).build();
    }

    public static boolean isTrackPage(ApiSession uri) {
        return isHttpUri(uri) && "track".equals(uri.getType());
    }

    /**
     * The blog id is appended to the path, which makes isBlogWithId true and routes the page to
     * BlogFragment and to the blogs/<id>/tracks request.
     */
    public static ApiSession buildBlogUri(String blogId) {
        return blogsUri.toBuilder().appendPath(blogId).build();
    }

    /**
     * An address is a root listing when it equals one of the root's seven child templates, or when
     * its playlist key is one of the five in playlistKeys. So Latest with any mode qualifies, but
     * the genre directory qualifies only with no extra parameters.
     */
    public static boolean isRootListing(ApiSession uri) {
        List<ApiSession> siblingUris = getSiblingUris(rootUri);
        String playlistKey = getPlaylistKey(uri);

        return isHttpUri(uri) && (siblingUris != null && siblingUris.contains(uri) || !TextUtils.isEmpty(playlistKey) && playlistKeys.contains(playlistKey));
    }

    /**
     * The country is stored as section and the borough as title. The section makes isBlogSection
     * true, and normalizeUri then keeps both values.
     */
    public static ApiSession buildBlogSectionUri(String country, String borough) {
        return blogsUri.toBuilder().addQueryParam("section", country).addQueryParam("title", borough).build();
    }

    public static boolean isSavedPage(ApiSession uri) {
        return isHttpUri(uri) && "saved".equals(uri.getType());
    }

    /**
     * Returns the tab variants for a page, or null when the page has no tabs. Checks run in order:
     * the root gives its fixed children; the bare blog directory gives its two modes; an all-types
     * search turns into search_tracks tabs; any other address gets tabs only when it has neither
     * mode nor sort. Example: playlist?key=PlaylistLatest gives four mode variants, but the same
     * address with mode=fresh gives null. createListFragment relies on the null.
     */
    public static List<ApiSession> getSiblingUris(ApiSession uri) {
        if (!isHttpUri(uri)) {
            return null;
        } else if (rootUri.equals(uri)) {
            return rootChildUris;
        } else if (blogsUri.equals(uri)) {
            return UriRouter.withModes(uri, UriRouter.blogModes);
        } else if (isAllSearch(uri)) {
            // The tabs here are search_tracks addresses carrying only the term, with the track
            // sort names used as "mode" values. Example: search with term=x and mode=tracks gives
            // three search_tracks?term=x addresses.
            return UriRouter.withModes(UriRouter.searchTracksFor(uri), UriRouter.searchTrackSorts);
        } else if (TextUtils.isEmpty(getMode(uri)) && TextUtils.isEmpty(getSort(uri))) {
            switch (uri.getType()) {
                case "search":
                    return withModes(uri, searchTypes);
                case "playlist":
                    // Artist and friend playlists match no case and fall through to the final
                    // null, so they never get tabs.
                    switch (UriRouter.getPlaylistKey(uri)) {
                        case "PlaylistLatest":
                            return UriRouter.withModes(uri, UriRouter.latestModes);
                        case "PlaylistPopular":
                            return UriRouter.withModes(uri, UriRouter.popularModes);
                        case "PlaylistFavorites":
                            return UriRouter.withModes(uri, UriRouter.favoritesModes);
                        case "PlaylistFeed":
                            return UriRouter.withModes(uri, UriRouter.feedModes);
                        case "PlaylistGenre":
                            return UriRouter.withModes(uri, UriRouter.genreSorts);
                        case "PlaylistHistory":
                            return UriRouter.withSorts(uri, UriRouter.historyModes);
                    }
                    break;
            }
        }

        return null;
    }

    public static boolean isSearchPage(ApiSession uri) {
        return isHttpUri(uri) && "search".equals(uri.getType());
    }

    /**
     * Same list as getSiblingUris in the same order, turned into strings; null passes through as
     * null, not as an empty list.
     */
    public static List<String> getSiblingUriStrings(ApiSession uri) {
        List<ApiSession> siblingUris = getSiblingUris(uri);

        if (siblingUris != null) {
            List<String> result = new ArrayList<>();
            for (ApiSession siblingUri : siblingUris) {
               result.add(siblingUri.toString());
            }

            return result;
        }

        return null;
    }

    public static boolean isBlogSearch(ApiSession uri) {
        return isSearchPage(uri) && searchTypes[1].equals(getMode(uri));
    }

    /**
     * indexOf gives -1 for a missing or unknown mode, and Math.max raises it to 0. Any
     * non-favorites address also gives 0. Example: mode "3" gives 3.
     */
    public static int getFavoritesModeIndex(ApiSession uri) {
        if ("PlaylistFavorites".equals(getPlaylistKey(uri))) {
            return Math.max(Arrays.asList(favoritesModes).indexOf(getMode(uri)), 0);
        }

        return 0;
    }

    /**
     * searchTypes[0] is "tracks"; this is the search mode that getSiblingUris turns into
     * search_tracks tabs and createContentFragment shows with PlaylistsFragment.
     */
    public static boolean isAllSearch(ApiSession uri) {
        return isSearchPage(uri) && searchTypes[0].equals(getMode(uri));
    }

    /**
     * The mode is set to "all" explicitly, so getSiblingUris returns null for this address until
     * the mode is stripped, as createListFragment does.
     */
    public static ApiSession buildFavoritesUri() {
        return favoritesPlaylistUri.toBuilder().addQueryParam("mode", favoritesModes[0]).build();
    }

    public static boolean isPeopleSearch(ApiSession uri) {
        return isSearchPage(uri) && searchTypes[2].equals(getMode(uri));
    }

    /**
     * Same clamping as getFavoritesModeIndex: a missing or unknown feed mode, or a non-feed
     * address, gives 0.
     */
    public static int getFeedModeIndex(ApiSession uri) {
        if ("PlaylistFeed".equals(getPlaylistKey(uri))) {
            return Math.max(Arrays.asList(feedModes).indexOf(getMode(uri)), 0);
        }

        return 0;
    }

    /**
     * Both "set" and "special" types count as set pages; normalizeUri gives both the path "set".
     */
    public static boolean isSetPage(ApiSession uri) {
        return isHttpUri(uri) && ("set".equals(uri.getType()) || "special".equals(uri.getType()));
    }

    public static ApiSession buildGenreUri(String genreName) {
        return genrePlaylistUri.toBuilder().addQueryParam("section", genreName).build();
    }

    public static boolean isTrackUsersPage(ApiSession uri) {
        return isHttpUri(uri) && "track_users".equals(uri.getType());
    }

    /**
     * Blogs and premieres take their id from the first path segment, and set pages take it from
     * the "tracks" parameter. Any other address gives null rather than "", so callers test the
     * result with TextUtils.isEmpty.
     */
    public static String getBlogOrSetId(ApiSession uri) {
        if (UriRouter.isBlogWithId(uri) || UriRouter.isPremiere(uri)) {
            return UriRouter.getFirstPathSegment(uri);
        } else if (UriRouter.isSetPage(uri)) {
            return UriRouter.getTracks(uri);
        }

        return null;
    }

    public static boolean isFriendPlaylist(ApiSession uri) {
        return isHttpUri(uri) && "PlaylistFriend".equals(getPlaylistKey(uri));
    }

    /**
     * Gives "" instead of throwing when the address is not http or has no path segments.
     */
    public static String getFirstPathSegment(ApiSession uri) {
        return isHttpUri(uri) && uri.getPathSegmentCount() > 0  ? uri.getPathSegments().get(0) : "";
    }

    /**
     * Operator precedence makes this (http and type "settings") or one of three other checks; each
     * of those checks the scheme itself, so any non-http address gives false.
     */
    public static boolean isSettingsPage(ApiSession uri) {
        return isHttpUri(uri) && "settings".equals(uri.getType()) ||
                isUserFeed(uri) || isPeopleSearch(uri) || isTrackUsersPage(uri);
    }

    /**
     * Removes mode and sort first, so the fragment depends only on the page and not on the
     * selected tab, and the fragment receives the mode-less address. When no case matches, the
     * result depends on tabs: if the stripped address has sibling variants it gets
     * MediaListsFragment, otherwise LibraryFragment. Example: Latest with mode=fresh loses its
     * mode, has four siblings, and gets MediaListsFragment.
     */
    public static MusicSourceCallbacks createListFragment(ApiSession uri) {
        ApiSession normalized = uri.toBuilder().removeQueryParam("mode").removeQueryParam("sort").build();
        MusicSourceCallbacks fragment = null;

        switch (normalized.getType()) {
            case "set":
                fragment = new SetListsFragment();
                break;
            case "playlist":
                switch (UriRouter.getPlaylistKey(normalized)) {
                    case "PlaylistFavorites":
                        fragment = new FavoriteTabsFragment();
                        break;
                    case "PlaylistFriend":
                        fragment = new UserFragment();
                        break;
                }
                break;
            case "premiere":
                fragment = new AlbumFragment();
                break;
            case "blogs":
                // A blog directory with neither an id nor a section leaves fragment null here and
                // is handled by the tabs fallback below.
                if (UriRouter.isBlogWithId(normalized)) {
                    fragment = new BlogFragment();
                } else if (UriRouter.isBlogSection(normalized)) {
                    fragment = new PlaybackListFragment();
                }
                break;
            case "search":
                fragment = new HomeListsFragment();
                break;
            case "genres":
                fragment = new MediaItemsFragment();
                break;
        }

        if (fragment == null) {
            fragment = UriRouter.getSiblingUris(normalized) == null ? new LibraryFragment() : new MediaListsFragment();
        }

        fragment.setMediaId(normalized.toString());

        return fragment;
    }

    /**
     * The gate for nearly every classifier: null gives false, so callers can pass a missing
     * address and get "not this kind of page".
     */
    public static boolean isHttpUri(ApiSession uri) {
        return uri != null && "http".equals(uri.getScheme());
    }

    /**
     * Only track_users pages are built here, with the track id taken from the first path segment.
     * Everything else, including non-http addresses, goes to createListFragment, and the cast
     * means each class that method creates must extend Fragment.
     */
    public static Fragment createFragment(ApiSession mediaId) {
        if (isHttpUri(mediaId)) {
            switch (mediaId.getType()) {
                case "track_users":
                    String trackId = UriRouter.getFirstPathSegment(mediaId);
                    TrackUsersFragment fragment = new TrackUsersFragment();
                    fragment.setTrackId(trackId);
                    return fragment;
            }
        }
        return (Fragment) createListFragment(mediaId);
    }

    /**
     * Gives the label of the selected tab by looking up the mode's index in the array for the page
     * type. A missing or unknown mode gives -1 and the default branch, which matches index 0.
     * Popular's default is "freshest" even though index 0 is "3day". Other types and unknown
     * playlist keys give null.
     */
    public static String getModeLabel(ApiSession uri, Resources resources) {
        int modeIndex = -1;
        String label = null;
        String mode = getMode(uri);

        switch (uri.getType()) {
            case "blogs":
                modeIndex = Arrays.asList(blogModes).indexOf(mode);
                // Only index 1 ("bycountry") gives the countries label; "all", a missing mode and
                // any unknown mode all give alphabetical.
                label = modeIndex == 1 ? resources.getString(R.string.countries) :
                        resources.getString(R.string.alphabetical);
                break;
            case "playlist":
                String sort = getSort(uri);

                switch (getPlaylistKey(uri)) {
                    case "PlaylistLatest":
                        modeIndex = Arrays.asList(latestModes).indexOf(mode);

                        switch (modeIndex) {
                            case 1:
                                label = resources.getString(R.string.freshest);
                                break;
                            case 2:
                                label = resources.getString(R.string.no_remixes);
                                break;
                            case 3:
                                label = resources.getString(R.string.only_remixes);
                                break;
                            default:
                                label = resources.getString(R.string.all);
                                break;
                        }
                        break;
                    case "PlaylistPopular":
                        modeIndex = Arrays.asList(popularModes).indexOf(mode);
                        switch (modeIndex) {
                            case 1:
                                label = resources.getString(R.string.no_remixes);
                                break;
                            case 2:
                                label = resources.getString(R.string.only_remixes);
                                break;
                            case 3:
                                label = resources.getString(R.string.last_week);
                                break;
                            default:
                                label = resources.getString(R.string.freshest);
                                break;
                        }
                        break;
                    case "PlaylistFavorites":
                        // Index 0 ("all") gets the "all" label. The numbered favorites playlists,
                        // indexes 1 to 3, get null here and so have no label from this method.
                        modeIndex = Math.max(Arrays.asList(favoritesModes).indexOf(mode), 0);
                        label = modeIndex > 0 ? null : resources.getString(R.string.all);
                        break;
                    case "PlaylistFeed":
                        modeIndex = Arrays.asList(feedModes).indexOf(mode);

                        switch (modeIndex) {
                            case 1:
                                label = resources.getString(R.string.friends);
                                break;
                            case 2:
                                label = resources.getString(R.string.blogs);
                                break;
                            case 3:
                                label = resources.getString(R.string.artists);
                                break;
                            default:
                                label = resources.getString(R.string.all);
                                break;
                        }
                        break;
                    case "PlaylistHistory":
                        // History reads sort instead of mode, matching withSorts and normalizeUri,
                        // so a history address that carries a mode still shows the plain history
                        // label.
                        modeIndex = Arrays.asList(historyModes).indexOf(sort);
                        label = modeIndex == 1 ? resources.getString(R.string.obsessions) :
                                resources.getString(R.string.history);
                        break;
                    case "PlaylistGenre":
                        modeIndex = Arrays.asList(genreSorts).indexOf(mode);
                        // Index 1 ("popular") gives the hyped label; "latest", missing and unknown
                        // modes give the plain genre label.
                        label = modeIndex == 1 ? resources.getString(R.string.genres_hyped) :
                                resources.getString(R.string.genres_all);
                        break;
                    default:
                        break;
                }
                break;
            case "search":
                modeIndex = Arrays.asList(searchTypes).indexOf(mode);

                switch (modeIndex) {
                    case 1:
                        label = resources.getString(R.string.blog_directory);
                        break;
                    case 2:
                        label = resources.getString(R.string.people);
                        break;
                    default:
                        label = resources.getString(R.string.tracks);
                        break;
                }
                break;
            case "search_tracks":
                modeIndex = Arrays.asList(searchTrackSorts).indexOf(mode);

                switch (modeIndex) {
                    case 1:
                        label = resources.getString(R.string.most_favorited);
                        break;
                    case 2:
                        label = resources.getString(R.string.most_reblogged);
                        break;
                    default:
                        label = resources.getString(R.string.newest);
                        break;
                }
                break;

        }

        return label;
    }

    /**
     * Fixed pages get a resource string. Pages defined by a parameter show that parameter: a blog
     * section shows its title, a set its title, an artist its title, a genre its section and a
     * friend playlist its username. A single blog shows the generic blog string, not its id. Null
     * means no title fits, e.g. a set without a title or an artist playlist with an empty title.
     */
    public static String getPageTitle(ApiSession uri, Resources resources) {
        String blogId;
        String title;

        switch (uri.getType()) {
            case "blogs":
                blogId = getBlogOrSetId(uri);
                title = getTitle(uri);

                if (!TextUtils.isEmpty(blogId)) {
                    return resources.getString(R.string.blog);
                } else if (!TextUtils.isEmpty(title)) {
                    return title;
                } else {
                    return resources.getString(R.string.blog_directory);
                }
            case "genres":
                return resources.getString(R.string.genres);
            case "premiere":
                return resources.getString(R.string.premiere);
            case "search":
                return resources.getString(R.string.search);
            case "set":
                title = getTitle(uri);

                if (!TextUtils.isEmpty(title)) {
                    return title;
                }
                break;
            case "playlist":
                String section;
                switch (UriRouter.getPlaylistKey(uri)) {
                    case "PlaylistLatest":
                        return resources.getString(R.string.latest);
                    case "PlaylistPopular":
                        return resources.getString(R.string.popular);
                    case "PlaylistFavorites":
                        return resources.getString(R.string.favorites);
                    case "PlaylistFeed":
                        return resources.getString(R.string.feed);
                    case "PlaylistHistory":
                        return resources.getString(R.string.history);
                    case "PlaylistArtist":
                        section = getTitle(uri);
                        if (!TextUtils.isEmpty(section)) {
                            return section;
                        }
                        break;
                    case "PlaylistGenre":
                        section = getSection(uri);
                        if (!TextUtils.isEmpty(section)) {
                            return section;
                        }
                        break;
                    case "PlaylistFriend":
                        section = getUsername(uri);
                        if (!TextUtils.isEmpty(section)) {
                            return section;
                        }
                        break;
                }
                break;
        }

        return null;
    }

    /**
     * Turns a page address into the server request that fills it, by adding path segments and
     * parameters to ApiClient.apiBaseUrl(). The mode index picks the server parameter, and unknown
     * modes fall to the default. Example: playlist?key=PlaylistFeed&mode=blogs gives index 2 and
     * base/me/feed?mode=blogs. It returns null when a required value is empty (artist title,
     * username, genre section, set key) and for types or keys with no case.
     */
    public static ApiSession buildApiUri(ApiSession uri) {
        ApiSession.Builder builder = ApiClient.apiBaseUrl().toBuilder();
        String blogId, genre, mode, sort;
        int modeIndex;

        mode = getMode(uri);

        switch (uri.getType()) {
            case "blogs":
                blogId = getBlogOrSetId(uri);
                genre = getSection(uri);

                // hydrate=1 is added before the branch, so all three blog requests carry it: a
                // single blog's tracks, a country section, and the directory.
                builder.appendSegment("blogs").addQueryParam("hydrate", "1");

                if (!TextUtils.isEmpty(blogId)) {
                    return builder.appendSegment(blogId).appendSegment("tracks").build();
                } else if (!TextUtils.isEmpty(genre)) {
                    return builder.appendSegment("country").appendSegment(genre).build();
                } else {
                    modeIndex = Arrays.asList(blogModes).indexOf(mode);

                    if (modeIndex == 1) {
                        // Index 1 is "bycountry"; any other mode, or none, requests the plain blog
                        // list.
                        return builder.appendSegment("country/all").build();
                    } else {
                        return builder.build();
                    }
                }
            case "genres":
                return builder.appendSegment("tags").build();
            case "playlist":
                String username, genreMode;
                sort = getSort(uri);
                String playlistKey = getPlaylistKey(uri);

                switch (playlistKey) {
                    case "PlaylistArtist":
                        String artistName = getTitle(uri);
                        builder.appendSegment("artists");

                        if (!TextUtils.isEmpty(artistName)) {
                            return builder.appendSegment(artistName).appendSegment("tracks").build();
                        }

                        return null;
                    case "PlaylistFriend":
                        username = getUsername(uri);
                        builder.appendSegment("users");

                        if (!TextUtils.isEmpty(username)) {
                            return builder.appendSegment(username).appendSegment("favorites").build();
                        }

                        return null;
                    case "PlaylistGenre":
                        genreMode = getSection(uri);
                        builder.appendSegment("tags");

                        if (!TextUtils.isEmpty(genreMode)) {
                            builder.appendSegment(genreMode).appendSegment("tracks");

                            // The genre's mode is compared with genreSorts: index 1 ("popular")
                            // adds the fixed fav_from and fav_to parameters, and any other mode
                            // requests the unfiltered tag tracks.
                            modeIndex = Arrays.asList(genreSorts).indexOf(mode);

                            if (modeIndex == 1) {
                                return builder.addQueryParam("fav_from", "500").addQueryParam("fav_to", "100000").build();
                            } else {
                                return builder.build();
                            }
                        }

                        return null;
                    case "PlaylistHistory":
                        builder.appendSegment("me/history");
                        // History is read from sort, not mode: only "obsessed" at index 1 adds
                        // sort=obsessed, and anything else requests the full history.
                        modeIndex = Arrays.asList(historyModes).indexOf(sort);

                        if (modeIndex == 1) {
                            builder.addQueryParam("sort", "obsessed");
                        }

                        return builder.build();
                    case "PlaylistFavorites":
                        // After clamping, index 0 asks for me/favorites and indexes 1 to 3 ask for
                        // the numbered playlist, e.g. mode "1" gives me/playlists/1.
                        modeIndex = Math.max(Arrays.asList(favoritesModes).indexOf(mode), 0);

                        if (modeIndex > 0) {
                            builder.appendSegment("me/playlists").appendSegment(String.valueOf(modeIndex));
                        } else {
                            builder.appendSegment("me/favorites");
                        }
                        return builder.build();
                    case "PlaylistFeed":
                        builder.appendSegment("me/feed");
                        modeIndex = Arrays.asList(feedModes).indexOf(mode);

                        switch (modeIndex) {
                            case 1:
                                return builder.addQueryParam("mode", "friends").build();
                            case 2:
                                return builder.addQueryParam("mode", "blogs").build();
                            case 3:
                                return builder.addQueryParam("mode", "artists").build();
                            default:
                                return builder.addQueryParam("mode", "all").build();
                        }
                    case "PlaylistLatest":
                        builder.appendSegment("tracks");
                        modeIndex = Arrays.asList(latestModes).indexOf(mode);

                        switch (modeIndex) {
                            case 1:
                                return builder.addQueryParam("mode", "fresh").build();
                            case 2:
                                return builder.addQueryParam("mode", "noremix").build();
                            case 3:
                                return builder.addQueryParam("mode", "remix").build();

                            default:
                                return builder.addQueryParam("mode", "all").build();
                        }
                    case "PlaylistPopular":
                        builder.appendSegment("popular");
                        modeIndex = Arrays.asList(popularModes).indexOf(mode);

                        switch (modeIndex) {
                            case 1:
                                return builder.addQueryParam("mode", "noremix").build();
                            case 2:
                                return builder.addQueryParam("mode", "remix").build();
                            case 3:
                                return builder.addQueryParam("mode", "lastweek").build();
                            default:
                                // The default sends "now", not "3day", so a missing mode and the
                                // first popular tab both ask the server for mode=now.
                                return builder.addQueryParam("mode", "now").build();
                        }
                }
                break;
            case "search":
                String searchTerm = getTerm(uri);
                // Only blog mode (index 1) uses search_blogs. Tracks, people and missing modes all
                // fall to the track search sorted by latest.
                modeIndex = Arrays.asList(searchTypes).indexOf(mode);

                if (modeIndex == 1) {
                    return builder.appendSegment("search_blogs").addQueryParam("q", searchTerm).build();
                } else {
                    return builder.appendSegment("tracks").addQueryParam("q", searchTerm).addQueryParam("sort", "latest").build();
                }
            case "search_tracks":
                builder.appendSegment("tracks").addQueryParam("q", getTerm(uri));
                modeIndex = Arrays.asList(searchTrackSorts).indexOf(mode);

                // The tab's mode value is translated into the server's sort name: index 1 gives
                // "loved", index 2 gives "posted", and anything else gives "latest".
                switch (modeIndex) {
                    case 1:
                        return builder.addQueryParam("sort", "loved").build();
                    case 2:
                        return builder.addQueryParam("sort", "posted").build();
                    default:
                        return builder.addQueryParam("sort", "latest").build();
                }
            case "set":
                String setKey = getBlogOrSetId(uri);

                if (!TextUtils.isEmpty(setKey)) {
                    return builder.appendSegment("set").appendSegment(setKey).appendSegment("tracks").build();
                }
                break;
            case "saved":
                // Saved pages request the same history path as the history playlist, without any
                // sort parameter.
                return builder.appendSegment("me/history").build();
        }

        return null;
    }

    /**
     * Builds the request for the header details of a single blog, premiere or set, keyed by
     * getBlogOrSetId. Set details add a final "details" segment. It returns null for every other
     * type and whenever the key is empty.
     */
    public static ApiSession buildDetailsUri(ApiSession uri) {
        ApiSession.Builder builder = ApiClient.apiBaseUrl().toBuilder();
        String detailsKey;

        switch (uri.getType()) {
            case "blogs":
                detailsKey = getBlogOrSetId(uri);
                if (!TextUtils.isEmpty(detailsKey)) {
                    return builder.appendSegment("blogs").appendSegment(detailsKey).build();
                }
                break;
            case "premiere":
                detailsKey = getBlogOrSetId(uri);
                if (!TextUtils.isEmpty(detailsKey)) {
                    return builder.appendSegment("premiere").appendSegment(detailsKey).build();
                }
                break;
            case "set":
                detailsKey = getBlogOrSetId(uri);
                if (!TextUtils.isEmpty(detailsKey)) {
                    return builder.appendSegment("set").appendSegment(detailsKey).appendSegment("details").build();
                }
                break;
        }

        return null;
    }

    public static String getMode(ApiSession uri) {
        return isHttpUri(uri) ? uri.getQueryParameter("mode") : "";
    }

    /**
     * For http addresses, a people search gets UserSearchFragment. Any other search has no break
     * inside the if, so control falls through to default and createContentFragment. Non-http
     * addresses always get a MediaGridFragment holding the address string, and the other creators
     * are never called for them.
     */
    public static Fragment createBrowserFragment(ApiSession mediaId) {
        Fragment fragment;

        if (isHttpUri(mediaId)) {
            switch (mediaId.getType()) {
                case "search":
                    if (searchTypes[2].equals(UriRouter.getMode(mediaId))) {
                        fragment = new UserSearchFragment();
                        break;
                    }
                default:
                    fragment = (Fragment) UriRouter.createContentFragment(mediaId);
                    break;
            }
        } else {
            MediaBrowserFragment gridFragment = new MediaGridFragment();
            gridFragment.setMediaId(mediaId.toString());
            fragment = gridFragment;
        }

        return fragment;
    }

    /**
     * Chooses the fragment by type and mode, and unlike createListFragment passes on the full
     * address with its mode. Anything unmatched gets MediaGridFragment. That includes a people
     * search or a search without a mode, search_tracks sorted other than newest, blogs without a
     * mode, and playlists other than feed, popular and favorites.
     */
    public static MusicSourceCallbacks createContentFragment(ApiSession uri) {
        MusicSourceCallbacks fragment = null;
        String mode = UriRouter.getMode(uri);

        switch (uri.getType()) {
            case "search":
                if (searchTypes[0].equals(mode)) {
                    fragment = new PlaylistsFragment();
                } else if (searchTypes[1].equals(mode)) {
                    fragment = new BlogListFragment();
                }
                break;
            case "search_tracks":
                if (searchTrackSorts[0].equals(mode)) {
                    fragment = new SearchTrackListFragment();
                }
                break;
            case "blogs":
                if (blogModes[0].equals(mode)) {
                    fragment = new BrowseListFragment();
                } else if (blogModes[1].equals(mode)) {
                    fragment = new MediaListFragment();
                }
                break;
            case "set":
                fragment = new SetFragment();
                break;
            case "playlist":
                switch (getPlaylistKey(uri)) {
                    case "PlaylistFeed":
                        fragment = new FreshItemsFragment();
                        break;
                    case "PlaylistPopular":
                        fragment = new HomeListFragment();
                        break;
                    case "PlaylistFavorites":
                        fragment = new MediaGridFragment();
                        break;
                }
                break;
        }

        if (fragment == null) {
            fragment = new MediaGridFragment();
        }

        fragment.setMediaId(uri.toString());
        return fragment;
    }

    /**
     * Gives "" instead of null for non-http or non-playlist addresses and for a missing key. The
     * switch statements on its result therefore always get a non-null string, and "" matches none
     * of their cases.
     */
    public static String getPlaylistKey(ApiSession uri) {
        return isHttpUri(uri) && "playlist".equals(uri.getType()) && uri.getQueryParameter("key") != null ? uri.getQueryParameter("key") : "";
    }

    /**
     * Same order as darkColorFor, so a page's light and dark colours always come from the same
     * family.
     */
    public static int lightColorFor(ApiSession uri) {
        if (UriRouter.isSettingsPage(uri)) {
            return R.color.light_pink;
        } else if (UriRouter.isPremiere(uri)) {
            return R.color.light_blue;
        } else {
            return R.color.light_green;
        }
    }
}
