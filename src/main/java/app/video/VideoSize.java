package app.video;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;

/**
 * Immutable size value that travels through a Bundle; equality and hashing use all four fields.
 */
public final class VideoSize implements Bundleable {
  /**
   * Zero width and height, with the same defaults as the two-argument constructor: rotation 0 and
   * ratio 1.0.
   */
  public static final VideoSize EMPTY = new VideoSize(0, 0);
  public final int width;
  public final int height;
  public final int unappliedRotationDegrees;
  public final float pixelWidthHeightRatio;

  public VideoSize(int width, int height) {
    this(width, height, 0,1.0f);
  }

  public VideoSize(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    this.width = width;
    this.height = height;
    this.unappliedRotationDegrees = unappliedRotationDegrees;
    this.pixelWidthHeightRatio = pixelWidthHeightRatio;
  }

  /**
   * Keys are the field index in base 36, so field 3 becomes "3"; renumbering fields would break
   * bundles already written.
   */
  private static String keyFor(int field) {
    return Integer.toString(field, Character.MAX_RADIX);
  }

  public static final Creator<VideoSize> CREATOR = VideoSize::fromBundle;

  private static VideoSize fromBundle(Bundle bundle) {
    // Missing keys fall back to the constructor defaults, so an empty Bundle gives a value equal
    // to EMPTY.
    int width = bundle.getInt(keyFor(0), /* defaultValue= */ 0);
    int height = bundle.getInt(keyFor(1), /* defaultValue= */ 0);
    int unappliedRotationDegrees = bundle.getInt(keyFor(2), /* defaultValue= */ 0);
    float pixelWidthHeightRatio = bundle.getFloat(keyFor(3), /* defaultValue= */ 1);
    return new VideoSize(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
  }

  @Override
  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt(keyFor(0), width);
    bundle.putInt(keyFor(1), height);
    bundle.putInt(keyFor(2), unappliedRotationDegrees);
    bundle.putFloat(keyFor(3), pixelWidthHeightRatio);
    return bundle;
  }

  /**
   * Compares two VideoSize objects for equality.
   *
   * This function checks if the two VideoSize objects are the same reference.
   * It then compares the width, height, unappliedRotationDegrees,
   * and pixelWidthHeightRatio properties for equality.
   * If all these properties are equal, the function returns true,
   * indicating that both VideoSize objects are deemed equal.
   * If any of these properties are not equal, it returns false,
   * indicating that they are not equal.
   *
   * @param obj The object to compare with the current VideoSize object.
   *
   * @return boolean true if the two VideoSize objects are deemed equal, false otherwise.
   */
  @Override
  public boolean equals(Object obj) {

    boolean res = false;
    if (this == obj) {

      res = true;

    } else if (obj instanceof VideoSize) {
        VideoSize other = (VideoSize) obj;
        if ( this.width == other.width &&
          this.height == other.height &&
          this.unappliedRotationDegrees == other.unappliedRotationDegrees &&
          this.pixelWidthHeightRatio == other.pixelWidthHeightRatio) {
          res = true;
        }
    }
    return res;
  }

  /**
   * Method to calculate the hash code for the VideoSize class.
   * The method takes into account all of the properties of the class to calculate the hash code,
   * including the width, height, unappliedRotationDegrees, and pixelWidthHeightRatio.
   * The hash code is calculated from a prime seed (7)
   * and a series of multiply-by-31-and-add steps.
   *
   * @return int The hash code for the object.
   */
  @Override
  public int hashCode() {

    // Start with a prime number as the seed for the hash code
    int result = 7;

    // Fold in the width property
    result = 31 * result + width;

    // Fold in the height property
    result = 31 * result + height;

    // Fold in the unappliedRotationDegrees property
    result = 31 * result + unappliedRotationDegrees;

    // Fold in the Float.floatToRawIntBits of the pixelWidthHeightRatio property
    result = 31 * result + Float.floatToRawIntBits(pixelWidthHeightRatio);

    return result;
  }
}
