/*
 * Long helpers: the maximum of a non-empty varargs list (empty input throws
 * IllegalArgumentException), a three-way compare, and a hash.
 */
package app.primitives;

import com.google.common.base.Preconditions;

public final class Longs {
    public static long max(long... values) {
        Preconditions.checkArgument(values.length > 0);
        long max = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }

    public static int compare(long x, long y) {
        return x < y ? -1 : (x > y ? 1 : 0);
    }

    public static int hashLong(long value) {
        // XORs the high half into the low one: 1L << 32 hashes to 1.
        return (int) (value ^ (value >>> 32));
    }
}
