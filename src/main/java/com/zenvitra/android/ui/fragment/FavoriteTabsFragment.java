/*
 * Manages favorites tabs. The first tab shows all favorites, and tabs 1 onward are user-named
 * lists whose titles are kept in tabTitles, where index i-1 holds tab i's title. setTabItems
 * rebuilds the tabs from media items, applies icons by position, then loads the titles. Titles
 * come from saved instance state, or else from the server, or else from three default strings.
 * Long-pressing a named tab opens a rename dialog that sends the new name and updates tabTitles
 * locally.
 */
package com.zenvitra.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.parser.BooleanParser;
import app.parser.StringListCallback;
import app.util.NetworkUtils;

import com.zenvitra.android.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTabsFragment extends MediaListsFragment {

    /**
     * Null until it is fetched or restored; onSaveInstanceState saves it, and onActivityCreated
     * restores it.
     */
    private ArrayList<String> tabTitles;

    /**
     * One background per tab position, the first for the all-favorites tab; tabs past the array
     * get no icon.
     */
    private int[] tabIcons = new int[] {
            R.drawable.playlist_all,
            R.drawable.playlist_1,
            R.drawable.playlist_2,
            R.drawable.playlist_3,
    };

    private View getTabView(int position) {
        // Relies on the tab bar's first child being the strip that holds one view per tab.
        ViewGroup tabStrip = (ViewGroup) mTabBar.getChildAt(0);
        return tabStrip.getChildAt(position);
    }

    private void setTabLongClickListeners() {
        // Starts at 1, so the all-favorites tab cannot be renamed.
        for (int i = 1; i < mTabBar.getTabCount(); i++) {
            final int position = i;

            View tabView = getTabView(i);
            tabView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (!NetworkUtils.isOnline(FavoriteTabsFragment.this.getActivity())) {
                                Toast.makeText(FavoriteTabsFragment.this.getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
                            } else {
                                showTabEditDialog(position);
                            }
                            // Consumes the long press even when offline.
                            return true;
                        }
                    }
            );
        }
    }

    private void refreshTabTitles() {
        // Bounded by both list size and tab count: with 3 titles and 4 tabs, tabs 1 to 3 are set,
        // and with 5 titles it still stops at tab 3. Empty titles are skipped, so those tabs keep
        // their current label.
        for (int i = 1; i <= tabTitles.size() && i < mTabBar.getTabCount(); i++) {
            String title = tabTitles.get(i - 1);
            if (!TextUtils.isEmpty(title)) {
                pagerAdapter.setTabTitle(i, title);
                mTabBar.getTabAt(i).setText(title);
            }
        }
        // Reapplied on each refresh, so long-click listeners track the current tab views.
        setTabLongClickListeners();
    }

    @SuppressLint("InflateParams")
    private void showTabEditDialog(final int position) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);

        final EditText input = dialogView.findViewById(R.id.edit_text1);
        // Position is the 1-based tab index; the field is prefilled only when a title is already
        // stored for it.
        if (position <= tabTitles.size()) {
            input.setText(tabTitles.get(position - 1));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.action_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String newTitle = input.getText().toString().trim();
                        // A name that is blank after trimming is not sent.
                        if (TextUtils.isEmpty(newTitle)) {
                            input.setError(getString(R.string.error_input_empty));
                        } else {
                            // The rename is sent with the tab position, and the response is given
                            // to a plain BooleanParser.
                            apiClient.changeFavoriteListName(position, newTitle).enqueue(new BooleanParser());
                            if (FavoriteTabsFragment.this.isAdded()) {
                                // A position past the end appends the new title at its own index,
                                // after empty titles that keep the labels of the tabs between.
                                if (position <= tabTitles.size()) {
                                    tabTitles.set(position - 1, newTitle);
                                } else {
                                    while (tabTitles.size() < position - 1) tabTitles.add("");
                                    // With two stored titles and position 4, the loop adds one
                                    // empty title to reach size 3, and this puts the new title at
                                    // index 3, which is tab 4.
                                    tabTitles.add(newTitle);
                                }
                                refreshTabTitles();
                            }
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void applyTabIcons() {
        // Stops at whichever is shorter, the icon array or the tab count.
        for (int i = 0; i < tabIcons.length && i < mTabBar.getTabCount(); i++) {
            getTabView(i).setBackgroundResource(tabIcons[i]);
        }
    }

    private void loadTabTitles() {
        // Titles restored in onActivityCreated skip the network fetch.
        if (tabTitles != null) {
            refreshTabTitles();
        } else {
            // When the fetch fails, three default titles are used; when it succeeds, the server's
            // list is used as is, and refreshTabTitles clips it to the tabs.
            apiClient.getFavoriteListNames().enqueue(new StringListCallback() {
                @Override
                public void onFailure(ArrayList<String> value, int responseCode) {
                    if (FavoriteTabsFragment.this.isAdded()) {
                        tabTitles = new ArrayList<>();
                        tabTitles.add(getString(R.string.favorites_1));
                        tabTitles.add(getString(R.string.favorites_2));
                        tabTitles.add(getString(R.string.favorites_3));
                        refreshTabTitles();
                    }
                }
                @Override
                public void onSuccess(ArrayList<String> value) {
                    if (FavoriteTabsFragment.this.isAdded()) {
                        tabTitles = value;
                        refreshTabTitles();
                    }
                }
            });
        }
    }

    @Override
    protected View inflateTabLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_static_tab_lists, container, false);
    }

    @Override
    public void setTabItems(List<MediaBrowserCompat.MediaItem> tabItems) {
        // Tabs are rebuilt from scratch, each from an item's media id and subtitle.
        pagerAdapter.clearTabs();
        for (MediaBrowserCompat.MediaItem item: tabItems) {
            pagerAdapter.addTab(item.getMediaId(), item.getDescription().getSubtitle());
        }

        pagerAdapter.notifyDataSetChanged();
        // Icons and titles reach tab views by index, so they are applied once the adapter holds
        // the new tabs.
        applyTabIcons();
        loadTabTitles();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The unchecked cast uses the same key that onSaveInstanceState writes.
            tabTitles = (ArrayList<String>) savedInstanceState.
                    getSerializable("com.zenvitra.android.TAB_TITLES");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Titles not yet loaded are not saved, so a recreated fragment fetches them again.
        if (tabTitles != null) {
            outState.putSerializable("com.zenvitra.android.TAB_TITLES", tabTitles);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the title fetch on stop.
        apiClient.cancelRequests("request_favorite_list_names_tag");
    }
}
