/*
 * Holds integer indexes and attribute id arrays, assigned in a static block.
 */
package app.res;

public final class StyleableIds {
  public static final int alignStart;
  public static final int alignEnd;
  public static final int modeOn;
  public static final int modeAuto;
  public static final int modeOff;
  public static final int[] attrsCore;
  public static final int[] attrsLayout;
  public static final int[] attrsSpacing;
  public static final int[] attrsMargin;
  public static final int[] attrsPadding;
  public static final int[] attrsSize;
  public static final int[] attrsBorder;

  static {
    alignStart = 0;
    alignEnd = 1;
    modeOn = 2;
    // Values repeat across groups: modeAuto equals alignStart and modeOff equals alignEnd, so they
    // are distinct only within a group.
    modeAuto = 0;
    modeOff = 1;
    attrsCore = new int[]{16843173, 16843551, 16844359, 2130968624, 2130969117};
    attrsLayout = new int[]{2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029};
    attrsSpacing = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969020, 2130969030, 2130969031,
        2130969032, 2130969636};
    // attrsPadding repeats two of attrsMargin's entries, and attrsBorder shares its first entry
    // with attrsCore.
    attrsMargin = new int[]{16842755, 16842960, 16842961};
    attrsPadding = new int[]{16842755, 16842961};
    attrsSize = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051};
    attrsBorder = new int[]{16843173, 16844052};
  }
}
