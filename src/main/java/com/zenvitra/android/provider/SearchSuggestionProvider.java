/*
 * Recent-search suggestion provider that stores query lines only, under its own class-name
 * authority.
 */
package com.zenvitra.android.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public SearchSuggestionProvider() {
        setupSuggestions("com.zenvitra.android.provider.SearchSuggestionProvider", DATABASE_MODE_QUERIES);
    }

}
