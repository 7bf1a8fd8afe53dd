/*
 * Gives the ad sessions one monotonic time source, System.nanoTime, behind a static call.
 */
package common;

/**
 * The monotonic clock the ad sessions time themselves with.
 */
public final class Clock {

  private Clock() {
  }

  /**
   * Nanoseconds from an arbitrary origin; only differences mean anything.
   */
  public static long now() {
    return System.nanoTime();
  }
}
