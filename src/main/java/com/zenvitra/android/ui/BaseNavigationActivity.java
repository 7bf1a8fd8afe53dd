/*
 * Base activity that wires a toolbar, an optional navigation drawer, a search view and a cast
 * button around content supplied by subclasses. A subclass must call setUpToolbarAndDrawer after
 * setting its layout in onCreate, or onStart throws. That call creates drawerToggle only on phones
 * with a drawer layout, and later methods use its null-ness to tell a sliding phone drawer from a
 * tablet or a layout with no drawer. The fragment back stack drives the toolbar: each change calls
 * updateToolbarNavigation to switch between the drawer indicator and the up arrow. Back presses
 * unwind search, then the drawer, then the back stack. The cast button and its intro overlay
 * depend on Google Play services reporting SUCCESS.
 */
package com.zenvitra.android.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.zenvitra.android.R;
import com.zenvitra.android.provider.SearchSuggestionProvider;

import cast.CastContextHolder;
import cast.CastStateListener;
import cast.IntroOverlay;
import cast.MediaRouteHelper;
import locale.ContextLocaleWrapper;

public abstract class BaseNavigationActivity extends AppCompatActivity
        implements DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until onCreateOptionsMenu adds it, and stays null when Google Play services is
     * unavailable; every use checks for that.
     */
    private MenuItem mediaRouteMenuItem;

    protected SearchView searchView;

    /**
     * Null when the layout has no drawer or isTablet() is true; methods treat a non-null toggle as
     * meaning a phone with a sliding drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    /**
     * Set at the end of setUpToolbarAndDrawer and checked in onStart.
     */
    private boolean toolbarInitialized;

    /**
     * Id of the last selected navigation item, -1 when none; it is saved in onSaveInstanceState
     * and restored in setUpToolbarAndDrawer.
     */
    private int navigationItemId = -1;

    /**
     * Registered in onResume and removed in onPause, so it only fires while the activity is in the
     * foreground.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            // Any state other than NO_DEVICES_AVAILABLE means a cast device can be found, which is
            // when the cast button may appear.
            if (newState != CastState.NO_DEVICES_AVAILABLE) {
                // Show the intro overlay after a short delay, if the cast button is visible by then.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
                            showCastIntroOverlay();
                        }
                    }
                }, 500);
            }
        }
    };

    /**
     * Set in onCreate; isCastAvailable and the cast listener registration depend on it, so they
     * must not run before onCreate.
     */
    private GoogleApiAvailability apiAvailability;

    private void addMediaRouteMenuItem(Menu menu) {
        // The item is added only when Play services report SUCCESS; otherwise mediaRouteMenuItem
        // stays null.
        if (isCastAvailable()) {
            // Attach the MediaRouteMenuItem to the menu
            mediaRouteMenuItem = MediaRouteHelper.addMediaRouteMenuItem(getApplicationContext(), menu,
                    R.id.media_route_menu_item);
        }
    }

    /**
     * Requires the inflated menu to contain an item with id R.id.search whose action view is a
     * SearchView; inflateMenu overrides must keep that item.
     */
    private void setUpSearchView(Menu menu) {

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        // Links the view to this activity's searchable configuration, which supplies the
        // recent-query suggestions.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryRefinementEnabled(true);
        searchView.setQueryHint(getString(R.string.search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than three characters after trimming are rejected with a toast;
                // for example, " ab " trims to two characters. Returning true in both branches
                // tells SearchView the submit was handled, so it does not launch its own search
                // intent.
                if (query != null && query.trim().length() >= 3) {
                    searchView.clearFocus();
                    hideKeyboard();
                    startSearchActivity(query);
                } else {
                    Toast.makeText(BaseNavigationActivity.this, R.string.error_too_short_search_query,
                            Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps SearchView's default handling while the user types.
                return false;
            }

        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionClick(int position) {
                // Reads SUGGEST_COLUMN_TEXT_1 from that row and submits it as the query, so
                // suggestions go through the same length check.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                String suggestion = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                searchView.setQuery(suggestion, true);
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false lets SearchView rewrite the query text from the selected row, as
                // it does by default.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast button is hidden while the search field is expanded and shown again in
                // onClose.
                setCastButtonVisible(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setCastButtonVisible(true);
                // Returning false lets SearchView carry out its own collapse as well.
                return false;
            }
        });
    }

    private boolean isCastAvailable() {
        // Checked again on each call instead of being cached, so a change in Play services status
        // is seen on the next check.
        return apiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    private void showCastIntroOverlay() {
        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
            new IntroOverlay.IntroOverlayBuilder(this, mediaRouteMenuItem)
                    .setText(R.string.touch_to_cast)
                    .setSingleTime()
                    .build()
                    .show();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Every push or pop of a fragment refreshes whether the toolbar shows the drawer indicator
        // or the up arrow.
        updateToolbarNavigation();
    }

    public void hideKeyboard() {
        // Nothing to hide from when no view has focus
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void collapseSearchView() {
        hideKeyboard();
        if (searchView != null) {
            // A null query with submit false clears the text without triggering onQueryTextSubmit;
            // the view is then collapsed back to its icon.
            searchView.setQuery(null, false);
            if (!searchView.isIconified())
                searchView.setIconified(true);
        }
    }

    /**
     * Returns -1 until an item is selected or a saved id is restored.
     */
    protected int getNavigationItemId() {
        return navigationItemId;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // All resources and strings of this activity resolve through the context returned by
        // ContextLocaleWrapper.wrap.
        super.attachBaseContext(ContextLocaleWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        navigationItemId = item.getItemId();
        item.setChecked(true);

        // Only on phones. On tablets the toggle is null and the drawer is locked open, so it stays
        // open.
        if (drawerToggle != null) {
            drawerLayout.closeDrawers();
        }

        return true;
    }

    /**
     * Hook for subclasses, called once from setUpToolbarAndDrawer with the restored item id (or
     * -1), before the action bar is set.
     */
    protected void onNavigationViewCreated(NavigationView navigationView, int navigationItemId) {

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Subclasses may override this to inflate another menu, but setUpSearchView still needs an
     * R.id.search item.
     */
    protected void inflateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
    }

    /**
     * Must run from a subclass onCreate after its layout is set, because it looks the views up by
     * id. Throws IllegalStateException when the toolbar, or the navigation view of a drawer
     * layout, is missing.
     */
    protected void setUpToolbarAndDrawer(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);

        if (toolbar == null) {
            throw new IllegalStateException("Layout is required to include a Toolbar with id 'toolbar'");
        }

        drawerLayout = findViewById(R.id.drawer_layout);

        // Without a drawer layout no toggle is made, so the toolbar never shows a drawer indicator
        // and navigationItemId is not restored.
        if (drawerLayout == null) {
            setSupportActionBar(toolbar);
        } else {
            // On tablets the drawer stays locked open, without a scrim
            boolean tablet = isTablet();

            if (tablet) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                drawerLayout.setScrimColor(Color.TRANSPARENT);
            }

            NavigationView navigationView = findViewById(R.id.nav_view);
            if (navigationView == null) {
                throw new IllegalStateException("Layout requires a NavigationView");
            }

            // Restored before onNavigationViewCreated so the subclass can re-check the item that
            // was selected before recreation.
            if (savedInstanceState != null) {
                navigationItemId = savedInstanceState.getInt("com.zenvitra.android.NAVIGATION_ITEM_ID", -1);
            }

            // Phones get a toggle tied to the toolbar, with this activity as the drawer listener;
            // the listener methods forward events to the toggle.
            if (!tablet) {
                drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_content_drawer, R.string.close_content_drawer);
                drawerLayout.addDrawerListener(this);
            }

            // Setup click events on the Navigation View Items.
            navigationView.setNavigationItemSelectedListener(this);

            onNavigationViewCreated(navigationView, navigationItemId);

            // Must come before updateToolbarNavigation, which reads getSupportActionBar to
            // configure the home button.
            setSupportActionBar(toolbar);

            updateToolbarNavigation();
        }

        toolbarInitialized = true;
    }

    protected boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    protected void startSearchActivity(String query) {

        // With CLEAR_TOP and SINGLE_TOP, an existing MusicPlayerActivity in the task is brought
        // forward and the activities above it are cleared. It then receives the search intent
        // through onNewIntent instead of a new instance being created.
        startActivity(new Intent(this, MusicPlayerActivity.class)
                .setAction(Intent.ACTION_SEARCH)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(SearchManager.QUERY, query));
    }

    /**
     * Applies the same three-character rule as onQueryTextSubmit; short or null queries leave both
     * the view and the history untouched.
     */
    protected void saveSearchQuery(String query) {
        if (query != null && query.trim().length() >= 3) {

            if (searchView != null) {
                // Expands the view and shows the query without submitting it, so no new search
                // activity starts.
                if (searchView.isIconified()) {
                    searchView.setIconified(false);
                }
                searchView.setQuery(query, false);
            }

            // save recent query
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.zenvitra.android.provider.SearchSuggestionProvider", SearchSuggestionProvider.DATABASE_MODE_QUERIES);
            // Stored lowercased, so "Jazz" is saved as "jazz"; the authority string has to match
            // the one the suggestion provider is registered under.
            suggestions.saveRecentQuery(query.toLowerCase(), null);
        }
    }

    protected void setCastButtonVisible(boolean visible) {
        // Needs both an added item and current Play services availability, so it does nothing
        // before the menu exists.
        if (mediaRouteMenuItem != null && isCastAvailable()) {
            mediaRouteMenuItem.setVisible(visible);
        }
    }

    /**
     * Sets visibility on every top-level item except the one whose id equals skipItemId; pass an
     * id that is not in the menu to change them all.
     */
    protected void setMenuItemsVisible(Menu menu, int skipItemId, boolean visible) {

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == skipItemId) {
                continue;
            }

            item.setVisible(visible);
        }
    }

    /**
     * Returns the value just assigned.
     */
    protected int setNavigationItemId(int itemId) {
        return this.navigationItemId = itemId;
    }

    public void setStatusBarColor(int colorResId) {
        // Window.setStatusBarColor exists only from Lollipop on and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; older versions keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorResId));
        }
    }

    /**
     * toolbar is assigned in setUpToolbarAndDrawer, so this method and setTitle need that call to
     * have run first.
     */
    public void setToolbarColor(int colorResId) {
        toolbar.setBackgroundColor(getResources().getColor(colorResId));
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an expanded search view collapses first, then an open
        // phone drawer closes, then a fragment is popped. Only when the back stack is empty does
        // the activity handle back itself.
        if (searchView != null && !searchView.isIconified()) {
            collapseSearchView();
            return;
        }

        // The toggle check leaves out the tablet drawer, which is locked open.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START) && drawerToggle != null) {
            drawerLayout.closeDrawers();
            return;
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            supportFragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle must be told of configuration changes to keep its indicator in step.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A non-SUCCESS status shows an error dialog with request code 600 when
     * apiAvailability.isUserResolvableError(status) holds. The fragment manager call here pairs
     * with the one in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiAvailability = GoogleApiAvailability.getInstance();

        int status = apiAvailability.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {

            if (apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(this, status, 600).show();
            }
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order matters: the menu is inflated first, then the cast item is added to it, and only
        // then is the search view looked up in it.
        super.onCreateOptionsMenu(menu);

        inflateMenu(menu);

        addMediaRouteMenuItem(menu);

        setUpSearchView(menu);

        return true;
    }

    @Override
    protected void onDestroy() {

        getSupportFragmentManager().removeOnBackStackChangedListener(this);

        super.onDestroy();
    }

    /**
     * Shows the group 0 items again that onDrawerOpened hid; this happens only when a toggle
     * exists.
     */
    @Override
    public void onDrawerClosed(View view) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerClosed(view);

            toolbar.getMenu().setGroupVisible(0, true);
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerOpened(view);
            // Hides the toolbar's group 0 items while the drawer covers the content, and collapses
            // any open search.
            toolbar.getMenu().setGroupVisible(0, false);

            collapseSearchView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // While the drawer indicator is shown, the toggle consumes the home click to open or close
        // the drawer.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }

        // Otherwise home acts as up: it goes through onBackPressed, which pops the back stack.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the listener that onResume added.
        if (isCastAvailable()) {
            CastContextHolder.getInstance(this).removeCastStateListener(castStateListener);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isCastAvailable()) {
            CastContextHolder.getInstance(this).addCastStateListener(castStateListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key that setUpToolbarAndDrawer reads back.
        outState.putInt("com.zenvitra.android.NAVIGATION_ITEM_ID", navigationItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fails fast when a subclass never called setUpToolbarAndDrawer before the activity
        // starts.
        if (!toolbarInitialized) {
            throw new IllegalStateException("You must run super.initializeToolbar at " +
                    "the end of your onCreate method");
        }
    }

    protected void updateToolbarNavigation() {
        // An empty back stack means the root screen: the drawer indicator is on and the home/up
        // display is off. Any entry switches to the up arrow; for example, after one fragment push
        // the count is 1, so atRoot is false.
        boolean atRoot = getSupportFragmentManager().getBackStackEntryCount() == 0;

        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(atRoot);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(!atRoot);
            actionBar.setDisplayHomeAsUpEnabled(!atRoot);
            actionBar.setHomeButtonEnabled(!atRoot);

        }

        if (atRoot && drawerToggle != null) {

            // Re-syncing redraws the indicator for the drawer's current open or closed state after
            // it was re-enabled.
            drawerToggle.syncState();
        }

    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        toolbar.setTitle(title);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Slide, state, open and close events are forwarded only when a toggle exists, which lets
        // the toggle animate its indicator.
        if (drawerToggle != null) {
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }
    }

}
