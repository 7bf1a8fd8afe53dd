/*
 * Holds three view ids, assigned in a static block, so they are read at run time rather than
 * inlined.
 */
package app.res;

public final class ViewIds {
  public static final int headerId;
  public static final int primaryButtonId;
  public static final int secondaryButtonId;

  static {
    headerId = 2131362133;
    primaryButtonId = 2131362503;
    secondaryButtonId = 2131362635;
  }
}
