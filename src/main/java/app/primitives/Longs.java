package app.primitives;

import com.google.common.base.Preconditions;

public final class Longs {
    public static long max(long... alNs) {
        Preconditions.checkArgument(alNs.length > 0);
        long l = alNs[0];
        for (int i = 1; i < alNs.length; i++) {
            if (alNs[i] > l) {
                l = alNs[i];
            }
        }
        return l;
    }

    public static int compare(long x, long y) {
        return x < y ? -1 : (x > y ? 1 : 0);
    }

    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
