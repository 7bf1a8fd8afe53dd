package pa;

import kotlin.collections.ArraysKt;
import kotlin.ranges.IntRange;

import java.util.Comparator;
import java.util.List;

/**
 * Static forwarders only: every method passes its arguments in the same order to Kotlin's
 * ArraysKt and returns the result unchanged.
 */
public final class d_2 {
    public static List b(Object[] array) {
        return ArraysKt.asList(array);
    }

    public static byte[] c(byte[] original, byte[] inserted, int offset, int start, int end) {
        return ArraysKt.copyInto(original, inserted, offset, start, end);
    }

    public static byte[] e(byte[] original, byte[] inserted, int offset, int start, int end, int mask, Object marker) {
        // Java cannot call the synthetic copyInto$default, so its defaults are applied here: bits 1,
        // 2 and 3 of mask stand for offset 0, start 0 and end at the size of original.
        if ((mask & 2) != 0) offset = 0;
        if ((mask & 4) != 0) start = 0;
        if ((mask & 8) != 0) end = original.length;
        return ArraysKt.copyInto(original, inserted, offset, start, end);
    }

    public static Object[] f(Object[] original, Object[] inserted, int offset, int start, int end, int mask, Object marker) {
        if ((mask & 2) != 0) offset = 0;
        if ((mask & 4) != 0) start = 0;
        if ((mask & 8) != 0) end = original.length;
        return ArraysKt.copyInto(original, inserted, offset, start, end);
    }

    public static byte[] g(byte[] bytes, int start, int end) {
        return ArraysKt.copyOfRange(bytes, start, end);
    }

    public static void h(Object[] data, Object value, int start, int end) {
        ArraysKt.fill(data, value, start, end);
    }

    public static void i(Object[] data, Object value, int start, int end, int mask, Object marker) {
        // The defaults of fill$default: bits 1 and 2 of mask stand for start 0 and end at the size.
        if ((mask & 2) != 0) start = 0;
        if ((mask & 4) != 0) end = data.length;
        ArraysKt.fill(data, value, start, end);
    }

    /**
     * From here the methods forward to the same statics that ArraysKt inherits, so calls through
     * d_2 or ArraysKt run the same code.
     */
    public static boolean k(byte[] bytes, byte b) {
        return ArraysKt.contains(bytes, b);
    }

    public static IntRange o(Object[] array) {
        return ArraysKt.getIndices(array);
    }

    public static int p(Object[] array) {
        return ArraysKt.getLastIndex(array);
    }

    public static char s(char[] chars) {
        return ArraysKt.single(chars);
    }

    public static Object t(Object[] array) {
        return ArraysKt.singleOrNull(array);
    }

    public static List v(Object[] array, Comparator comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    public static List x(Object[] array) {
        return ArraysKt.toList(array);
    }

    public static List y(Object[] array) {
        return ArraysKt.toMutableList(array);
    }
}
