/*
 * Holds an ordered list of tab ids and titles and builds each page fragment on demand by parsing
 * the tab's id with UriRouter. addTab, clearTabs and setTabTitle only change the list, so callers
 * must call notifyDataSetChanged for the pager to see it.
 */
package app.browse;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.playback2.UriRouter;
import app.ui.MusicSourceCallbacks;

public class TabPagerAdapter extends CachedFragmentPagerAdapter {

    private final List<TabEntry> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position < getCount()) {
            return tabs.get(position).title;
        }

        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Unlike the other position lookups this one does not check bounds, so the pager must only
        // ask for positions below getCount.
        return UriRouter.createBrowserFragment(UriRouter.parseUri(tabs.get(position).id));
    }

    public void addTab(String id, CharSequence title) {
        tabs.add(new TabEntry(id, title));
    }

    public void clearTabs() {
        tabs.clear();
    }

    public String getTabId(int position) {
        if (position >= 0 && position < getCount()) {
            return tabs.get(position).id;
        }

        return null;
    }

    public MusicSourceCallbacks getPageAt(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }

        // Only fragments the pager currently has instantiated are found; others, or ones not
        // implementing MusicSourceCallbacks, give null.
        Fragment fragment = getCachedFragment(position);
        return (fragment instanceof MusicSourceCallbacks) ? (MusicSourceCallbacks)fragment : null;
    }

    public void setTabTitle(int position, CharSequence title) {
        if (position >= 0 && position < tabs.size()) {
            tabs.get(position).title = title;
        }
    }

    private static class TabEntry {
        public final String id;
        public CharSequence title;

        TabEntry(String id, CharSequence title) {
            this.id = id;
            this.title = title;
        }
    }
}
