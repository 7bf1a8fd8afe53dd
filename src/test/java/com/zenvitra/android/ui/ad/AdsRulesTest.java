/*
 * Checks how the banner adapter puts ad rows among the rows of a wrapped data adapter and maps
 * adapter positions back to data positions. Each test builds its adapter through banners, which
 * wraps a bare adapter of a given row count and applies the ad unit made by unit. The unit's
 * position and repeat decide where the ad rows fall. The last test binds one ad row to check that
 * it loads a banner for the configured unit.
 */
package com.zenvitra.android.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import data.model.AdUnit;
import data.model.StandardAdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    /**
     * The wrapped adapter does nothing but report a row count, so the banner adapter's item count
     * and positions depend only on rows and the unit; a null unit tests the adapter with no ads.
     */
    private static MoPubBannerRecyclerViewAdapter banners(final int rows, AdUnit unit) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> data = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        };
        MoPubBannerRecyclerViewAdapter adapter = new MoPubBannerRecyclerViewAdapter(RuntimeEnvironment.getApplication(), data);
        adapter.setAdConfig(unit);
        return adapter;
    }

    private static AdUnit unit(int position, int repeat) {
        AdUnit unit = new StandardAdUnit();
        unit.setAdUnitId("unit");
        unit.setPosition(position);
        unit.setRepeat(repeat);
        return unit;
    }

    @Test
    public void adRowsRepeatEveryRepeatRowsWhileADataRowFollows() {
        // With 30 rows, the first ad at 5 and a repeat of 10, ad rows fall at 5, 15 and 25, and
        // each is followed by a data row, giving 33 rows. A data position is the adapter position
        // minus the ads above it, so 16 maps to 14 and 32 maps to 29; ad rows map to -1.
        MoPubBannerRecyclerViewAdapter adapter = banners(30, unit(5, 10));
        assertEquals(33, adapter.getItemCount());
        assertEquals(4, adapter.toDataPosition(4));
        assertEquals(-1, adapter.toDataPosition(5));
        assertEquals(5, adapter.toDataPosition(6));
        assertEquals(-1, adapter.toDataPosition(15));
        assertEquals(14, adapter.toDataPosition(16));
        assertEquals(-1, adapter.toDataPosition(25));
        assertEquals(29, adapter.toDataPosition(32));

        // The second ad stands before data row 14, so it needs 15 rows.
        assertEquals(15, banners(14, unit(5, 10)).getItemCount());
        assertEquals(17, banners(15, unit(5, 10)).getItemCount());
        // Without a repeat there is one ad.
        assertEquals(31, banners(30, unit(5, 0)).getItemCount());
    }

    @Test
    public void noUnitOrTooFewRowsGiveNoAdRows() {
        MoPubBannerRecyclerViewAdapter adapter = banners(30, null);
        assertEquals(30, adapter.getItemCount());
        assertFalse(adapter.isAd(5));
        assertEquals(5, adapter.toDataPosition(5));

        // Five data rows fill adapter positions 0 to 4, so an ad at 5 would have no data row after
        // it and is left out.
        assertEquals(5, banners(5, unit(5, 10)).getItemCount());
    }

    @Test
    public void aPlainUnitsRowLoadsABannerOfItsUnit() {
        MoPubBannerRecyclerViewAdapter adapter = banners(30, unit(5, 10));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(5));
        adapter.bindViewHolder(holder, 5);

        MoPubBannerRecyclerViewAdapter.MoPubBannerViewHolder banner = (MoPubBannerRecyclerViewAdapter.MoPubBannerViewHolder) holder;
        assertEquals("unit", banner.adView.getAdUnitId());
        assertTrue(banner.adView.getChildCount() > 0);
    }
}
