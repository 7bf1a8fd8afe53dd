package app.browse;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps recycled views per view type, keyed by the position they last held, so a view can return
 * to the same position.
 */
public class ViewRecycler {

    /**
     * Scrap caches per view type, keyed by position. Set by setViewTypeCount().
     */
    private SparseArray<View>[] viewTypeCaches;

    private int viewTypeCount;

    /**
     * Views currently active, indexed by position.
     */
    private View[] activeViews = new View[0];

    /**
     * View types of the active views.
     */
    private int[] activeViewTypes = new int[0];

    /**
     * The cache of the first view type; used alone when viewTypeCount == 1.
     */
    private SparseArray<View> defaultCache;

    private void trimScrap() {
        // Trim extra views off the end of the scrap caches
        final int activeCount = activeViews.length;
        final int scrapCount = viewTypeCount;
        final SparseArray<View>[] scraps = this.viewTypeCaches;
        for (int j = 0;j < scrapCount;j++) {
            final SparseArray<View> scrap = scraps[j];

            // Keep at most as many scrap views as there are active views.
            final int scrapSize = scrap.size();
            // SparseArray keeps keys sorted, so the excess is removed from the highest positions.
            // For example, 5 scrap views with 3 active views drops the 2 highest-keyed entries.
            final int scrapExcess = scrapSize - activeCount;
            if (scrapExcess <= 0) {
                continue;
            }

            int currentScrapEnd = scrapSize - 1;
            for (int i = 0; i < scrapExcess; i++) {
                scrap.remove(scrap.keyAt(currentScrapEnd));
                currentScrapEnd--;
            }
        }
    }

    // Takes the view cached for the position, or else the last cached one
    static View popView(SparseArray<View> sparseArray, int positionKey) {
        // An exact position match is preferred. Otherwise the highest-keyed view is taken. An
        // empty cache gives null.
        int size = sparseArray.size();
        if (size > 0) {
            for (int i = 0;i < size;i++) {
                int keyPosition = sparseArray.keyAt(i);
                View view = sparseArray.get(keyPosition);
                if (keyPosition == positionKey) {
                    sparseArray.remove(keyPosition);
                    return view;
                }
            }

            int index = size - 1;
            View r = sparseArray.valueAt(index);
            sparseArray.remove(sparseArray.keyAt(index));
            return r;
        }
        return null;
    }

    /**
     * Put a view into the scrap cache of its view type.
     *
     * @param scrap The view to add
     */
    void addScrapView(View scrap, int position, int viewType) {
        // With a single type, viewType is ignored. Otherwise it must lie in [0, viewTypeCount), or
        // the array index throws.
        if (viewTypeCount == 1) {
            defaultCache.put(position, scrap);
        } else {
            viewTypeCaches[viewType].put(position, scrap);
        }

        // Clears any accessibility delegate so a reused view does not carry its old one. The
        // setter exists only from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * @return A scrap view for the position, or null if there is none.
     */
    View getScrapView(int position, int type) {
        if (viewTypeCount == 1) {
            return popView(defaultCache, position);
        } else {
            int whichScrap = type;
            // An out-of-range type returns null instead of throwing.
            if (type >= 0 && type < viewTypeCaches.length) {
                return popView(viewTypeCaches[whichScrap], position);
            }
        }
        return null;
    }

    void moveToScrap() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final int scrapCount = viewTypeCount;
        SparseArray<View> scrap = defaultCache;
        final boolean hasListener = scrapCount > 1;

        for (int i = activeViews.length - 1; i >= 0; --i) {
            final View victim = activeViews[i];
            if (victim != null) {
                final int whichScrap = activeViewTypes[i];

                activeViews[i] = null;
                activeViewTypes[i] = -1;

                // Negative types, including the -1 written just above, are dropped instead of
                // cached.
                if (!shouldRecycleType(whichScrap)) {
                    continue;
                }

                if (hasListener) {
                    scrap = viewTypeCaches[whichScrap];
                }

                scrap.put(i, victim);

                if (Build.VERSION.SDK_INT >= 14) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        // Trimming runs after every active view has been scrapped, so the limit applies to the
        // final cache sizes.
        trimScrap();
    }

    /**
     * Replaces all caches and discards any scrap already held. Index 0 is shared with
     * defaultCache.
     */
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        @SuppressWarnings("unchecked")
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        defaultCache = scrapViews[0];
        viewTypeCaches = scrapViews;
    }

    protected boolean shouldRecycleType(int viewType) {
        return viewType >= 0;
    }
}
