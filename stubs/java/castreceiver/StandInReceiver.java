package castreceiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzah;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.cast.zzo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Cast receiver device running the default media player: no device and no Play
 * services can be reached here. It takes the place of the device connection under the served
 * RemoteMediaClient, so the client's own code builds the media-channel requests (LOAD, PLAY, PAUSE,
 * SEEK, STOP, GET_STATUS) and reads the MEDIA_STATUS answers. Like a receiver it fetches a loaded
 * item's contentId (the stand-in API server's WAV) to learn its duration, plays it on the clock
 * and goes idle with FINISHED at its end. Answers come later on the main thread, as from a device.
 * The client is attached through the served library's internal hooks (zzah, zzo), the way the
 * framework's CastSession attaches it.
 */
public class StandInReceiver implements zzo {

    public static final String MEDIA_NAMESPACE = "urn:x-cast:com.google.cast.media";

    private final CastDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Cast.MessageReceivedCallback> channels = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final RemoteMediaClient client;
    private final Runnable finish = this::finish;

    private JSONObject media;
    private int mediaSessionId;
    private String playerState = "IDLE";
    private String idleReason;
    /** Seconds played at {@link #since} (elapsed realtime, ms). */
    private double position;
    private long since;
    private double volume = 1;
    private boolean muted;

