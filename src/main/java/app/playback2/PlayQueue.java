/*
 * Keeps one shared, in-memory list of user profiles that init creates empty and getInstance hands
 * out. Callers append batches, look up profiles and clear the list.
 */
package app.playback2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import data.model.UserProfile;

public class PlayQueue {

    private static PlayQueue instance;

    private Context context;
    private List<UserProfile> items;

    private PlayQueue(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public static void init(Context context) {
        instance = new PlayQueue(context);
    }

    public static PlayQueue getInstance() {
        return instance;
    }

    /**
     * Appends in order and keeps duplicates.
     */
    public void addItems(List<UserProfile> items) {
        this.items.addAll(items);
    }

    public List<UserProfile> getItems() {
        return this.items;
    }

    /**
     * Compares the id against each profile's username with the null-safe TextUtils.equals. Returns
     * the first match, or null when none matches.
     */
    public UserProfile findItemById(String id) {
        for (UserProfile item : items) {
            if (TextUtils.equals(id, item.getUsername())) {
                return item;
            }
        }
        return null;
    }

    public void clear() {
        items.clear();
    }
}
