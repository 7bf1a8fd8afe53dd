/*
 * Runs the app's music playback as a media browser service: onCreate builds a
 * MediaPlaybackController from the shared MediaLibrary, a PlaybackQueue and a LocalPlayback, then
 * exposes it through a MediaSessionCompat whose callback is the controller's own. The controller
 * and queue report back through the UI and queue callbacks, which the service mirrors into session
 * metadata, playback state, queue and a shared sessionExtras bundle that every extras change
 * re-sends as a session event. Browse requests are answered from the library, asynchronously when
 * the data is not loaded yet. One main-thread handler runs a once-a-second progress reporter and a
 * 30-second checkpoint logger, while a separate handler stops the service 30 seconds after
 * playback stops unless it has resumed. Cast session callbacks swap the controller between local
 * and cast playback.
 */
package com.zenvitra.android.musicplayer.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import app.media.MediaLibrary;
import app.media.MediaLibrary.LoadCallback;
import app.notification.MediaNotificationController;
import app.playback.LocalPlayback;
import app.playback.MediaPlaybackController;
import app.playback.Playback;
import app.playback.PlaybackQueue;
import app.playback.PlaybackQueue.QueueListener;
import app.playback.CastPlayback;
import app.playback2.AnalyticsTracker;
import app.playback2.AppSettings;
import app.playback2.TrackLoader;
import app.playback2.TrackReporter;
import app.playback2.UriRouter;
import app.proxy.LocalProxyServer;
import media.MusicUtils;
import network.ConnectivityReceiver;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import androidx.mediarouter.media.MediaRouter;
import core.AppContextHolder;
import logging.Logger;

/**
 * Acts as the controller's UI callback and as the connectivity listener; the controller is built
 * with this service as both context and callback.
 */
