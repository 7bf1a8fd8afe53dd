package picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

/** Represents an arbitrary listener for image loading; Picasso loads into it as into its own. */
public interface Target extends com.squareup.picasso.Target {
  @Override
  void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

  void onBitmapFailed(Drawable errorDrawable);

  /**
   * Picasso's form of the failure; the cause is dropped.
   */
  @Override
  default void onBitmapFailed(Exception e, Drawable errorDrawable) {
    onBitmapFailed(errorDrawable);
  }

  /**
   * Called before loading starts, with the placeholder.
   */
  void onPrepareLoad(Drawable placeHolderDrawable);
}
