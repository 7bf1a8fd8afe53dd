/*
 * Binds favorite-capable track rows in a browse list where at most one row at a time can be swiped
 * open to show buttons for moving the track between favorite lists. A left swipe arrives through
 * onPageRequested, the LoadCallback hook that SwipeCallback calls, which records selectedPosition.
 * Each later bind slides that row's overlay open and resets every other row's. Buttons and a
 * colored marker follow the track's favorite list id in its metadata. Button taps go out through
 * FavoriteListener, and plain row taps go to the base listener.
 */
package com.zenvitra.android.ui.adapter;

import android.graphics.Color;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitra.android.R;

import java.util.List;

import app.media.MediaItem;

import app.playback2.UriRouter;

import app.browse.LoadCallback;

public class FavoriteAdapter extends MediaBrowseAdapter implements LoadCallback {
  public interface FavoriteListener {
    void onSelectionChanged(int position);
    void onFavoriteToggled(int adapterPosition, int listId, int prevListId);
  }

  private FavoriteListener favoriteListener;
  /**
   * Adapter position of the one opened row, or RecyclerView.NO_POSITION when none is open.
   */
  private int selectedPosition;
  /**
   * Marker colors indexed directly by favorite list id, so ids 0 to 3 each get a color and any
   * other id gets no marker.
   */
  private int[] favColors = {
      R.color.playlist_all_light,
      R.color.playlist_1_light,
      R.color.playlist_2_light,
      R.color.playlist_3_light };


  public FavoriteAdapter(FragmentActivity context) {
    super(context);
    // Needed because the int field starts at 0, which would otherwise mark the first row as
    // opened.
    onDataChanged();
  }

  public void setOnFavoriteListener(FavoriteListener l) {
    favoriteListener = l;
  }

  @Override
  public void onDataChanged() {
    // Here this only clears the selection, so the next bind of any row closes its overlay.
    selectedPosition = RecyclerView.NO_POSITION;
  }

  @Override
  public void onPageRequested(int adapterPosition, int direction) {
    int prevPosition = selectedPosition;
    // Rebinds the previously opened row so its overlay slides back. The check skips this when
    // nothing was open, when the same row is swiped again, or when the old position is past the
    // end of the list. Only the old row is rebound here.
    if ((prevPosition != adapterPosition) && (prevPosition >= 0) && (prevPosition < getItemCount())) {
      notifyItemChanged(selectedPosition);
    }
    selectedPosition = adapterPosition;
    if (favoriteListener != null) {
      favoriteListener.onSelectionChanged(selectedPosition);
    }
  }

  @Override
  protected void bindPlayableViewHolder(MediaBrowserCompat.MediaItem item, final PlayableViewHolder holder, final int position) {
    super.bindPlayableViewHolder(item, holder, position);
    final MediaItem mediaItem = dataManager.getTrackEntry(item.getMediaId());
    final int state = getItemState(mediaItem.metadata);

    // Holders are recycled, so the offset is set both ways: the opened row's overlay moves left by
    // the full row width and all others go back to 0.
    if (selectedPosition == position) {
      holder.overlay.setTranslationX(-holder.itemView.getWidth());
    } else {
      holder.overlay.setTranslationX(0);
    }
    // State 0 gets hidden buttons, a transparent marker and no overlay click handler; any other
    // state gets the favorite controls.
    if (state == 0) {
      bindFavButtons(holder, null);
      bindFavMarker(holder, null);
      holder.overlay.setOnClickListener(null);
    } else {
      bindFavButtons(holder, mediaItem.metadata);
      bindFavMarker(holder, mediaItem.metadata);
      holder.overlay.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the opened row closes it by clearing the selection and rebinding the row.
          // Tapping a closed row passes the click on unless its state is 2. Both read the position
          // at tap time.
          if (selectedPosition == holder.getAdapterPosition()) {
            onDataChanged();
            notifyItemChanged(holder.getAdapterPosition());
          } else {
            if (state != 2) {
              if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
              }
            }
          }
        }
      });
    }
  }

  private void bindFavButtons(final PlayableViewHolder holder, MediaMetadataCompat mediaMetadata) {
    // The number of sibling favorite playlists decides how many buttons are shown; null metadata
    // or a null list hides every button.
    final List<String> favoriteListUris = UriRouter.getSiblingUriStrings(UriRouter.favoritesPlaylistUri);
    if (mediaMetadata == null || favoriteListUris == null) {
      for (int buttonIndex = 0; buttonIndex < holder.favButtons.size(); ++buttonIndex) {
        ImageButton button = holder.favButtons.get(buttonIndex);
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(null);
      }
      return;
    }

    // Button index i stands for list id i + 1, so a track in list 2 shows the selected icon on the
    // second button.
    final int favoriteListId = (int)mediaMetadata.getLong("com.zenvitra.android.FAVORITE_LIST_ID");
    for (int buttonIndex = 0; buttonIndex < holder.favButtons.size(); ++buttonIndex) {
      int listId = buttonIndex + 1;
      ImageButton button = holder.favButtons.get(buttonIndex);
      // Example: with two sibling lists and three buttons, the third button is hidden and loses
      // its click handler.
      if (buttonIndex < favoriteListUris.size()) {
        button.setVisibility(View.VISIBLE);
        button.setImageResource(favoriteListId == listId ? R.drawable.playlist_selected : R.drawable.playlist_add);
        final int buttonListId = listId;
        button.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (favoriteListener != null) {
              // For a track in list 2, tapping the second button reports new id 0 and previous id
              // 2, and tapping the first reports 1 and 2.
              favoriteListener.onFavoriteToggled(holder.getAdapterPosition(), buttonListId == favoriteListId ? 0 : buttonListId, favoriteListId);
            }
          }
        });
      } else {
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(null);
      }
    }
  }

  private void bindFavMarker(PlayableViewHolder holder, MediaMetadataCompat mediaMetadata) {
    int favListId = -1;
    // Only rated holders get a marker; others keep -1 and end up transparent.
    if (mediaMetadata != null && holder.rated) {
      favListId = (int)mediaMetadata.getLong("com.zenvitra.android.FAVORITE_LIST_ID");
    }
    if (favListId >= 0 && favListId < favColors.length) {
      int color = holder.imageView.getResources().getColor(favColors[favListId]);
      holder.favMarker.setBackgroundColor(color);
    } else {
      holder.favMarker.setBackgroundColor(Color.TRANSPARENT);
    }
  }
}
