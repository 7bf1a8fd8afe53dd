/*
 * Adds a position-to-fragment map to FragmentStatePagerAdapter so live pages can be looked up
 * later. instantiateItem records each fragment it returns and destroyItem drops it before the base
 * class tears it down, so getCachedFragment yields null for any position not currently
 * instantiated.
 */
package app.browse;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

    public CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    public Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }
}
