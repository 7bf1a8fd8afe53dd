package paging;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback2.AdManager;

import com.zenvitra.android.ui.ad.MoPubBannerRecyclerViewAdapter;

/**
 * Puts a fragment's list adapter on its RecyclerView with the ad rows of one section between the
 * data rows, and maps the list's row positions back to the adapter's.
 */
public class PagingHelper implements AdManager.OnAdUnitsChangedListener {

    private final Fragment fragment;
    private final AdManager.AdSection section;

    private MoPubBannerRecyclerViewAdapter adAdapter;

    public PagingHelper(Fragment fragment, AdManager.AdSection section) {
        this.fragment = fragment;
        this.section = section;
    }

    public void attach(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        adAdapter = new MoPubBannerRecyclerViewAdapter(fragment.getActivity(), adapter);
        adAdapter.setAdConfig(AdManager.getInstance().getAdUnit(section));
        recyclerView.setAdapter(adAdapter);

        // On a grid an ad row takes the full width; data rows keep the span their lookup gives.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup dataLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int dataPosition = toDataPosition(position);
                    return dataPosition < 0 ? grid.getSpanCount() : dataLookup.getSpanSize(dataPosition);
                }
            });
        }

        // Units fetched later reach the list too.
        AdManager.getInstance().addListener(this);
    }

    public void release() {
        AdManager.getInstance().removeListener(this);
        adAdapter = null;
    }

    /**
     * The data position of a list row, or -1 for an ad row. Before attach rows map to themselves.
     */
    public int toDataPosition(int position) {
        return adAdapter != null ? adAdapter.toDataPosition(position) : position;
    }

    @Override
    public void onAdUnitsChanged() {
        if (adAdapter != null) {
            adAdapter.setAdConfig(AdManager.getInstance().getAdUnit(section));
        }
    }
}
