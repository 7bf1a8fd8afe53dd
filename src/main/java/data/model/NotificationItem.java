/*
 * Notification record read from and written back to JSON under the keys type, message, ts and url.
 * Ordering puts the newest first by timestamp and breaks ties by type.
 */
package data.model;

import app.util.NullsafeComparators;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItem implements Comparable<NotificationItem> {

    public static NotificationItem fromJson(final JSONObject json) throws JSONException {

        NotificationItem item = new NotificationItem();
        // All four keys are required; getString and getLong throw JSONException when any is
        // missing.
        item.setType(json.getString("type"));
        item.setMessage(json.getString("message"));
        item.setTimestamp(json.getLong("ts"));
        item.setUrl(json.getString("url"));

        return item;
    }

    private String type;
    private String message;
    private Long timestamp;
    private String url;

    @Override
    public int compareTo(final NotificationItem item) {
        // reverse order
        int compareResult = item.getTimestamp().compareTo(getTimestamp());
        // The operands are swapped so larger timestamps sort first: ts 200 comes before ts 100.
        // Items built by fromJson always have a timestamp set.
        if (compareResult == 0) {
            // Equal timestamps fall back to comparing the types through
            // NullsafeComparators.compareNullable.
            compareResult = NullsafeComparators.compareNullable(getType(), item.getType(), true);
        }
        return compareResult;
    }

    public String getMessage() {
        return message;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getType());
        json.put("message", getMessage());
        // ts is written as the stored Long, so toJson output can be read back by fromJson.
        json.put("ts", getTimestamp());
        json.put("url", getUrl());
        return json;
    }
}
