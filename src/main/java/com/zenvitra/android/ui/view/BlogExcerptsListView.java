/*
 * Shows a header and a list of blog excerpts for one track, and opens the track's source when the
 * header is tapped. bindMetadata is the entry point: it asks the media library for the track's
 * source type, styles the header from that type, starts a background load of the track's blogs
 * into the adapter, and sets a header click handler. Tapping the header opens a web page, resolves
 * a redirect URL, or opens a category screen, depending on the track. Tapping an excerpt opens its
 * post URL. Each of these casts the constructor's context to Activity, so the view must be
 * inflated with an Activity context.
 */
package com.zenvitra.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.MusicPlayerActivity;
import com.zenvitra.android.ui.adapter.ExcerptsListAdapter;

import api.ApiSession;
import app.playback2.ApiClient;
import app.media.Blog;
import app.media.BlogParser;
import app.media.MediaItem;
import app.media.MediaLibrary;
import app.util.IntentUtils;
import media.MusicUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Displays snippet list of blog items related to the current track
 */

public class BlogExcerptsListView extends RelativeLayout implements ExcerptsListAdapter.OnExcerptClickListener {

    /**
     * Turns the response from the built API URL into Blog objects; it is used only from the
     * background task in loadExcerpts.
     */
    private final BlogParser excerptsLoader;
    private final MediaLibrary mediaRepository;
    private final Context context;

    private final ExcerptsListAdapter adapter;

    RecyclerView excerptsList;
    TextView titleView;
    TextView iconView;

    public BlogExcerptsListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;

        excerptsLoader = new BlogParser();
        mediaRepository = MediaLibrary.getInstance();

        View rootView = LayoutInflater.from(context).inflate(R.layout.excerpts_view, this, true);
        titleView = rootView.findViewById(R.id.excerpts_header_title);
        iconView = rootView.findViewById(R.id.excerpts_header_icon);
        excerptsList = rootView.findViewById(R.id.excerpts_list);

        // The view registers itself as the click listener, so excerpt taps reach onExcerptClick.
        adapter = new ExcerptsListAdapter();
        adapter.setOnExcerptClickListener(this);

