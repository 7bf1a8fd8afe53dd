/*
 * Tests LocalProxyServer against a hand-written HTTP track server on a loopback ServerSocket. The
 * accept loop hands each connection to its own thread, which runs answer. get builds a proxy URL
 * whose path is the media id and whose query is the upstream track URL, then sends it with OkHttp.
 * The flags cutsOff and ignoresRange change the upstream replies. They are volatile because the
 * server threads read them. The tests check that a full play is served and then cached, that a
 * Range request gets a 206 slice, and that a broken download followed by a server that ignores
 * ranges never serves misplaced bytes.
 */
package app.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import download.TaskExecutor;
import files.CacheFiles;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class LocalProxyServerTest {
    /**
     * Filled from a fixed seed, so the track has the same content on every run.
     */
    private static final byte[] TRACK = new byte[10000];

    static {
        new Random(7).nextBytes(TRACK);
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /** The track server cuts the body off after 5000 bytes. */
    private volatile boolean cutsOff;
    /** The track server answers every request with the whole track, whatever its Range. */
    private volatile boolean ignoresRange;
    private ServerSocket upstream;
    private LocalProxyServer proxy;

    @Before
    public void setUp() throws IOException {
        TaskExecutor.initialize();
        // Port 0 takes any free port. Binding to loopback keeps the track server local to the
        // test.
        upstream = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // Loops until tearDown closes the socket, which makes accept throw and ends this
                // thread.
                while (true) {
                    Socket client = upstream.accept();
                    // One thread per connection, so a reply still being written does not hold up
                    // the next request.
                    new Thread(() -> answer(client)).start();
                }
            } catch (IOException closed) {
            }
        });
        accept.start();
        proxy = new LocalProxyServer(context);
        proxy.start();
    }

    @After
    public void tearDown() throws IOException {
        proxy.stop();
        upstream.close();
    }

    /**
     * The track's server: the whole track with its length, or 206 with a requested range; cutsOff
     * and ignoresRange change that.
     */
    private void answer(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            int start = 0;
            int end = TRACK.length - 1;
            // Reads header lines up to the blank line ending the head, and only Range is parsed.
            // For example, "bytes=3000-" leaves the end empty, giving start 3000 and end 9999.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                Matcher range = Pattern.compile("(?i)range: bytes=(\\d+)-(\\d*)").matcher(line);
                if (range.matches()) {
                    start = Integer.parseInt(range.group(1));
                    end = range.group(2).isEmpty() ? end : Integer.parseInt(range.group(2));
                }
            }
            if (ignoresRange) {
                start = 0;
                end = TRACK.length - 1;
            }
            // 200 only when the whole track is asked for. Otherwise 206 with a Content-Range such
            // as bytes 3000-9999/10000.
            String status = start == 0 && end == TRACK.length - 1 ? "200 OK"
                    : "206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + TRACK.length;
            OutputStream out = socket.getOutputStream();
            // Content-Length always states the full range length, even when cutsOff shortens the
            // body, so the client sees the body end early.
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: audio/mpeg\r\nContent-Length: "
                    + (end - start + 1) + "\r\nConnection: close\r\n\r\n").getBytes());
            out.write(TRACK, start, cutsOff ? 5000 : end - start + 1);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private Response get(String mediaId, String range) throws IOException {
        // The upstream address travels as the query string of the proxy URL.
        String url = "http://127.0.0.1:" + proxy.getPort() + "/" + mediaId + "?http://127.0.0.1:"
                + upstream.getLocalPort() + "/serve/public/" + mediaId;
        Request.Builder request = new Request.Builder().url(url);
        if (range != null) {
            request.header("Range", range);
        }
        return new OkHttpClient().newCall(request.build()).execute();
    }

    @Test
    public void playingThroughTheProxyServesTheTrackAndCachesIt() throws Exception {
        try (Response response = get("track-1", null)) {
            assertEquals(200, response.code());
            assertArrayEquals(TRACK, response.body().bytes());
        }

        File cacheDir = CacheFiles.getCacheDir(context);
        String cached = null;
        // Caching finishes after the response has been read, so the test polls for up to 100
        // rounds of 50 ms, about 5 s.
        for (int i = 0; i < 100 && cached == null; i++) {
            cached = CacheFiles.findCachedFile(cacheDir, "track-1");
            Thread.sleep(50);
        }
        assertNotNull(cached);
        assertArrayEquals(TRACK, Files.readAllBytes(new File(cached).toPath()));
    }

    @Test
    public void aRangeRequestGetsTheBytesFromItsStart() throws Exception {
        try (Response response = get("track-2", "bytes=3000-")) {
            assertEquals(206, response.code());
            // From byte 3000 of a 10000-byte track the range ends at 9999.
            assertEquals("bytes 3000-9999/10000", response.header("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(TRACK, 3000, TRACK.length), response.body().bytes());
        }
    }

    @Test
    public void aPartFetchedAgainFromAServerThatIgnoresRangesIsNotCachedAtTheWrongPlace() throws Exception {
        // The first download stops after 5000 of the 10000 declared bytes, leaving only part of
        // the track behind.
        cutsOff = true;
        // The failed download may shut the player's socket before its head is sent.
        try (Response response = get("track-3", null)) {
            readWhatArrives(response);
        } catch (IOException brokenOffBeforeTheHead) {
        }
        cutsOff = false;
        // On the second play, a request for any offset gets the track from byte 0, so bytes taken
        // at face value would land at the wrong place.
        ignoresRange = true;

        try (Response response = get("track-3", null)) {
            byte[] served = readWhatArrives(response);
            // Only what arrived is compared, since the body may break off. Each byte must match
            // the track from its start.
            assertArrayEquals(Arrays.copyOf(TRACK, served.length), served);
        }
    }

    /** The bytes that arrive before the body ends or breaks off. */
    private static byte[] readWhatArrives(Response response) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        try (InputStream in = response.body().byteStream()) {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException brokenOff) {
        }
        return bytes.toByteArray();
    }
}
