package app.playback2;

import android.content.Context;

import lb.a0_2;
import lb.v_2;
import lb.y_2;

/**
 * getInstance returns null until init has run; the client is taken from HttpClientHolder at
 * construction.
 */
public class PartnerApi {

    private static PartnerApi instance;

    private Context context;
    private y_2 client;

    private PartnerApi(Context context) {
        this.context = context;

        this.client = HttpClientHolder.getInstance().getClient();
    }

    private lb.e_2 buildRequest(v_2 url) {
        // every request carries the client_id query parameter
        String clientId = "YOUR_CLIENT_ID";
        v_2 urlWithClientId = url.j().d("client_id", clientId).e();

        a0_2.a_2 builder = new a0_2.a_2().q(urlWithClientId).c(lb.d_2.n);
        return client.d(builder.b());
    }

    public static void init(Context context) {
        instance = new PartnerApi(context);
    }

    public static PartnerApi getInstance() {
        return instance;
    }

    public lb.e_2 getPlayRequest(String id) {
        // The id is placed into the path through %1$s as given, so it has to be a bare track id.
        String format = System.getProperty("zenvitra.partner.url", "http://api-partners.soundcloud.com") + "/tracks/soundcloud:tracks:%1$s/play";
        return buildRequest(v_2.l(String.format(format, id)));
    }

    /**
     * Creates a call for the given url with a ts query parameter.
     * @param url the url to request
     * @param timestamp the value of the ts parameter
     * @return a call for the timestamped url
     */
    public lb.e_2 getTimestampedRequest(String url, long timestamp) {
        return buildRequest(v_2.l(url).j().d("ts", String.valueOf(timestamp)).e());
    }
}
