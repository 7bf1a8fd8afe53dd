/*
 * Drives playback on a Cast receiver through a RemoteMediaClient and reports changes through
 * Playback.Callback. load, pause and seeks send load or seek requests to the receiver. Status and
 * metadata updates come back through RemoteListener into onRemoteStatusChanged and
 * updateCurrentItem, which map remote player states to Playback state codes and read the playing
 * item's id from the custom data; start must be called before those updates arrive.
 * pendingPosition and duration are local copies used while no session is connected, and a Wi-Fi
 * lock is held from a successful load until pause or stop.
 */
package app.playback;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import logging.Logger;
import app.media.MediaItem;
import app.media.MediaLibrary;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of Playback that talks to Cast.
 */
public class CastPlayback implements Playback {
    /**
     * Key under which the library item id travels in the Cast custom data, so remote updates can
     * be matched back to an item.
     */
    private static final String ITEM_ID = "ITEM_ID";

    private final MediaLibrary repository;
    private Playback.Callback callback;
    private int state;
    private volatile String mediaId;
    private final WifiManager.WifiLock wifiLock;
    /**
     * Last known or requested position in ms; it is the start position of every load request and
     * what getPosition returns while disconnected.
     */
    private volatile int pendingPosition;
    /**
     * Library duration of the current item, used by getDuration while disconnected; set only when
     * loadMedia switches to a different id.
     */
    private volatile int duration;
    private final Context context;
    private final RemoteMediaClient remoteClient;
    private final RemoteMediaClient.Listener remoteListener;
    /**
     * When true, a finished item is restarted from 0 instead of reporting completion.
     */
    private volatile boolean autoResume = false;

    public CastPlayback(MediaLibrary repository, Context context) {

        this.repository = repository;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.example.android.CAST_PLAYBACK_LOCK");
        // Not reference counted, so a single release frees it however many times load acquired it.
        wifiLock.setReferenceCounted(false);

        this.context = context;
        // Bound to the session current at construction; later calls keep using this client, while
        // isConnected looks up the current session each time.
        remoteClient = CastContext.getSharedInstance(context)
                .getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        remoteListener = new RemoteListener();
    }

    @Override
    public void start() {
        // Status updates reach this class only after start; stop(false) detaches the listener
        // again.
        remoteClient.addListener(remoteListener);
    }

    /**
     * @param itemId   id of the track to load
     * @param autoPlay whether playback starts once the track is loaded
     */
    private void loadMedia(String itemId, boolean autoPlay) throws JSONException {
        // Unknown ids or items without metadata throw IllegalArgumentException, which callers
        // catch and report as error_silent. The position resets to 0 only when the id differs from
        // the current one, so loading the same id again starts at pendingPosition.
        MediaItem item = repository.getTrackEntry(itemId);
        if(item != null && item.metadata != null) {
            if(!TextUtils.equals(itemId, mediaId)) {
                mediaId = itemId;
                duration = (int) repository.getDuration(itemId);
                pendingPosition = 0;
            }
        } else {
            throw new IllegalArgumentException("Invalid mediaId " + itemId);
        }
        // The library id is sent in the load request's custom data and inside the MediaInfo;
        // updateCurrentItem reads it back from the media info.
        JSONObject customData = new JSONObject();
        customData.put(ITEM_ID, itemId);
        MediaInfo media = buildMediaInfo(item.metadata, customData);
        remoteClient.load(media, autoPlay, this.pendingPosition, customData);
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public void stop(boolean notifyListeners) {
        // With notifyListeners false the listener is removed first, so the pause below produces no
        // further callbacks into this class.
        if(!notifyListeners) {
            remoteClient.removeListener(remoteListener);
        }
        try {
            if(remoteClient.hasMediaSession()) {
                remoteClient.pause();
            }
            // State becomes stopped even when there is no remote session to pause.
            state = 1; // stopped
            if (notifyListeners && callback != null) {
                callback.onStateChanged(state);
            }
        } catch(IllegalArgumentException e) {
            Logger.debug("Exception stopping cast playback");
            if (callback != null) {
                callback.onError("error_silent", 0);
            }
        }
        releaseWifiLock();
    }

    @Override
    public void pause() {
        try {
            if(remoteClient.hasMediaSession()) {
                remoteClient.pause();
                updatePosition();
            } else {
                // Without a remote session, the current item is loaded at pendingPosition with
                // autoplay off instead.
                loadMedia(mediaId, false);
            }

        } catch(JSONException | IllegalArgumentException e) {
            Logger.debug("Exception pausing cast playback");
            if(callback != null) {
                callback.onError("error_silent", 0);
            }
        }
        // Runs on success and on error alike, so a pause always drops the Wi-Fi lock.
        releaseWifiLock();
    }

    @Override
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    @Override
    public void seekTo(int position) {
        seekTo(position, false);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void load(String itemId) {
        try {
            loadMedia(itemId, true);
            // The lock is taken only after the load request was sent without throwing; state stays
            // buffering until the receiver reports playing.
            wifiLock.acquire();
            state = 6; // buffering
            if (callback != null) {
                callback.onStateChanged(state);
            }
        } catch(JSONException | IllegalArgumentException e) {
            releaseWifiLock();
            Logger.debug("Exception loading media");
            if(callback != null) {
                callback.onError("error_silent", 0);
            }
        }
    }

    @Override
    public boolean isConnected() {
        // Looked up on every call, so this reflects a session that ended after construction.
        CastSession castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        return castSession != null && castSession.isConnected();
    }

    @Override
    public void updatePosition() {
        // Snapshots the remote position, or keeps the pending one while disconnected, so a later
        // load starts from it.
        pendingPosition = getPosition();
    }

    @Override
    public boolean isPlaying() {
        return isConnected() && remoteClient.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return getPosition();
    }

    @Override
    public boolean isAutoResume() {
        return autoResume;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public int getDuration() {
        // While disconnected this falls back to the library duration stored by loadMedia.
        return isConnected() ? (int) remoteClient.getStreamDuration() : duration;
    }

    @Override
    public int getPosition() {
        return isConnected() ? (int) remoteClient.getApproximateStreamPosition() : pendingPosition;
    }

    @Override
    public void setPosition(int position) {
        this.pendingPosition = position;
    }

    private void releaseWifiLock() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void restart() {
        // Used for auto-resume: seeks to 0, or, without a media session, reloads the item with
        // autoplay.
        seekTo(0, true);
    }

    private void seekTo(int position, boolean notify) {
        // Without a current id there is nothing to seek or reload, so error_silent is reported.
        if(mediaId == null) {
            if(callback != null) {
                callback.onError("error_silent", 0);
            }
            return;
        }
        try{
            // With a live session only a seek is sent. Otherwise the position is stored first so
            // loadMedia starts there, autoplaying only when notify is true.
            if(remoteClient.hasMediaSession()) {
                remoteClient.seek(position);
                this.pendingPosition = position;
            } else {
                this.pendingPosition = position;
                loadMedia(mediaId, notify);
            }
        } catch(JSONException | IllegalArgumentException e) {
            Logger.debug("Exception pausing cast playback");
            if(callback != null) {
                callback.onError("error_silent", 0);
            }
        }
    }

    private static MediaInfo buildMediaInfo(MediaMetadataCompat item, JSONObject customData) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

        CharSequence title = item.getDescription().getTitle();
        CharSequence subtitle = item.getDescription().getSubtitle();
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title == null ? "" : title.toString());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, subtitle == null ? "" : subtitle.toString());
        // The art URI string is set as an already encoded path, so it is not encoded again.
        Uri uri = new Uri.Builder().encodedPath(item.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)).build();
        WebImage image = new WebImage(uri);
        mediaMetadata.addImage(image);
        mediaMetadata.addImage(image);