    public StandInReceiver(String friendlyName) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, "stand-in-receiver", false);
        SafeParcelWriter.writeString(parcel, 4, friendlyName, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        device = CastDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        client = new RemoteMediaClient(new zzah(null));
        client.zza(this);
        setMessageReceivedCallbacks(client.getNamespace(), client);
    }

    public CastDevice getDevice() {
        return device;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    /** Every media-channel request received, oldest first. */
    public List<JSONObject> getRequests() {
        return requests;
    }

    /** The loaded item as the sender described it, with the duration the receiver found. */
    public JSONObject getMedia() {
        return media;
    }

    public String getPlayerState() {
        return playerState;
    }

    public double getPosition() {
        return "PLAYING".equals(playerState)
                ? position + (SystemClock.elapsedRealtime() - since) / 1000.0 : position;
    }

    @Override
    public PendingResult<Status> sendMessage(String namespace, String message) {
        // Messages on any other namespace are dropped but still reported as sent, where a real
        // receiver application would get them.
        if (MEDIA_NAMESPACE.equals(namespace)) {
            try {
                JSONObject request = new JSONObject(message);
                requests.add(request);
                main.post(() -> answer(request));
            } catch (JSONException e) {
                return PendingResults.immediatePendingResult(Status.RESULT_INTERNAL_ERROR);
            }
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    private void answer(JSONObject request) {
        long requestId = request.optLong("requestId");
        switch (request.optString("type")) {
            case "LOAD":
                load(request);
                return;
            case "PLAY":
                moveTo(getPosition(), "PLAYING");
                break;
            case "PAUSE":
                moveTo(getPosition(), "PAUSED");
                break;
            case "SEEK":
                String resume = request.optString("resumeState");
                moveTo(request.optDouble("currentTime", 0), "PLAYBACK_START".equals(resume) ? "PLAYING"
                        : "PLAYBACK_PAUSE".equals(resume) ? "PAUSED" : playerState);
                break;
            case "STOP":
                stopPlayer();
                break;
            case "GET_STATUS":
                break;
            default:
                send(reply("INVALID_REQUEST", requestId));
                return;
        }
        sendStatus(requestId);
    }

    private void load(JSONObject request) {
        int session = ++mediaSessionId;
        media = request.optJSONObject("media");
        position = request.optDouble("currentTime", 0);
        playerState = "BUFFERING";
        idleReason = null;
        main.removeCallbacks(finish);
        sendStatus(0);
        String contentId = media == null ? null : media.optString("contentId");
        new Thread(() -> {
            double duration = fetchDuration(contentId);
            main.post(() -> {
                if (session != mediaSessionId) {
                    return;
                }
                long requestId = request.optLong("requestId");
                if (duration < 0) {
                    idle("ERROR");
                    send(reply("LOAD_FAILED", requestId));
                } else {
                    try {
                        media.put("duration", duration);
                    } catch (JSONException ignored) {
                    }
                    moveTo(position, request.optBoolean("autoplay", true) ? "PLAYING" : "PAUSED");
                }
                sendStatus(requestId);
            });
        }).start();
    }

    /** Reads the WAV header of the content: its length in seconds, or -1 if it can't be had. */
    private static double fetchDuration(String contentId) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(contentId).openConnection();
            connection.setRequestProperty("Range", "bytes=0-43");
            try (InputStream in = connection.getInputStream()) {
                byte[] header = new byte[44];
                new DataInputStream(in).readFully(header);
                ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                // Bytes 40 and 28 of a canonical 44-byte WAV header hold the data size and the
                // byte rate: 441000 bytes at 176400 bytes a second give 2.5 s. Any other format or
                // header layout fails or gives a wrong length, where a real receiver learns the
                // duration from the media itself.
                return (double) wav.getInt(40) / wav.getInt(28);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** The receiver application stops (casting was stopped): the item is dropped. */
    void stopPlayer() {
        media = null;
        idle("CANCELLED");
    }

    private void moveTo(double seconds, String state) {
        double duration = media == null ? 0 : media.optDouble("duration", 0);
        position = Math.min(seconds, duration);
        since = SystemClock.elapsedRealtime();
        playerState = state;
        main.removeCallbacks(finish);
        if ("PLAYING".equals(state)) {
            main.postDelayed(finish, (long) ((duration - position) * 1000));
        }
    }

    private void finish() {
        position = media.optDouble("duration", 0);
        idle("FINISHED");
        sendStatus(0);
    }

    private void idle(String reason) {
        main.removeCallbacks(finish);
        playerState = "IDLE";
        idleReason = reason;
    }

    private void sendStatus(long requestId) {
        JSONObject message = reply("MEDIA_STATUS", requestId);
        try {
            JSONArray statuses = new JSONArray();
            if (mediaSessionId > 0) {
                JSONObject status = new JSONObject()
                        .put("mediaSessionId", mediaSessionId)
                        .put("playbackRate", 1)
                        .put("playerState", playerState)
                        .put("currentTime", getPosition())
                        .put("supportedMediaCommands", 15)
                        .put("volume", new JSONObject().put("level", volume).put("muted", muted));
                if (idleReason != null) {
                    status.put("idleReason", idleReason);
                }
                if (media != null) {
                    status.put("media", media);
                }
                statuses.put(status);
            }
            message.put("status", statuses);
        } catch (JSONException ignored) {
        }
        send(message);
    }

    private static JSONObject reply(String type, long requestId) {
        try {
            return new JSONObject().put("type", type).put("requestId", requestId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(JSONObject message) {
        Cast.MessageReceivedCallback channel = channels.get(MEDIA_NAMESPACE);
        if (channel != null) {
            channel.onMessageReceived(device, MEDIA_NAMESPACE, message.toString());
        }
    }

    @Override
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
        channels.put(namespace, callback);
    }

    @Override
    public void removeMessageReceivedCallbacks(String namespace) {
        channels.remove(namespace);
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void requestStatus() {
    }

    @Override
    public int getActiveInputState() {
        return -1;
    }

    @Override
    public int getStandbyState() {
        return -1;
    }

    @Override
    public ApplicationMetadata getApplicationMetadata() {
        return null;
    }

    @Override
    public String getApplicationStatus() {
        return null;
    }

    @Override
    public void setVolume(double volume) {
        // Volume and mute only change the values echoed in the next media status. A device would
        // apply the change and report it at once.
        this.volume = volume;
    }

    @Override
    public double getVolume() {
        return volume;
    }

    @Override
    public void setMute(boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean isMute() {
        return muted;
    }

    /** Launching and joining receiver applications is the session's job; not asked here. */
    @Override
    public PendingResult<Cast.ApplicationConnectionResult> zzf(String applicationId, String sessionId) {
        return null;
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> zzc(String applicationId, LaunchOptions options) {
        return null;
    }

    @Override
    public void zzn(String sessionId) {
    }
}
