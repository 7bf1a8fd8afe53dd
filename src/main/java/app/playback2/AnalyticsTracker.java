/*
 * A singleton that appends each tracked screen, search or event to an in-memory list as a
 * "kind:values" string and logs it. Values within one record are joined with "|". For example,
 * trackEvent("42", "play", null) records "event:42|play|null".
 */
package app.playback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

/**
 * A plain stand-in for the analytics service, which cannot be had here: it records each screen,
 * search and event it is given, in order, and logs it.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * A synchronized list, so tracking from several threads does not corrupt it; it grows without
     * bound.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackScreen(String screen) {
        record("screen", screen);
    }

    public void trackSearch(String type, String query) {
        record("search", type + "|" + query);
    }

    public void trackEvent(String itemId, String action, String label) {
        record("event", itemId + "|" + action + "|" + label);
    }

    /**
     * What was recorded, oldest first, each as "kind:values".
     */
    public List<String> getEvents() {
        // Iterating a synchronized list needs its lock, so the copy is made under it, and callers
        // get a snapshot.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void record(String kind, String values) {
        events.add(kind + ":" + values);
        Logger.debug("Analytics " + kind + ": " + values);
    }
}
