/*
 * Pager adapter whose page objects are the views themselves, reusing removed views through a
 * ViewRecycler keyed by position and view type. Subclasses supply view types and build or refill
 * views in getView; a type of -1 opts a position out of recycling, so its removed view is
 * discarded and getView gets a null convertView.
 */
package app.browse;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    public abstract int getViewTypeForPosition(int position);

    public abstract View getView(int position, View convertView, ViewGroup container);

    public abstract int getViewTypeCount();

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getViewTypeForPosition(position);
        if (viewType != -1) {
            recycler.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getViewTypeForPosition(position);
        View view = getView(position, viewType != -1 ? recycler.getScrapView(position, viewType) : null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        recycler.moveToScrap();
        super.notifyDataSetChanged();
    }

    RecyclingPagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        // getViewTypeCount is called here, during construction, so subclasses must answer it
        // before their own fields are set; a count below 1 makes setViewTypeCount throw.
        recycler.setViewTypeCount(getViewTypeCount());
    }

}
