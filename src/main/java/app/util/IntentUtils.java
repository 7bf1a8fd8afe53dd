package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.zenvitra.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class IntentUtils {

    public static void openPlayStore(final Activity activity, String extra) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A null extra becomes an empty string; otherwise it is URL-encoded before it fills
            // the store address template.
            intent.setData(Uri.parse(activity.getString(R.string.play_store_address, extra != null ? URLEncoder.encode(extra, "UTF-8") : "")));
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            showToast(activity, activity.getString(R.string.cant_resolve_search), Toast.LENGTH_SHORT);
        }
    }

    public static void openInCustomTab(final Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            if (Patterns.WEB_URL.matcher(url).matches()) {

                new CustomTabsIntent.Builder()
                        .setToolbarColor(activity.getResources().getColor(R.color.dark_background_material))
                        .build()
                        .launchUrl(activity, Uri.parse(url));

            } else {

                // The toast shows the URL after prefixing, not the raw input.
                showToast(activity, activity.getString(R.string.invalid_source_url, url), Toast.LENGTH_SHORT);

            }
        } else {
            showToast(activity, activity.getString(R.string.missing_source_url_to_open), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same checks as openInCustomTab, but hands the URL to any app that handles ACTION_VIEW.
     */
    public static void openInBrowser(final Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            if (Patterns.WEB_URL.matcher(url).matches()) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);

            } else {

                showToast(activity, activity.getString(R.string.invalid_source_url, url), Toast.LENGTH_SHORT);

            }
        } else {
            showToast(activity, activity.getString(R.string.missing_source_url_to_open), Toast.LENGTH_SHORT);
        }
    }

    public static void shareTrack(final Activity activity, MediaDescriptionCompat track) {
        if(track == null) {
            showToast(activity, activity.getString(R.string.missing_track_to_share), Toast.LENGTH_SHORT);
        } else {
            String url = "http://tracks.example/track/" + track.getMediaId();

            final CharSequence creator = track.getSubtitle();
            final CharSequence title = track.getTitle();

            Intent intent= new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // A null subtitle or title is concatenated as the text "null".
            intent.putExtra(Intent.EXTRA_SUBJECT, creator + " - " + title);
            intent.putExtra(Intent.EXTRA_TEXT, "#nowplaying " + title + " by " + creator + " on @tracks [" + url + "]");
            // A chooser makes the user pick the target app each time.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_song)));
        }
    }

    public static void showToast(final Activity activity, final String text, final int length) {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts, so this
        // works from background threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, length).show();
            }
        });
    }

    public static Map<String, String> parseQueryString(String query) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<>();
        // Keys keep their first-seen order; a repeated key keeps its position but takes the last
        // value.
        for (String param : query.split("&")) {
            // A parameter without "=" gives -1 here, and substring then throws
            // StringIndexOutOfBoundsException; an empty query does the same.
            int delimiterPos = param.indexOf("=");
            // Splitting at the first "=" means "a=b=c" maps a to "b=c"; decoding after splitting
            // keeps encoded %26 and %3D inside values.
            result.put(URLDecoder.decode(param.substring(0,delimiterPos), "UTF-8"),
                    URLDecoder.decode(param.substring(1 + delimiterPos), "UTF-8"));
        }
        return result;
    }
}
