/*
 * Supplies a ViewPager with one page per media item, in the order the items were added.
 * instantiateItem inflates the page and fills whichever of the album art, title and artist views
 * the layout has. It also gives the page a gesture detector that reports taps and mostly vertical
 * flings, with the page's position. The page view itself is the pager's key object, which
 * isViewFromObject and destroyItem rely on. Items are only appended, and the caller must notify
 * the pager afterwards.
 */
package com.zenvitra.android.ui.adapter;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.PagerAdapter;

import app.playback2.ImageLoader;

import com.zenvitra.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per queued item, built from the given layout: its album art and, where the layout has
 * them, title and artist. A vertical fling or a tap on a page goes to the listener; horizontal
 * drags stay with the pager.
 */
public class AlbumArtPagerAdapter extends PagerAdapter {

    /**
     * Every call passes the page view and the position that page was built for.
     */
    public interface OnAlbumArtListener {
        void onFlingUp(View view, int position);

        void onFlingDown(View view, int position);

        void onItemClick(View view, int position);
    }

    private final Context context;
    private final int layoutResId;
    /**
     * Append-only; a pager position is an index into this list.
     */
    private final List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
    /**
     * Read when a gesture happens, so a listener set or cleared after pages exist still applies to
     * those pages.
     */
    private OnAlbumArtListener listener;

    public AlbumArtPagerAdapter(Context context, @LayoutRes int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public void setListener(OnAlbumArtListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the pager; callers call notifyDataSetChanged.
     */
    public void addItem(MediaBrowserCompat.MediaItem item) {
        items.add(item);
    }

    /**
     * The position of the item with this media id, or -1 when there is none or the id is null.
     */
    public int indexOfItem(String mediaId) {
        if (mediaId != null) {
            for (int i = 0; i < items.size(); i++) {
                // TextUtils.equals would also match two nulls, but the null check above keeps a
                // null id from matching an item that has no id.
                if (TextUtils.equals(mediaId, items.get(i).getMediaId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        final View view = LayoutInflater.from(context).inflate(layoutResId, container, false);
        MediaDescriptionCompat description = items.get(position).getDescription();

        ImageView albumArt = view.findViewById(R.id.album_art);
        if (albumArt != null && description.getIconUri() != null) {
            ImageLoader.getInstance().loadLargeThumb(description.getIconUri().toString(), albumArt);
        }
        TextView title = view.findViewById(R.id.title);
        if (title != null) {
            title.setText(description.getTitle());
        }
        TextView artist = view.findViewById(R.id.artist);
        if (artist != null) {
            artist.setText(description.getSubtitle());
        }

        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly vertical fling is taken. With velocityX 900 and velocityY -1200 it
                // counts as a fling up, because a negative Y is upward on screen. With velocityY
                // 500 and velocityX 900 it returns false and the fling is left alone.
                if (listener == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                if (velocityY < 0) {
                    listener.onFlingUp(view, position);
                } else {
                    listener.onFlingDown(view, position);
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's answer decides whether the page consumes this touch event.
                return detector.onTouchEvent(event);
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view removed here is the key object that instantiateItem returned.
        container.removeView((View) object);
    }
}
