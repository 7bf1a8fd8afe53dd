/*
 * Supplies the pages of a what's-new slider from a list of feed items. Type index 1 becomes a full
 * image page, and type index 3 an album premiere page with art, title, artist and release date.
 * getView reuses a view through the holder stored in its tag or inflates a new one, then binds it
 * by type; other type indices get no view. Every page except the last shows a right arrow. Taps go
 * to ItemClickListener with the page position, item type and URL. When the shown page changes, its
 * view becomes the DynamicHeightViewPager's height source.
 */
package com.zenvitra.android.ui.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.playback2.ImageLoader;
import data.model.FeedItem;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.view.DynamicHeightViewPager;

import java.util.Date;
import java.util.List;

import app.browse.RecyclingPagerAdapter;

/**
 * Adapter for the media items slider view pager
 */
public class WhatsNewSliderItemsPagerAdapter extends RecyclingPagerAdapter {

  public interface ItemClickListener {
    void onItemClick(int position, String type, String url);
  }

  /**
   * Base holder shared by both page types; ButterKnife fills the annotated fields through the
   * matching view binding class.
   */
  public static class ViewHolder {
    @BindView(R.id.right_arrow)
    ImageView rightArrow;

    final View itemView;

    ViewHolder(View view) {
      this.itemView = view;
      ButterKnife.bind(this, view);
    }
  }

  public static class SingleImageViewHolder extends ViewHolder {
    @BindView(R.id.image)
    ImageView imageView;

    SingleImageViewHolder(View view) {
      super(view);
    }
  }

  public static class PremiereViewHolder extends ViewHolder {
    @BindView(R.id.album_art)
    ImageView imageView;
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.artist)
    TextView artistView;
    @BindView(R.id.release_date)
    TextView releaseDateView;

    PremiereViewHolder(View view) {
      super(view);
    }
  }

  /**
   * Stored as given, not copied; getCount and every lookup read it directly.
   */
  private final List<FeedItem> items;
  private ItemClickListener listener;
  /**
   * Last page handed to the pager as its height source; -1 lets the first call, for page 0, go
   * through.
   */
  private int selectedPosition = -1;

  public WhatsNewSliderItemsPagerAdapter(
      List<FeedItem> items) {
    this.items = items;
  }

  /**
   * Single images recycle as type 0 and premieres as type 1; other items are never recycled.
   */
  @Override
  public int getViewTypeForPosition(int position) {
    int feedItemType = items.get(position).getTypeIndex();
    return feedItemType == 1 ? 0 : feedItemType == 3 ? 1 : -1;
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
    // Acts only when the primary page changes, so the pager is not reset on every call. If the
    // view is null, the position is not recorded and the next call tries again. The container must
    // be a DynamicHeightViewPager for the cast to work.
    if (position != selectedPosition) {
      DynamicHeightViewPager viewPager = (DynamicHeightViewPager) container;
      View view = (View) object;
      if (viewPager != null && view != null) {
        selectedPosition = position;
        viewPager.setHeightSourceView(view);
      }
    }
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    FeedItem item = items.get(position);
    ViewHolder viewHolder;
    if (convertView != null) {
      // A reused view carries its holder in its tag, set below when the view was first made.
      viewHolder = (ViewHolder) convertView.getTag();
    } else {
      viewHolder = createViewHolder(parent, item.getTypeIndex());
      if (viewHolder == null) {
        // Items that are neither single images nor premieres get no holder, and null is returned
        // for them.
        return null;
      }
      convertView = viewHolder.itemView;
      convertView.setTag(viewHolder);
    }
    bindViewHolder(viewHolder, position);
    return convertView;
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }

  @Override public int getViewTypeCount() {
    // Matches the two recycled types, 0 and 1, returned by getViewTypeForPosition.
    return 2;
  }

  private ViewHolder createViewHolder(ViewGroup parent, int feedItemType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view;
    switch (feedItemType) {
      case 1:
        view = inflater.inflate(R.layout.whats_new_single_image, parent, false);
        return new SingleImageViewHolder(view);
      case 3:
        view = inflater.inflate(R.layout.whats_new_album_premiere, parent, false);
        return new PremiereViewHolder(view);
    }
    return null;
  }

  private void bindViewHolder(ViewHolder viewHolder, int position) {
    FeedItem item = items.get(position);
    // Casts by type index with the same cases that chose the layout in createViewHolder, so type 1
    // gets a SingleImageViewHolder and type 3 a PremiereViewHolder.
    switch (item.getTypeIndex()) {
      case 1:
        bindSingleImage(item, (SingleImageViewHolder) viewHolder, position);
        break;
      case 3:
        bindPremiere(item, (PremiereViewHolder) viewHolder, position);
        break;
    }
  }

  private void bindSingleImage(final FeedItem item, SingleImageViewHolder viewHolder, final int position) {
    // An empty URL clears the view, as the loader takes it for none.
    ImageLoader.getInstance().loadImage(item.getImageUrl(), viewHolder.imageView);
    // On a five-page slider only page 4, the last, hides its arrow; GONE also removes the arrow's
    // space.
    viewHolder.rightArrow.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Reports the position captured at bind time together with the item's type and URL.
          listener.onItemClick(position, item.getType(), item.getUrl());
        }
      }
    });
  }

  private void bindPremiere(final FeedItem item, PremiereViewHolder viewHolder, final int position) {
    // An empty URL clears the view, as the loader takes it for none.
    ImageLoader.getInstance().loadLargeThumb(item.getImageUrl(), viewHolder.imageView);
    viewHolder.titleView.setText(item.getAlbumName());
    viewHolder.artistView.setText(item.getArtistName());
    // The time is taken as milliseconds since the epoch. Zero or negative means no date, and the
    // text is then cleared so a reused view does not keep an old date.
    if (item.getOutTime() > 0) {
      String releaseDate = viewHolder.itemView.getContext().getString(R.string.album_release_date,
          (String) DateFormat.format("MMM dd, yyyy", new Date(item.getOutTime())));
      viewHolder.releaseDateView.setText(releaseDate);
    } else {
      viewHolder.releaseDateView.setText(null);
    }
    viewHolder.rightArrow.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(position, item.getType(), item.getUrl());
        }
      }
    });
  }
}
