/*
 * A process-wide holder of the home config's ad unit pair. fetchAdUnits requests the API's home
 * endpoint through OkHttp's async queue. On success the pair is replaced and every registered
 * listener is told; getAdUnit then maps a section to one unit of the pair. Listeners stay
 * registered until they are removed.
 */
package app.playback2;

import java.util.ArrayList;
import java.util.List;

import app.parser.HomeParser;

import data.model.AdUnit;
import data.model.AdUnitPair;

import okhttp3.Request;

/**
 * Holds the ad units of the home config. The what's new screen shows the pair's primary unit, the
 * lists its secondary unit. Until a fetch succeeds there are none.
 */
public class AdManager {

    public enum AdSection {
        LISTS,
        WHATS_NEW
    }

    public interface OnAdUnitsChangedListener {
        void onAdUnitsChanged();
    }

    private static AdManager instance;

    private final List<OnAdUnitsChangedListener> listeners = new ArrayList<>();
    private AdUnitPair adUnits;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Asks for the home config. A failed request keeps the units already held.
     */
    public void fetchAdUnits() {
        Request request = new Request.Builder()
                .url(ApiClient.apiBaseUrl().toBuilder().appendSegment("home").build().toString())
                .build();
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new HomeParser() {
            @Override
            public void onSuccess(AdUnitPair result) {
                adUnits = result;
                // Iterates over a copy, so a listener may add or remove listeners while it is
                // being notified.
                for (OnAdUnitsChangedListener listener : new ArrayList<>(listeners)) {
                    listener.onAdUnitsChanged();
                }
            }
        });
    }

    public AdUnit getAdUnit(AdSection section) {
        if (adUnits == null) {
            // Returns null before any successful fetch, so callers must handle having no unit.
            return null;
        }
        // Any section other than WHATS_NEW, meaning LISTS, gets the secondary unit.
        return section == AdSection.WHATS_NEW ? adUnits.getPrimaryUnit() : adUnits.getSecondaryUnit();
    }

    public void addListener(OnAdUnitsChangedListener listener) {
        // Adding the same listener twice keeps one entry, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnAdUnitsChangedListener listener) {
        listeners.remove(listener);
    }
}
