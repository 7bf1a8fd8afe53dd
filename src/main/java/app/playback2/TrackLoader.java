/*
 * Resolves a track's play URLs through PartnerApi and sends a timestamped request for each play
 * reported with addPending once its key has a resolved URL. Plays that arrive before resolution
 * wait in pending. dispatchPending runs both when a play is added and when the load callback
 * stores results, so each play is sent only after its URL is known.
 */
package app.playback2;

import app.parser.BeaconParser;
import app.parser.BooleanParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TrackLoader {

    private static class PendingPlay {
        PendingPlay(String key) {
            this.key = key;
            // The time is captured when the play is added, so a play sent after a late resolution
            // still carries its original ts.
            this.timestamp = System.currentTimeMillis();
        }

        String key;
        long timestamp;
    }

    private final PartnerApi api;
    private final ConcurrentHashMap<String, String> resolvedUrls;
    private final List<PendingPlay> pending;
    private final String trackUrl;

    public TrackLoader(String trackUrl) {
        this.api = PartnerApi.getInstance();
        this.trackUrl = trackUrl;
        this.resolvedUrls = new ConcurrentHashMap<>();
        this.pending = new ArrayList<>();

        // With a null track URL nothing is loaded, so added plays stay pending.
        if (trackUrl != null) {
            load();
        }
    }

    private synchronized void dispatchPending() {
        for (Iterator<PendingPlay> iter = pending.iterator(); iter.hasNext();) {
            final PendingPlay play = iter.next();
            String url = resolvedUrls.get(play.key);
            if (url != null) {
                iter.remove();
                api.getTimestampedRequest(url, play.timestamp).enqueue(new BooleanParser());
            }
        }
    }

    public synchronized void addPending(String url) {
        if (url != null) {
            pending.add(new PendingPlay(url));
        }
        dispatchPending();
    }

    public String getUrl() {
        return trackUrl;
    }

    public void load() {
        api.getPlayRequest(trackUrl).enqueue(new BeaconParser() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                resolvedUrls.putAll(result);
                dispatchPending(); // dispatch anything pending
            }
        });
    }
}
