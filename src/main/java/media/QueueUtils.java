/*
 * Builds and searches MediaSession queues. loadQueue fetches a media id's tracks from the library,
 * optionally shuffles them and numbers them as queue items. The index helpers scan a queue from
 * the start and return -1 when nothing matches.
 */
package media;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.text.TextUtils;

import app.media.MediaLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueueUtils {

  private static List<QueueItem> toQueueItems(List<MediaMetadataCompat> tracks) {
    List<QueueItem> result = new ArrayList<>();
    int index = 0;
    for (MediaMetadataCompat track : tracks) {
      // Each track is rebuilt through the Builder before its description is taken; queue ids are
      // the positions 0, 1, 2 and so on in the final order.
      track = new MediaMetadataCompat.Builder(track).build();
      result.add(new QueueItem(track.getDescription(), index));
      ++index;
    }
    return result;
  }

  public static int indexOfQueueId(List<QueueItem> queue, long queueId) {
    int index = 0;
    for (MediaSessionCompat.QueueItem item : queue) {
      if (queueId == item.getQueueId()) {
        return index;
      }
      ++index;
    }
    return -1;
  }

  public static int indexOfMediaId(List<QueueItem> queue, String mediaId) {
    // A null media id never matches, even an item whose media id is also null.
    if (mediaId == null) {
      return -1;
    }
    int index = 0;
    for (MediaSessionCompat.QueueItem item : queue) {
      if (TextUtils.equals(mediaId, item.getDescription().getMediaId())) {
        return index;
      }
      ++index;
    }
    return -1;
  }

  public static List<QueueItem> loadQueue(String mediaId, MediaLibrary library, boolean shuffle) {
    List<MediaMetadataCompat> tracks = library.getTracks(mediaId);
    if (shuffle) {
      // Shuffles the returned list in place before numbering, so the queue ids follow the shuffled
      // order.
      Collections.shuffle(tracks);
    }
    return toQueueItems(tracks);
  }

  public static boolean isValidIndex(int index, List<QueueItem> queue) {
    return queue != null
        && index >= 0
        && index < queue.size();
  }
}
