/*
 * Handles one socket per call. It parses the request line into a media id and a remote URL, scans
 * the headers for a starting byte offset, then picks or creates the cache proxy and hands it the
 * socket. The proxy is kept in a field across calls, so consecutive requests for the same id, such
 * as seeks within one track, reuse it.
 */
package app.proxy;

import android.content.Context;

import config.CacheConfig;
import server.SocketListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the player's request to the local proxy, `GET /<mediaId>?<remoteUrl>` with an optional
 * `Range: bytes=<first>-`, and has it served from the cache. One MediaPlayerCacheProxy serves every
 * request for the current track; a request for another track replaces it.
 */
public class ProxyRequestListener implements SocketListener {
    /**
     * Only the start of the range is read, so "bytes=500-999" still gives 500 and the end is
     * ignored. At most 18 digits are accepted, so the value always fits in a long.
     */
    private static final Pattern RANGE = Pattern.compile("(?i)range:\\s*bytes=(\\d{1,18})-.*");

    private final Context context;
    private MediaPlayerCacheProxy proxy;

    public ProxyRequestListener(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Socket socket) throws IOException {
        // ISO-8859-1 maps each byte to one char, so header bytes are read exactly as sent.
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        // String.valueOf turns the null line of a closed stream into "null", which then fails the
        // check below instead of throwing a NullPointerException.
        String[] requestLine = String.valueOf(reader.readLine()).split(" ");
        int query = requestLine.length < 2 ? -1 : requestLine[1].indexOf('?');
        // query < 2 rejects an empty id, because in "/?url" the '?' is at index 1.
        if (!requestLine[0].equals("GET") || query < 2 || !requestLine[1].startsWith("/")) {
            throw new IOException("Unexpected request: " + String.join(" ", requestLine));
        }
        String mediaId = requestLine[1].substring(1, query);
        String remoteUrl = requestLine[1].substring(query + 1);

        long rangeBegin = 0;
        String line;
        // Reading stops at the blank line that ends the headers; a later Range line overrides an
        // earlier one.
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            Matcher range = RANGE.matcher(line);
            if (range.matches()) {
                rangeBegin = Long.parseLong(range.group(1));
            }
        }

        // A new id marks the old proxy as no longer serving before replacing it; the same id keeps
        // the old proxy even when remoteUrl differs.
        if (proxy == null || !proxy.getSourceId().equals(mediaId)) {
            if (proxy != null) {
                proxy.markNotServing();
            }
            proxy = new MediaPlayerCacheProxy(context, new CacheConfig(mediaId, remoteUrl));
        }
        proxy.serve(socket, rangeBegin);
    }
}
