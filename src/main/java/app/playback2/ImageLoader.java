/*
 * Wraps one Picasso instance built on the application context. The view loaders all go through
 * load(), which turns an empty URL into null. They differ only in sizing: cropped to fill, fitted
 * inside, or untouched. loadOffline adapts the app's own Target to Picasso's, forbids network
 * fetches, and keeps the adapter in a map until it reports success or failure.
 */
package app.playback2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import picasso.Target;

/**
 * Loads images into views and targets with Picasso. getInstance returns null until init has run.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final Picasso picasso;
    /**
     * Picasso holds targets weakly: each offline load's adapter is kept here until it reports.
     */
    private final Map<Target, com.squareup.picasso.Target> offlineTargets =
            Collections.synchronizedMap(new HashMap<Target, com.squareup.picasso.Target>());

    private ImageLoader(Context context) {
        // A new Picasso is built for each init; the global Picasso singleton is not used.
        picasso = new Picasso.Builder(context).build();
    }

    public static void init(Context context) {
        // The application context is used, so no activity is held; each call replaces the
        // instance.
        instance = new ImageLoader(context.getApplicationContext());
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * A thumbnail fills its view, cropped.
     */
    public void loadThumb(String url, ImageView view) {
        // fit() defers decoding until the view has been measured, and it requires an ImageView
        // target.
        load(url).fit().centerCrop().into(view);
    }

    public void loadLargeThumb(String url, ImageView view) {
        // Large thumbnails load exactly like small ones.
        loadThumb(url, view);
    }

    /**
     * A whole image fits inside its view.
     */
    public void loadImage(String url, ImageView view) {
        load(url).fit().centerInside().into(view);
    }

    /**
     * The image as it is, with no resizing.
     */
    public void loadImageRaw(String url, ImageView view) {
        load(url).into(view);
    }

    /**
     * Loads from the memory or disk cache only, never from the network.
     */
    public void loadOffline(Uri uri, final Target target) {
        com.squareup.picasso.Target adapter = new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The entry is removed before the callback, so the adapter can be released even if
                // the target throws.
                offlineTargets.remove(target);
                target.onBitmapLoaded(bitmap, from);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                offlineTargets.remove(target);
                // Only the drawable is passed on; the exception is dropped here.
                target.onBitmapFailed(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // The entry is not removed here, because the load is still under way.
                target.onPrepareLoad(placeHolderDrawable);
            }
        };
        // The entry is put before the load starts, because Picasso may answer at once from memory
        // and remove it inside into(); putting it afterwards would leave a stale entry.
        offlineTargets.put(target, adapter);
        picasso.load(uri).networkPolicy(NetworkPolicy.OFFLINE).into(adapter);
    }

    /**
     * An empty URL loads nothing, as a null one does.
     */
    private RequestCreator load(String url) {
        // Picasso rejects an empty path with an exception but accepts null as no image, so an
        // empty URL is mapped to null.
        return picasso.load(TextUtils.isEmpty(url) ? null : url);
    }
}
