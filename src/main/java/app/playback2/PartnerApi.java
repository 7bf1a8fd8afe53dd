package app.playback2;

import android.content.Context;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * getInstance returns null until init has run; the client is taken from HttpClientHolder at
 * construction.
 */
public class PartnerApi {

    private static PartnerApi instance;

    private Context context;
    private OkHttpClient client;

    private PartnerApi(Context context) {
        this.context = context;

        this.client = HttpClientHolder.getInstance().getClient();
    }

    private Call buildRequest(HttpUrl url) {
        // every request carries the client_id query parameter
        String clientId = "YOUR_CLIENT_ID";
        HttpUrl urlWithClientId = url.newBuilder().addQueryParameter("client_id", clientId).build();

        Request.Builder builder = new Request.Builder().url(urlWithClientId).cacheControl(CacheControl.FORCE_NETWORK);
        return client.newCall(builder.build());
    }

    public static void init(Context context) {
        instance = new PartnerApi(context);
    }

    public static PartnerApi getInstance() {
        return instance;
    }

    public Call getPlayRequest(String id) {
        // The id is placed into the path through %1$s as given, so it has to be a bare track id.
        String format = System.getProperty("zenvitra.partner.url", "http://api-partners.soundcloud.com") + "/tracks/soundcloud:tracks:%1$s/play";
        return buildRequest(HttpUrl.get(String.format(format, id)));
    }

    /**
     * Creates a call for the given url with a ts query parameter.
     * @param url the url to request
     * @param timestamp the value of the ts parameter
     * @return a call for the timestamped url
     */
    public Call getTimestampedRequest(String url, long timestamp) {
        return buildRequest(HttpUrl.get(url).newBuilder().addQueryParameter("ts", String.valueOf(timestamp)).build());
    }
}
