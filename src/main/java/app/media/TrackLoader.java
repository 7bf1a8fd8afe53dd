package app.media;

import java.io.IOException;
import java.util.Iterator;

import api.ApiSession;

import org.json.JSONException;

import logging.Logger;

/**
 * Fetches and stores new items in the track cache when needed.
 */
public class TrackLoader extends MediaCache<MediaTrack> {
    private final TrackFetcher fetcher = new TrackFetcher();

    /**
     * Fetch a page of track data and store the results in a media id list.
     * @param session The user session.
     * @param dst The destination media id list.
     * @param loved Whether to load loved tracks.
     * @param page The page number.
     * @return Whether the page was loaded.
     */
    public synchronized boolean loadTracks(
            ApiSession session,
            MediaIdList dst,
            boolean loved,
            int page
    ) {
        try {
            if (loved && page == 1) dst.loaded = true;

            // Page 1 starts the list over; later pages overwrite or append from their offset.
            if (page == 1) dst.ids.clear();

            int interval = dst.limit;
            int index = (page - 1) * interval;

            // Pages must be loaded in order. With a limit of 20, page 3 starts at index 40 and
            // needs at least 40 ids already present. Otherwise this throws, which is logged and
            // returns false.
            if (index > dst.ids.size()) {
                throw new IOException("Could not load tracks: requested page exceeds range");
            }

            Iterator<MediaTrack> iterator = fetcher.fetchTracks(session, interval, page, dst.loaded);

            while (iterator.hasNext()) {
                MediaTrack track = iterator.next();
                // A reloaded page overwrites its slots in place; ids past the end are appended.
                if (index < dst.ids.size()) dst.ids.set(index, track.mediaId);
                else dst.ids.add(track.mediaId);

                // replace cached tracks when loaded, otherwise only add tracks not cached yet
                if (dst.loaded || !this.items.containsKey(track.mediaId)) {
                    this.items.put(track.mediaId, track);
                }
                index++;

            }

            return true;

        } catch (JSONException | IOException e) {
            Logger.log("Could not load tracks: " + e.getMessage());
        }

        return false;
    }
}
