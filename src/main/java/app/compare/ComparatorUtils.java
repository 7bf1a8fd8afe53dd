package app.compare;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class ComparatorUtils {
  /**
   * Each method forwards to ComparisonsKt. The raw types mean arguments are not type-checked
   * at compile time.
   */
  public static Comparator chainOf(Function1... comparators) {
    return ComparisonsKt.compareBy(comparators);
  }

  public static int compareNatural(Comparable left, Comparable right) {
    return ComparisonsKt.compareValues(left, right);
  }

  public static Comparator nullsLast() {
    return ComparisonsKt.nullsLast(ComparisonsKt.naturalOrder());
  }
}