public class MusicService extends MediaBrowserServiceCompat implements
        MediaPlaybackController.PlaybackUiCallback, ConnectivityReceiver.ConnectivityListener {

    private MediaSessionCompat mediaSession;
    private MediaPlaybackController player;
    private MediaNotificationController notificationManager;
    private AnalyticsTracker analytics;

    private MediaRouter mediaRouter;
    private ConnectivityReceiver connectivityReceiver;

    private SessionManager sessionManager;
    private SessionManagerListener<CastSession> castListener;
    private Bundle sessionExtras;
    private MediaLibrary musicLibrary;
    private Handler handler;
    private TrackLoader reporter;

    /**
     * Stages of per-track play reporting: REPORT_START after play begins, REPORT_END after the
     * 30-second report, REPORT_DONE after the near-end report or before any play.
     */
    private enum ReportState {
        REPORT_START,
        REPORT_END,
        REPORT_DONE
    }

    private ReportState reportState = ReportState.REPORT_DONE;
    private LocalProxyServer proxyServer;
    /**
     * Handles the delayed self-stop scheduled by onStopped; a weak reference keeps a pending
     * message from holding the service alive.
     */
    private StopHandler stopHandler = new StopHandler(this);

    private static class StopHandler extends Handler {
        private final WeakReference<MusicService> serviceRef;

        @Override
        public void handleMessage(Message msg) {
            MusicService service = serviceRef.get();
            // Does nothing if the service was collected or the controller has no playback yet; a
            // playing player vetoes the stop.
            if ((service != null) && (service.player.getPlayer() != null)) {
                if (service.player.getPlayer().isPlaying()) {
                    Logger.log("Ignoring delayed stop since the media player is in use.");
                    return;
                }

                Logger.log("Stopping service with delay handler.");
                service.stopSelf();
            }
        }

        private StopHandler(MusicService service) {
            serviceRef = new WeakReference<>(service);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = AnalyticsTracker.getInstance();
        handler = new Handler();
        musicLibrary = MediaLibrary.getInstance();
        // The proxy server is started here and stopped in onDestroy; getProxyPort is only
        // meaningful between the two.
        proxyServer = new LocalProxyServer(AppContextHolder.getInstance().getContext());
        proxyServer.start();

        // queueListener is a field initialized at construction, so it is already set here.
        PlaybackQueue queue = new PlaybackQueue(musicLibrary, queueListener);
        Playback playback = new LocalPlayback(this, musicLibrary);
        player = new MediaPlaybackController(this, this, musicLibrary, queue, playback);

        // Start a new MediaSession
        this.mediaSession = new MediaSessionCompat(this, "MusicService");
        // The session token must be set during onCreate so browser clients that connect can reach
        // this session.
        this.setSessionToken(mediaSession.getSessionToken());
        this.mediaSession.setCallback(player.getSessionCallback());
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        sessionExtras = new Bundle();
        // Needs both mediaSession and sessionExtras already created, since it writes the mode
        // flags into the bundle and publishes it.
        onModesChanged();

        player.updatePlaybackState(null);

        player.restoreLastQueue();

        notificationManager = new MediaNotificationController(this);

        // Cast is only wired up off TV mode and with Play Services available, so sessionManager
        // and castListener may stay null.
        if (!MusicUtils.isTvMode(this) &&
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Check for detecting Cast devices
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castListener = new CastSessionListener();
            sessionManager.addSessionManagerListener(castListener, CastSession.class);
        }

        mediaRouter = MediaRouter.getInstance(getApplicationContext());

        // Create the connectivity receiver
        connectivityReceiver = new ConnectivityReceiver(this);
        connectivityReceiver.setListener(this);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Started once here; the task reposts itself every second until onDestroy removes it.
        startProgressReporting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Handler work is cancelled first so neither reporting loop touches the player or session
        // after they are torn down.
        stopProgressReporting();
        stopCheckpoints();

        unregisterReceiver(connectivityReceiver);

        proxyServer.stop();

        player.stopWithError(null);

        Logger.log(" ---> [onDestroy] MediaNotificationManager.stopNotification()");
        notificationManager.stopNotification();

        if (sessionManager != null)
            sessionManager.removeSessionManagerListener(castListener, CastSession.class);

        // Clears any pending delayed stop so it cannot fire after destruction, and the session is
        // released last because earlier steps still use it.
        stopHandler.removeCallbacksAndMessages(null);
        mediaSession.release();
    }

    // Called when launching with Context.startService(). Can be called multiple times.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        super.onStartCommand(intent, flags, startId);

        Logger.log(" ---> [onStartCommand] MediaNotificationManager.startNotification()");
        notificationManager.startNotification();

        // START_STICKY restarts can deliver a null intent, which then only starts the notification
        // and cancels any pending stop.
        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("CMD_NAME");

            // Only intents with this action and a non-null command reach the switch; any other
            // intent, including this action without a command, goes to the media button handler,
            // and an unknown command does nothing.
            if ("com.zenvitra.android.ACTION_CMD".equals(action) && cmd != null)
                switch (cmd) {
                    case "com.zenvitra.android.PREV":
                        player.skipToPrevious();
                        break;
                    case "com.zenvitra.android.RATE":
                        player.toggleRatingCurrent();
                        break;
                    case "com.zenvitra.android.PAUSE":
                        player.pausePlayback();
                        break;
                    case "com.zenvitra.android.STOP":
                        player.stopWithError(null);
                        break;
                    case "com.zenvitra.android.NEXT":
                        player.skipToNext();
                        break;
                    case "com.zenvitra.android.PLAY":
                        player.playCurrent();
                        break;
                    case "com.zenvitra.android.TOGGLE_PLAY_PAUSE":
                        player.togglePlayPause();
                        break;
                    case "com.zenvitra.android.STOP_CASTING":
                        // Uses the shared Cast context directly; passing true ends the session and
                        // stops receiver playback, after which the cast listener, if registered,
                        // switches back to local playback.
                        CastContext.getSharedInstance(this)
                                .getSessionManager()
                                .endCurrentSession(true);
                        break;
                }
            else
                MediaButtonReceiver.handleIntent(mediaSession, intent);
        }

        // Any start request cancels a pending delayed stop, so a command arriving within 30
        // seconds of a stop keeps the service alive.
        stopHandler.removeCallbacksAndMessages(null);
        return START_STICKY;
    }

    @Override
    public void onPlaylistLoaded(String playlistId) {
        notifyChildrenChanged(playlistId);
    }

    @Override
    public void onPlayStarting() {
        // Activates the session on the first play so media buttons and controllers are routed
        // here.
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }

        stopHandler.removeCallbacksAndMessages(null);
        // Starts the service as a foreground service, which goes through onStartCommand and starts
        // the notification.
        ContextCompat.startForegroundService(
                getApplicationContext(),
                new Intent(getApplicationContext(), MusicService.class)
        );

        // REPORT_START is set before the reporter and checkpoints are reset, so the progress task
        // begins counting toward the 30-second report for this track; updateReporter removes any
        // old checkpoint chain before a new one is scheduled.
        reportPlayStart();
        updateReporter();
        logEvent("play");
        startCheckpoints();
    }

    @Override
    public void setNotificationClearable(boolean clearable) {
        notificationManager.setShowCompactActions(clearable);
    }

    /**
     * Queue events from PlaybackQueue: an empty queue publishes an error state, an index change
     * starts playback at the new index, and a ready track becomes the session metadata.
     */
    private final QueueListener queueListener = new QueueListener() {

        @Override
        public void onQueueEmpty() {
            player.updatePlaybackState("error_silent");
        }

        @Override
        public void onIndexChanged(int newIndex) {
            player.playCurrent();
        }

        @Override
        public void onQueueLoaded(String playlistId, List<MediaSessionCompat.QueueItem> queue) {

            // The playlist id joins the mode and cast keys in the shared extras, so clients get
            // every key in each extras event.
            sessionExtras.putString("CATEGORY_ID", playlistId);
            mediaSession.setExtras(sessionExtras);
            mediaSession.sendSessionEvent("com.zenvitra.android.EXTRAS_CHANGED", sessionExtras);

            mediaSession.setQueue(queue);
            mediaSession
                .setQueueTitle(
                        UriRouter.getPageTitle(
                                UriRouter.parseUri(playlistId),
                                getResources()
                        )
                );

            // Sent after setQueue and setQueueTitle so a client reacting to this event already
            // sees the new queue.
            mediaSession.sendSessionEvent("com.zenvitra.android.QUEUE_CHANGED", sessionExtras);
        }

        @Override
        public void onTrackReady(MediaMetadataCompat metadata) {
            mediaSession.setMetadata(metadata);
        }
    };

    /**
     * Runs every second for the life of the service and reports play progress. Example: at 31500
     * ms pos is 31, inside the 30–34 window, so the first report fires and the stage becomes
     * REPORT_END; with a 180 s track the second fires once pos reaches 119 (at least 118.8). If
     * playback skips past second 34 the first report never fires, and the end report then never
     * fires either.
     */
    private final Runnable reportProgressTask = new Runnable() {
        @Override
        public void run() {

            Playback localPlayer = player.getPlayer();

            if ((reportState != ReportState.REPORT_DONE) &&
                    localPlayer != null &&
                    localPlayer.isPlaying()) {

                int pos = localPlayer.getCurrentPosition() / 1000;
                int duration = localPlayer.getDuration() / 1000;

                String trackId = player.currentMediaId();

                if (trackId != null) {
                    if ((reportState == ReportState.REPORT_START) && (pos >= 30) && (pos < 35)) {
                        reportState = ReportState.REPORT_END;
                        TrackReporter.getInstance().reportPlayback(trackId, pos);
                        reportTrackEvent("play", "30s");
                    } else if (
                        (reportState == ReportState.REPORT_END) &&
                        (duration > 0) &&
                        (pos >= duration * 0.66f)
                    ) {
                        reportState = ReportState.REPORT_DONE;
                        TrackReporter.getInstance().reportPlayback(trackId, pos);
                    }
                }
            }

            // Reposted whether or not anything was reported, so the loop keeps running through
            // pauses and track changes.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Logs a checkpoint every 30 seconds while playing; once the player is not playing the chain
     * ends until onPlayStarting schedules it again.
     */
    private final Runnable checkpointTask = new Runnable() {
        @Override
        public void run() {
            Playback localPlayer = player.getPlayer();
            if (localPlayer != null && localPlayer.isPlaying()) {
                logEvent("checkpoint");
                handler.postDelayed(this, 30000);
            }
        }
    };

    @Override
    public void restoreQueue(boolean restoring) {
        // Only when restoring: after a sync that changed data, every loaded category is refreshed
        // so connected browsers reload it.
        if (restoring) {
            musicLibrary.syncIfNeeded(new LoadCallback() {
                @Override
                public void onComplete(boolean synced) {
                    if (synced) {
                        for (String categoryId : musicLibrary.getLoadedIds()) {
                            notifyChildrenChanged(categoryId);
                        }
                    }
                }
            });
        }
    }

    public int getProxyPort() {
        return proxyServer.getPort();
    }

    @Override
    public void onModesChanged() {
        // All four mode keys are rewritten each time, while CATEGORY_ID and CAST_NAME set
        // elsewhere stay in the same bundle.
        sessionExtras.putBoolean("REPEAT", player.isRepeat());
        sessionExtras.putBoolean("SHUFFLE", player.isShuffle());
        sessionExtras.putInt("PREVIEW_MODE", player.getPreviewMode());
        sessionExtras.putLong("PREVIEW_DURATION", AppSettings.getInstance().getPreviewDurationMs());
        mediaSession.setExtras(sessionExtras);
        mediaSession.sendSessionEvent("com.zenvitra.android.EXTRAS_CHANGED", sessionExtras);
    }

    @Override
    public void onStopped() {
        stopCheckpoints();

        // A paused player is logged as "pause"; any other state counts as "stop".
        logEvent(player.getPlayerState() == PlaybackStateCompat.STATE_PAUSED ? "pause" : "stop");

        // Removing first keeps only one delayed stop pending; StopHandler acts on it 30 seconds
        // later unless playback has resumed.
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, 30000);
    }

    @Override
    public void onItemRemoved(String trackId) {
        // The removed item's id is passed as the parent whose children changed.
        notifyChildrenChanged(trackId);
    }

    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat state) {
        mediaSession.setPlaybackState(state);
    }

    private void startProgressReporting() {
        handler.post(reportProgressTask);
    }

    private void stopProgressReporting() {
        handler.removeCallbacks(reportProgressTask);
    }

    private void reportPlayStart() {
        reportState = ReportState.REPORT_START;
        reportTrackEvent("play", "start");
    }

    /**
     * Keeps one TrackLoader per id the library returns for the current track: the same id as the
     * current reporter's URL reuses it, a different id creates a new one, and an empty or null id
     * clears it, making logEvent a no-op.
     */
    private void updateReporter() {
        stopCheckpoints();

        String artistId = musicLibrary.getSoundCloudId(player.currentMediaId());
        if (!TextUtils.isEmpty(artistId)) {
            if ((reporter == null) || !TextUtils.equals(artistId, reporter.getUrl())) {
                reporter = new TrackLoader(artistId);
            }
        } else {
            reporter = null;
        }
    }

    private void stopCheckpoints() {
        handler.removeCallbacks(checkpointTask);
    }

    /**
     * Nothing is sent when there is no current media id.
     */
    private void reportTrackEvent(String event, String label) {
        String trackId = player.currentMediaId();
        if (trackId != null) {
            analytics.trackEvent(trackId, event, label);
        }
    }

    private void startCheckpoints() {
        handler.postDelayed(checkpointTask, 30000);
    }

    private void logEvent(String event) {
        if (reporter != null) {
            reporter.addPending(event);
        }
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The root returned depends on the calling client's uid.
        return musicLibrary.getRoot(clientUid);
    }

    @Override
    public void onLoadChildren(final String parentMediaId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // A null result means the children are not loaded yet, unlike an empty list.
        List<MediaBrowserCompat.MediaItem> tracksOrCategories = musicLibrary.getChildren(parentMediaId, getResources());
        if (tracksOrCategories != null) {
            result.sendResult(tracksOrCategories);
        } else {
            // detach lets the result be sent later from the load callback; a failed load sends an
            // empty list rather than null.
            result.detach();
            musicLibrary.loadFirstPage(parentMediaId, new LoadCallback() {
                @Override
                public void onComplete(boolean success) {
                    result.sendResult(
                            success
                                    ? musicLibrary.getChildren(parentMediaId, getResources())
                                    : Collections.emptyList()
                    );
                }
            });
        }
    }

    @Override
    public void onLoadItem(String mediaId, final MediaBrowserServiceCompat.Result<MediaBrowserCompat.MediaItem> result) {
        // Always loads asynchronously; on failure the client receives null for the item.
        result.detach();
        musicLibrary.loadItem(mediaId, new LoadCallback() {
            @Override
            public void onComplete(boolean success) {
                result.sendResult(
                        success
                                ? musicLibrary.getMediaItem(mediaId)
                                : null
                );
            }
        });
    }

    /**
     * Only start, ending and end act; the other callbacks are deliberately empty.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionResumeFailed(CastSession castSession, int error) {}

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {}

        @Override
        public void onSessionStartFailed(CastSession castSession, int error) {}

        @Override
        public void onSessionStarting(CastSession castSession) {}

        @Override
        public void onSessionResuming(CastSession castSession, String sessionId) {}

        @Override
        public void onSessionSuspended(CastSession castSession, int reason) {}

        @Override
        public void onSessionEnded(CastSession castSession, int error) {
            // Removing CAST_NAME and re-sending the extras tells clients casting is over, and the
            // router is unlinked from the session before local playback takes over.
            sessionExtras.remove("CAST_NAME");
            mediaSession.setExtras(sessionExtras);
            mediaSession.sendSessionEvent("com.zenvitra.android.EXTRAS_CHANGED", sessionExtras);

            Playback newPlayback = new LocalPlayback(MusicService.this, musicLibrary);
            mediaRouter.setMediaSessionCompat(null);
            player.switchPlayer(newPlayback, false);
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            // Saves the current position before the cast session closes.
            player.getPlayer().updatePosition();
        }

        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            // Publishes the receiver's display name to clients through the shared extras.
            sessionExtras.putString("CAST_NAME", castSession.getCastDevice().getFriendlyName());
            mediaSession.setExtras(sessionExtras);
            mediaSession.sendSessionEvent("com.zenvitra.android.EXTRAS_CHANGED", sessionExtras);

            // The local position is saved first, so the receiver starts where local playback was.
            player.getPlayer().updatePosition();
            Playback newPlayback = new CastPlayback(musicLibrary, MusicService.this);
            // Links the session to the media router while casting, then hands the controller a new
            // cast playback with true, the reverse of onSessionEnded.
            mediaRouter.setMediaSessionCompat(mediaSession);
            player.switchPlayer(newPlayback, true);
        }
    }

}
