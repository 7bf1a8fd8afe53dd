/*
 * Host contract for the current media id, selection, subscription state and refresh.
 */
package app.ui;

public interface MusicSourceCallbacks {
    void setMediaId(String mediaId);
    String getMediaId();
    boolean isSubscribed();
    String getSelectedMediaId();
    void onMediaSelected(String id);
    void refresh();
}
