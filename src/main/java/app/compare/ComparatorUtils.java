package app.compare;

import functions.Selector;

import java.util.Comparator;

public final class ComparatorUtils extends BaseComparators {
  /**
   * Each method forwards to ComparatorHelpers. The raw types mean arguments are not type-checked
   * at compile time.
   */
  public static Comparator chainOf(Selector... comparators) {
    return ComparatorHelpers.chainOf(comparators);
  }

  public static int compareNatural(Comparable left, Comparable right) {
    return ComparatorHelpers.compareNatural(left, right);
  }

  public static Comparator nullsLast() {
    return ComparatorHelpers.nullsLast();
  }
}
