/*
 * Covers the primitive helpers. Ints.asList gives a list view that writes through to the int
 * array, with sublists, index search, toString and equality. Ints.toIntArray copies back to an
 * array. The tests also check saturated and checked narrowing casts, Longs.max over varargs, and
 * the sign of Booleans.compare and Longs.compare.
 */
package app.primitives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PrimitivesTest {

    @Test
    public void intListIsAWriteThroughViewOfTheArray() {
        int[] array = {4, 8, 15, 16, 8};
        List<Integer> list = Ints.asList(array);
        // The sublist covers array indexes 1 to 4, so tail index 2 is array index 3, where 16 is
        // replaced by 23.
        List<Integer> tail = list.subList(1, 5);
        tail.set(2, 23);
        assertEquals(23, array[3]);
        // Indexes are relative to the sublist. The 8s at array indexes 1 and 4 are found at tail
        // indexes 0 and 3.
        assertEquals(0, tail.indexOf(8));
        assertEquals(3, tail.lastIndexOf(8));
        assertEquals("[8, 15, 23, 8]", tail.toString());
        assertEquals(Arrays.asList(8, 15, 23, 8), tail);
        // tail.subList(1, 3) is [15, 23], copied into a new array.
        assertArrayEquals(new int[] {15, 23}, Ints.toIntArray(tail.subList(1, 3)));
        // The tail has four elements, so index 4 is one past its end.
        assertThrows(IndexOutOfBoundsException.class, () -> tail.get(4));
        // A null element cannot be unboxed to int, so the copy fails.
        assertThrows(NullPointerException.class, () -> Ints.toIntArray(Arrays.asList(1, null)));
    }

    @Test
    public void castsCheckOrSaturateTheRange() {
        // 2^40 is beyond the int range, so the value is clamped to the limit instead of wrapping.
        assertEquals(Integer.MAX_VALUE, Ints.saturatedCast(1L << 40));
        assertEquals(Integer.MIN_VALUE, Ints.saturatedCast(-(1L << 40)));
        assertEquals(-5, Ints.checkedCast(-5L));
        // 1L << 31 is 2147483648, one above Integer.MAX_VALUE, so checkedCast throws instead of
        // truncating.
        assertThrows(IllegalArgumentException.class, () -> Ints.checkedCast(1L << 31));
        assertEquals(9L, Longs.max(3L, 9L, -1L));
        // With no arguments there is no maximum, so the call throws.
        assertThrows(IllegalArgumentException.class, () -> Longs.max());
        assertEquals(1, Booleans.compare(true, false));
        assertEquals(-1, Longs.compare(Long.MIN_VALUE, 0L));
    }
}
