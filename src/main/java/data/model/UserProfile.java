/*
 * Parses a user profile from JSON, filling fallbacks for a missing display name and picture and
 * converting the loved time from seconds to milliseconds. uid, username and the favorites_count
 * object are required. The remaining fields default when absent.
 */
package data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    public static UserProfile fromJson(final JSONObject json) throws JSONException {

        UserProfile userProfile = new UserProfile();
        // getLong throws JSONException when uid is missing or not numeric.
        userProfile.setUid(json.getLong("uid"));

        String username = json.getString("username");
        userProfile.setUsername(username);

        String fullname = json.optString("fullname");
        // An explicit JSON null, an empty name or a whitespace-only name all fall back to the
        // username, so a fullname of "  " becomes the username.
        if (json.isNull("fullname") || TextUtils.isEmpty(fullname.trim())) {
            fullname = username;
        }
        userProfile.setFullName(fullname);

        String userpic = json.optString("userpic");
        // Unlike the name, the picture is not trimmed, so a whitespace-only value is kept. Only
        // null or empty values get the default image.
        if (json.isNull("userpic") || TextUtils.isEmpty(userpic)) {
            userpic = "http://static.example/images/bg-album-art.gif"; // default userpic
        }
        userProfile.setUserPic(userpic);

        // favorites_count must be present as an object. Only its "item" count is read, defaulting
        // to 0.
        final JSONObject fc = json.getJSONObject("favorites_count");

        userProfile.setFavoritesCount(fc.optLong("item"));
        userProfile.setFriend(json.optBoolean("is_friend"));
        // Seconds become milliseconds: 1700 gives 1700000, and an absent ts_loved gives 0.
        userProfile.setLovedTimestamp(json.optLong("ts_loved") * 1000L);

        return userProfile;
    }

    private long uid;
    private String username;
    private String fullName;
    private String userPic;
    private long favoritesCount;
    private boolean friend;
    private long lovedTimestamp;

    public long getFavoritesCount() {
        return favoritesCount;
    }

    public long getLovedTimestamp() {
        return lovedTimestamp;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserPic() {
        return userPic;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFavoritesCount(final long favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public void setLovedTimestamp(final long lovedTimestamp) {
        this.lovedTimestamp = lovedTimestamp;
    }

    public void setFriend(final boolean friend) {
        this.friend = friend;
    }

    public void setFullName(final String fullName) {
        this.fullName = fullName;
    }

    public void setUserPic(final String userPic) {
        this.userPic = userPic;
    }

    public void setUid(final long uid) {
        this.uid = uid;
    }

    public void setUsername(final String username) {
        this.username = username;
    }
}