        // The MediaInfo content id is the media URI from the metadata, not the library id, which
        // goes in customData instead.
        String mediaId = item.getString("com.zenvitra.android.MEDIA_URI");

        return new MediaInfo.Builder(mediaId)
                .setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setCustomData(customData)
                .build();
    }

    private void updateCurrentItem() {
        MediaInfo mediaInfo = remoteClient.getMediaInfo();
        int status = remoteClient.getIdleReason();
        // idle reason 3: interrupted
        if(mediaInfo == null || status == 3) {
            return;
        }

        String mediaId = null;
        if(mediaInfo.getCustomData() != null) {
            mediaId = mediaInfo.getCustomData().optString(ITEM_ID, null);
        }
        // Only a non-null id that differs from the current one updates mediaId and fires
        // onMediaIdChanged; the position is refreshed either way.
        if(mediaId != null && !TextUtils.equals(this.mediaId, mediaId)) {
            this.mediaId = mediaId;
            if(callback != null) {
                callback.onMediaIdChanged(mediaId);
            }
        }
        updatePosition();
    }

    private void onRemoteStatusChanged() {
        MediaInfo mediaInfo = remoteClient.getMediaInfo();
        // Mapping example: remote playing 2 becomes state 3, remote paused 3 becomes 2, remote
        // buffering 4 becomes 6. Idle does not change state.
        int remoteState = remoteClient.getPlayerState();
        int reason = remoteClient.getIdleReason();
        // remote player states: 1 idle, 2 playing, 3 paused, 4 buffering
        switch (remoteState) {
            case 2:
                state = 3; // playing
                updateCurrentItem();
                if(callback != null) {
                    callback.onStateChanged(state);
                }
                break;
            case 3:
                state = 2; // paused
                updateCurrentItem();
                if(callback != null) {
                    callback.onStateChanged(state);
                }
                break;
            case 1:
                // Idle counts as completion only when the receiver finished the same item this
                // class tracks and some progress was recorded; any other idle update is ignored.
                String mediaId = null;
                if(mediaInfo != null && mediaInfo.getCustomData() != null) {
                    mediaId = mediaInfo.getCustomData().optString(ITEM_ID, null);
                }
                // idle reason 1: finished
                if(reason == 1 && TextUtils.equals(this.mediaId, mediaId) && pendingPosition > 0) {
                    // With autoResume on and a live session the item restarts via seekTo(0, true);
                    // otherwise onCompletion is reported.
                    if(autoResume && isConnected()) {
                        restart();
                    } else if(callback != null) {
                        callback.onCompletion();
                    }
                }
                break;
            case 4:
                state = 6; // buffering
                if (callback != null) {
                    callback.onStateChanged(state);
                }
                break;
            default:
                Logger.debug("State default : " + remoteState);
            }
    }

    /**
     * Only onStatusUpdated and onMetadataUpdated are handled; they route to onRemoteStatusChanged
     * and updateCurrentItem. The other hooks do nothing.
     */
    private class RemoteListener implements RemoteMediaClient.Listener {

        @Override
        public void onQueueStatusUpdated() { }

        @Override
        public void onPreloadStatusUpdated() { }

        @Override
        public void onStatusUpdated() {
            onRemoteStatusChanged();
        }

        @Override
        public void onSendingRemoteMediaRequest() { }

        @Override
        public void onMetadataUpdated() {
            updateCurrentItem();
        }

        @Override
        public void onAdBreakStatusUpdated() { }
    }
}
