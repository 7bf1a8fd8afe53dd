package picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Represents an arbitrary listener for image loading. */
public interface Target {
  void onBitmapLoaded(Bitmap bitmap, ImageTarget.LoadedFrom from);

  void onBitmapFailed(Drawable errorDrawable);

  /**
   * Called before loading starts, with the placeholder.
   */
  void onPrepareLoad(Drawable placeHolderDrawable);
}