        excerptsList.setLayoutManager(new LinearLayoutManager(context));
        excerptsList.setAdapter(adapter);
        // Nested scrolling is turned off so the list does not scroll apart from an enclosing
        // scrolling parent.
        excerptsList.setNestedScrollingEnabled(false);
    }

    /**
     * Each call starts a new task. doInBackground does the network fetch off the main thread, and
     * onPostExecute hands the result to the adapter on the main thread.
     */
    private void loadExcerpts(final String mediaId) {

        new AsyncTask<Void,Void,List<Blog>>() {

            @Override
            protected List<Blog> doInBackground(final Void ... params) {
                // Starts from the API base URL and appends tracks, then the media id, then blogs.
                ApiSession.Builder apiRequest = ApiClient.apiBaseUrl().toBuilder();
                apiRequest.appendSegment("tracks");
                apiRequest.appendPath(mediaId);
                apiRequest.appendSegment("blogs");

                try {
                    return excerptsLoader.fetchBlogs(apiRequest.build());
                } catch (IOException | JSONException ignored) {
                    // An IO or JSON failure yields an empty list, so the adapter is cleared rather
                    // than left with the previous track's excerpts.
                    return Collections.emptyList();
                }
            }

            @Override
            protected void onPostExecute(final List<Blog> excerpts) {

                if (adapter != null) {
                    // populate the list with excerpts
                    adapter.setExcerpts(excerpts);
                    adapter.notifyDataSetChanged();
                }

            }
        }.execute();

    }

    private void openBlog(final String mediaId,final String sourceType) {
        MediaItem source = mediaRepository.getTrackEntry(mediaId);
        if (MusicUtils.isPremiere(mediaId)) {
            MediaMetadataCompat metadata = source.metadata;
            if (metadata != null) {
                IntentUtils.openInBrowser((Activity) context, metadata.getString("com.zenvitra.android.WEB_URI"));
            }
        } else {
            // A switch on a null String throws NullPointerException, so sourceType must not be
            // null.
            switch (sourceType) {
                case "soundcloud": {
                    openRedirect(String.format("http://music.example/go/sc/%1$s", mediaId));
                    break;
                }
                case "bandcamp": {
                    openRedirect(String.format("http://music.example/go/bc/%1$s", mediaId));
                    break;
                }
                case "audius": {
                    openRedirect(String.format("http://music.example/go/au/%1$s", mediaId));
                    break;
                }
                // Any other source type opens the category stored under the BLOG metadata key.
                // Nothing happens when the metadata or that key is missing or empty.
                default: {
                    MediaMetadataCompat metadata = source.metadata;
                    if (metadata != null) {
                        String categoryId = metadata.getString("com.zenvitra.android.BLOG");
                        if (!TextUtils.isEmpty(categoryId)) {
                            // CLEAR_TOP with SINGLE_TOP brings back a MusicPlayerActivity that is
                            // already in the task, dropping the activities above it, instead of
                            // stacking a new one.
                            Intent intent = new Intent(context, MusicPlayerActivity.class)
                                    .setAction("com.zenvitra.android.OPEN_CATEGORY")
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .putExtra("com.zenvitra.android.CATEGORY_ID", categoryId);
                            context.startActivity(intent);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds a client that does not follow redirects, so the 3xx response itself arrives and its
     * Location header can be opened in the browser. A failed request and a response that is not a
     * redirect both do nothing.
     */
    private void openRedirect(final String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isRedirect()) {
                    IntentUtils.openInBrowser((Activity)context, response.header("Location"));
                }
                // Closing releases the response's connection and body.
                response.close();
            }
        });
    }

    /**
     * Sets the title text, the icon text and a shared background color from the source type. The
     * audius and default styles clear the icon text. Like openBlog, this requires a non-null
     * sourceType.
     */
    private void setHeaderStyle(String sourceType) {
        final Resources res = getResources();
        int headerColor;

        switch (sourceType) {
            case "soundcloud": {
                headerColor = res.getColor(R.color.sound_cloud);
                titleView.setText(res.getString(R.string.listen_on_sound_cloud));
                iconView.setText(res.getString(R.string.logo_sound_cloud));
                break;
            }
            case "bandcamp": {
                headerColor = res.getColor(R.color.bandcamp);
                titleView.setText(res.getString(R.string.playing_from_bandcamp));
                iconView.setText(res.getString(R.string.logo_bandcamp));
                break;
            }
            case "audius": {
                headerColor = res.getColor(R.color.audius);
                titleView.setText(res.getString(R.string.playing_from_audius));
                iconView.setText(null);
                break;
            }
            default: {
                headerColor = res.getColor(R.color.dark_background_alpha_60);
                titleView.setText(res.getString(R.string.recently_posted_on));
                iconView.setText(null);
                break;
            }
        }

        titleView.setBackgroundColor(headerColor);
        iconView.setBackgroundColor(headerColor);
    }

    @Override
    public void onExcerptClick(final Blog excerpt) {
        IntentUtils.openInBrowser((Activity) context, excerpt.metadata.getString("com.zenvitra.android.POST_URL"));
    }

    /**
     * A null media id returns at once, so the header, the list and the click handler keep whatever
     * an earlier bind set.
     */
    public void bindMetadata(final MediaDescriptionCompat metadata) {
        String mediaId = metadata.getMediaId();
        if (mediaId == null) {
            return;
        }

        final String sourceType = mediaRepository.getMediaType(mediaId);
        setHeaderStyle(sourceType);
        loadExcerpts(mediaId);

        // The new listener replaces the previous one and captures this bind's mediaId and
        // sourceType.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openBlog(mediaId, sourceType);
            }
        });
    }
}
