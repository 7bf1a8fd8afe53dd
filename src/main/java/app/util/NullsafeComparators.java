/*
 * Compares two Comparables with nulls ordered first or last by flag; two nulls count as equal.
 */
package app.util;

public class NullsafeComparators {
    public static <T extends Comparable<? super T>> int compareNullable(T o1, T o2, boolean nullsFirst) {
        if(o1 == null || o2 == null) {
            if(o1 == null && o2 != null)
                return nullsFirst ? -1 : 1;
            else if(o1 != null && o2 == null)
                return nullsFirst ? 1 : -1;
            else
                return 0;
        }
        // When both are non-null, natural order decides.
        return o1.compareTo(o2);
    }
}
