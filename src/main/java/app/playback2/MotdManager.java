/*
 * Filters, sorts and steps through the messages of the day under the instance lock. setMotds keeps
 * only items newer than the last dismissed timestamp and restarts at the first one. advanceMotd
 * records the current item's timestamp as dismissed, unless a newer one is already stored, and
 * moves to the next item.
 */
package app.playback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.model.NotificationItem;

/**
 * The messages of the day, newest first. A dismissed message is remembered in AppSettings
 * (LAST_MOTD, its timestamp), so it and older ones are not shown again.
 */
public class MotdManager {

    private static final MotdManager instance = new MotdManager();

    private final List<NotificationItem> motds = new ArrayList<>();
    private int current;

    public static MotdManager getInstance() {
        return instance;
    }

    public synchronized void setMotds(List<NotificationItem> items) {
        long lastSeen = lastDismissed();
        motds.clear();
        for (NotificationItem item : items) {
            if (item.getTimestamp() > lastSeen) {
                motds.add(item);
            }
        }
        // The order comes from NotificationItem's compareTo.
        Collections.sort(motds);
        current = 0;
    }

    public synchronized NotificationItem getCurrentMotd() {
        // Returns null once every message has been shown, or when none passed the filter.
        return current < motds.size() ? motds.get(current) : null;
    }

    public synchronized void advanceMotd() {
        NotificationItem item = getCurrentMotd();
        if (item != null) {
            if (item.getTimestamp() > lastDismissed()) {
                AppSettings.getInstance().setLastMotd(String.valueOf(item.getTimestamp()));
            }
            // current only grows until the next setMotds resets it to 0.
            current++;
        }
    }

    private long lastDismissed() {
        String last = AppSettings.getInstance().getLastMotd();
        // No stored value counts as 0, so every item with a positive timestamp is kept; a stored
        // non-number throws NumberFormatException.
        return last == null ? 0 : Long.parseLong(last);
    }
}
