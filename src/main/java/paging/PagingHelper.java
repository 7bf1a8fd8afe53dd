/*
 * Wraps a fragment's list adapter in an ad-inserting adapter for one ad section and keeps it up to
 * date as that section's unit changes. attach frees any earlier wrapper, builds one from the
 * current unit, installs it on the RecyclerView, widens ad rows on grids and subscribes to
 * changes. onAdUnitsChanged repeats the same choice; release unsubscribes and frees the wrapper.
 * toDataPosition is the shared translation that both the span lookup and callers use. attach must
 * run before the others, because showAdUnit uses the stored list and adapter.
 */
package paging;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback2.AdManager;

import com.zenvitra.android.ui.ad.AdInsertingAdapter;
import com.zenvitra.android.ui.ad.MoPubBannerRecyclerViewAdapter;
import com.zenvitra.android.ui.ad.MoPubNativeRecyclerViewAdapter;

import data.model.AdUnit;
import data.model.StandardAdUnit;

/**
 * Puts a fragment's list adapter on its RecyclerView with the ad rows of one section between the
 * data rows, and maps the list's row positions back to the adapter's. A plain unit's rows hold
 * banners, a native unit's rows native ads.
 */
public class PagingHelper implements AdManager.OnAdUnitsChangedListener {

    private final Fragment fragment;
    private final AdManager.AdSection section;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private AdInsertingAdapter<?> adAdapter;

    public PagingHelper(Fragment fragment, AdManager.AdSection section) {
        this.fragment = fragment;
        this.section = section;
    }

    /**
     * Each attach builds a new ad adapter around the given adapter on the given list, so a view
     * made again gets its rows.
     */
    public void attach(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        // The old wrapper is released before the fields change, so its ads stop even when the same
        // list is attached again. Setting it to null makes showAdUnit build a new wrapper instead
        // of reusing it.
        if (adAdapter != null) {
            adAdapter.release();
            adAdapter = null;
        }
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        // The section may have no unit yet. In that case showAdUnit builds a banner wrapper, gives
        // it a null config and installs it on the list.
        showAdUnit(AdManager.getInstance().getAdUnit(section));

        // On a grid an ad row takes the full width; data rows keep the span their lookup gives.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            // Kept from before the replacement so the new lookup can still ask it, passing data
            // positions instead of list positions.
            final GridLayoutManager.SpanSizeLookup dataLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int dataPosition = toDataPosition(position);
                    // Example: on a 3-span grid, a row that maps to -1 spans 3, and a row that
                    // maps to data row 4 gets whatever the original lookup returns for 4.
                    return dataPosition < 0 ? grid.getSpanCount() : dataLookup.getSpanSize(dataPosition);
                }
            });
        }

        // Units fetched later reach the list too.
        AdManager.getInstance().addListener(this);
    }

    /**
     * The list gets another ad adapter only when the kind of unit changes; otherwise the one it
     * has takes the new unit. Without a unit the list keeps its adapter and shows no ads.
     */
    private void showAdUnit(AdUnit unit) {
        // Any unit that is not a StandardAdUnit counts as native; null counts as not native.
        boolean nativeUnit = unit != null && !(unit instanceof StandardAdUnit);
        // Example: a banner wrapper that receives a native unit fails this test, so it is released
        // below and replaced by a native wrapper.
        if (adAdapter != null && (unit == null || nativeUnit == (adAdapter instanceof MoPubNativeRecyclerViewAdapter))) {
            adAdapter.setAdConfig(unit);
            return;
        }
        if (adAdapter != null) {
            adAdapter.release();
        }
        adAdapter = nativeUnit
                ? new MoPubNativeRecyclerViewAdapter(fragment.getActivity(), adapter)
                : new MoPubBannerRecyclerViewAdapter(fragment.getActivity(), adapter);
        adAdapter.setAdConfig(unit);
        // Installing the wrapper drops the previous adapter from the list; the data adapter
        // reaches the list only through the wrapper.
        recyclerView.setAdapter(adAdapter);
    }

    public void release() {
        // Stops further onAdUnitsChanged calls; one that still arrives does nothing once adAdapter
        // is null.
        AdManager.getInstance().removeListener(this);
        if (adAdapter != null) {
            adAdapter.release();
        }
        adAdapter = null;
        // The helper holds no view after release; a later attach supplies a new one.
        recyclerView = null;
    }

    /**
     * The data position of a list row, or -1 for an ad row. Before attach rows map to themselves.
     */
    public int toDataPosition(int position) {
        return adAdapter != null ? adAdapter.toDataPosition(position) : position;
    }

    @Override
    public void onAdUnitsChanged() {
        // Acts only between attach and release, because showAdUnit needs the stored list and
        // adapter.
        if (adAdapter != null) {
            showAdUnit(AdManager.getInstance().getAdUnit(section));
        }
    }
}
