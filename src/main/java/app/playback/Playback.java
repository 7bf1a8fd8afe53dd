package app.playback;

/**
 * Interface representing either local or cast playback.
 */
public interface Playback {

    /**
     * A callback interface for playback components.
     */
    interface Callback {

        void onCompletion();

        void onStateChanged(int state);

        /**
         * error is a string key such as "error_silent" or "error_playback". errorCode is 0 unless
         * a player error supplies one.
         */
        void onError(String error, int errorCode);

        void onMediaIdChanged(String mediaId);
    }

    void start();

    void setMediaId(String mediaId);

    void load(String mediaId);

    void stop(boolean notifyListeners);

    void pause();

    void seekTo(int position);

    void setCallback(Callback callback);

    boolean isConnected();

    boolean isPlaying();

    // 0 none, 1 stopped, 2 paused, 3 playing, 6 buffering
    int getState();

    /**
     * May read the live player, unlike getPosition.
     */
    int getCurrentPosition();

    int getPosition(); // works even when not connected

    int getDuration();

    /**
     * Only stores the value, no seek.
     */
    void setPosition(int position);

    void updatePosition();

    String getMediaId();

    boolean isAutoResume();

    void setAutoResume(boolean bool);
}
