/*
 * Lets Java code call Kotlin's ArraysKt array extensions as plain static methods. Most methods
 * forward directly. The $default variants take Kotlin's default-argument form, a mask plus an
 * unused marker, fill in the defaults, and then call the full form.
 */
package pa;

import kotlin.collections.ArraysKt;
import kotlin.ranges.IntRange;

import java.util.Comparator;
import java.util.List;

/**
 * Static forwarders only: every method passes its arguments in the same order to Kotlin's
 * ArraysKt and returns the result unchanged.
 */
public final class ArraysFacade {
    /**
     * The list is backed by the array, so a write through either one shows in the other.
     */
    public static List asList(Object[] array) {
        return ArraysKt.asList(array);
    }

    public static byte[] copyInto(byte[] original, byte[] inserted, int offset, int start, int end) {
        return ArraysKt.copyInto(original, inserted, offset, start, end);
    }

    public static byte[] copyInto$default(byte[] original, byte[] inserted, int offset, int start, int end, int mask, Object marker) {
        // Java cannot call the synthetic copyInto$default, so its defaults are applied here: bits 1,
        // 2 and 3 of mask stand for offset 0, start 0 and end at the size of original.
        if ((mask & 2) != 0) offset = 0;
        if ((mask & 4) != 0) start = 0;
        if ((mask & 8) != 0) end = original.length;
        return ArraysKt.copyInto(original, inserted, offset, start, end);
    }

    /**
     * The object-array form of the same defaults; end again falls back to the length of original.
     */
    public static Object[] copyInto$default(Object[] original, Object[] inserted, int offset, int start, int end, int mask, Object marker) {
        if ((mask & 2) != 0) offset = 0;
        if ((mask & 4) != 0) start = 0;
        if ((mask & 8) != 0) end = original.length;
        return ArraysKt.copyInto(original, inserted, offset, start, end);
    }

    /**
     * Returns a new array; end is exclusive.
     */
    public static byte[] copyOfRange(byte[] bytes, int start, int end) {
        return ArraysKt.copyOfRange(bytes, start, end);
    }

    /**
     * Fills the array in place from start up to end, exclusive.
     */
    public static void fill(Object[] data, Object value, int start, int end) {
        ArraysKt.fill(data, value, start, end);
    }

    public static void fill$default(Object[] data, Object value, int start, int end, int mask, Object marker) {
        // The defaults of fill$default: bits 1 and 2 of mask stand for start 0 and end at the size.
        if ((mask & 2) != 0) start = 0;
        if ((mask & 4) != 0) end = data.length;
        ArraysKt.fill(data, value, start, end);
    }

    /**
     * From here the methods forward to the same statics that ArraysKt inherits, so calls through
     * ArraysFacade or ArraysKt run the same code.
     */
    public static boolean contains(byte[] bytes, byte b) {
        return ArraysKt.contains(bytes, b);
    }

    /**
     * The indexes 0 to size - 1, which is empty for an empty array.
     */
    public static IntRange getIndices(Object[] array) {
        return ArraysKt.getIndices(array);
    }

    /**
     * size - 1, which gives -1 for an empty array.
     */
    public static int getLastIndex(Object[] array) {
        return ArraysKt.getLastIndex(array);
    }

    /**
     * Kotlin's single throws unless the array has exactly one element.
     */
    public static char single(char[] chars) {
        return ArraysKt.single(chars);
    }

    /**
     * Null when the array has no element or more than one.
     */
    public static Object singleOrNull(Object[] array) {
        return ArraysKt.singleOrNull(array);
    }

    /**
     * Returns a new list; Kotlin's sortedWith is a stable sort.
     */
    public static List sortedWith(Object[] array, Comparator comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    public static List toList(Object[] array) {
        return ArraysKt.toList(array);
    }

    /**
     * Unlike toList, the list returned here is a new list the caller may change.
     */
    public static List toMutableList(Object[] array) {
        return ArraysKt.toMutableList(array);
    }
}
