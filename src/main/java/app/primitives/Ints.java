/*
 * Static helpers for int arrays and values, plus a fixed-size List view that reads and writes
 * straight through to a backing array. asList builds that view, and toIntArray copies back out,
 * taking a fast path for the view itself. The view's searches reuse the same range scans as the
 * static indexOf. Casts from long either reject or clamp values outside the int range.
 */
package app.primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import com.google.common.base.Preconditions;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Ints {
    public static List<Integer> asList(int... array) {
        // An empty array gives the shared empty list, which lets IntArrayAsList assume it is never
        // empty. The array is not copied, so later writes to it show through the list.
        return (array.length == 0) ? Collections.emptyList() : new IntArrayAsList(array);
    }

    /**
     * The cast keeps only the low 32 bits, so comparing back detects loss. For example,
     * 3000000000L casts to -1294967296, the values differ, and an IllegalArgumentException is
     * thrown.
     */
    public static int checkedCast(long value) {
        int result = (int) value;
        Preconditions.checkArgument(result == value, "Out of range: %s", value);
        return result;
    }

    public static int indexOf(int[] array, int target) {
        return indexOfRange(array, target, 0, array.length);
    }

    private static int indexOfRange(int[] ints, int target, int start, int end) {
        for (int i = start; i < end; ++i) {
            if (ints[i] == target) {
                return i;
            }
        }
        return -1;
    }

    private static int lastIndexOfRange(int[] ints, int target, int start, int end) {
        for (int i = end - 1; i >= start; --i) {
            if (ints[i] == target) {
                return i;
            }
        }
        return -1;
    }

    public static int[] toIntArray(Collection<? extends Number> collection) {
        if (collection instanceof IntArrayAsList) {
            return ((IntArrayAsList) collection).toIntArray();
        }

        // Other collections are unboxed with intValue, which truncates: a Double 2.7 becomes 2. A
        // null element throws NullPointerException.
        Object[] boxedArray = collection.toArray();
        int len = boxedArray.length;
        int[] array = new int[len];
        for (int i = 0; i < len; ++i) {
            array[i] = ((Number) Preconditions.checkNotNull(boxedArray[i])).intValue();
        }
        return array;
    }

    public static int compare(int x, int y) {
        return x < y ? -1 : (x > y ? 1 : 0);
    }

    public static int hashInt(int value) {
        return value;
    }

    /**
     * Clamps instead of throwing: 3000000000L becomes Integer.MAX_VALUE.
     */
    public static int saturatedCast(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * Views the range [start, end) of a shared array with a fixed size. Instances always hold at
     * least one element, because asList and subList hand out the empty list instead, which is why
     * isEmpty and toString need no check.
     */
    private static class IntArrayAsList extends AbstractList<Integer> implements RandomAccess, Serializable {

        final int[] array;
        final int start;
        final int end;

        IntArrayAsList(int[] array) {
            this(array, 0, array.length);
        }

        IntArrayAsList(int[] array, int start, int end) {
            this.array = array;
            this.start = start;
            this.end = end;
        }

        @Override
        public int size() {
            return end - start;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public Integer get(int index) {
            Preconditions.checkElementIndex(index, size());
            return array[start + index];
        }

        @Override
        public Integer set(int index, Integer element) {
            Preconditions.checkElementIndex(index, size());
            int oldValue = array[start + index];
            // checkNotNull rejects null before unboxing; the write lands in the backing array, so
            // the caller's array sees it.
            array[start + index] = Preconditions.checkNotNull(element);
            return oldValue;
        }

        @Override
        public boolean contains(Object target) {
            return (target instanceof Integer) && indexOfRange(array, (Integer) target, start, end) != -1;
        }

        @Override
        public List<Integer> subList(int fromIndex, int toIndex) {
            Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
            // Shares the same array with offsets shifted by start. For example, subList(1, 3) over
            // a view starting at 2 covers array indices 3 and 4.
            return fromIndex == toIndex ? Collections.emptyList() : new IntArrayAsList(array, start + fromIndex, start + toIndex);
        }

        /**
         * Compares two array views element by element without boxing; any other object goes to
         * AbstractList's element-wise comparison.
         */
        @Override
        public boolean equals(@NullableDecl Object object) {
            if (object == this) {
                return true;
            }
            if (object instanceof IntArrayAsList) {
                IntArrayAsList that = (IntArrayAsList) object;
                int size = size();
                if (that.size() != size) {
                    return false;
                }
                for (int i = 0; i < size; ++i) {
                    if (array[start + i] != that.array[that.start + i]) {
                        return false;
                    }
                }
                return true;
            }
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            // Follows the List hashCode formula with each int as its own hash, so it matches an
            // ordinary list of the same Integers: [1, 2] gives 1*31+1 = 32, then 32*31+2 = 994.
            int ret = 1;
            for (int i = start; i < end; ++i) {
                ret = ret * 31 + hashInt(array[i]);
            }
            return ret;
        }

        @Override
        public int indexOf(Object target) {
            if (target instanceof Integer) {
                int i = indexOfRange(array, (Integer) target, start, end);
                if (i >= 0) {
                    return i - start;
                }
            }
            return -1;
        }

        @Override
        public int lastIndexOf(Object target) {
            if (target instanceof Integer) {
                int i = lastIndexOfRange(array, (Integer) target, start, end);
                if (i >= 0) {
                    return i - start;
                }
            }
            return -1;
        }

        int[] toIntArray() {
            return Arrays.copyOfRange(array, start, end);
        }

        @Override
        public String toString() {
            // Reads array[start] without a size check, relying on the view never being empty; 5
            // characters per element is only an initial capacity.
            StringBuilder builder = new StringBuilder(size() * 5);
            builder.append('[').append(array[start]);
            for (int i = start + 1; i < end; ++i) {
                builder.append(", ").append(array[i]);
            }
            return builder.append(']').toString();
        }
    }

}
