/*
 * Contract a browse screen's host fulfils: navigation, login prompt, keyboard, toolbar title,
 * selected site, media invalidation and search query.
 */
package app.ui;

import api.ApiSession;

public interface BrowseView {

    void navigateToItem(int position);
    void showLoginPrompt();
    void hideKeyboard();
    void setToolbarTitle(CharSequence title);
    CharSequence getTitle();
    void onUriSelected(ApiSession site);
    void onMediaInvalidated();
    String getSearchQuery();
}
