package pa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class CollectionFacadesTest {
    @Test
    public void forwardersReachKotlinCollections() {
        assertEquals(List.of("a", "b"), d_2.b(new Object[] {"a", "b"}));
        assertEquals(1, d_2.o(new Object[] {"a", "b"}).getLast());
        assertEquals(Set.of("a"), e0_2.d("a", "a"));
        assertEquals(List.of("a", "b"), j_2.h("a", "b"));
        assertEquals(List.of("a"), j_2.i(null, "a"));
    }

    @Test
    public void defaultMasksTakeKotlinsDefaults() {
        // copyInto with offset and start defaulted to 0 and end to the size of the source.
        assertArrayEquals(new byte[] {1, 2, 3, 0}, d_2.e(new byte[] {1, 2, 3}, new byte[4], 9, 9, 9, 14, null));
        assertArrayEquals(new byte[] {0, 2, 0, 0}, d_2.e(new byte[] {1, 2, 3}, new byte[4], 1, 1, 2, 0, null));
        Object[] filled = new Object[3];
        d_2.i(filled, "x", 1, 9, 4, null);
        assertEquals(Arrays.asList(null, "x", "x"), Arrays.asList(filled));
        List<String> letters = List.of("a", "b", "c");
        assertEquals("a, b, c", j_2.E(letters, null, null, null, 0, null, null, 63, null));
        assertEquals("<a|b|...>", j_2.E(letters, "|", "<", ">", 2, null, null, 16, null));
        assertEquals(2, j_2.e(letters, "c", 0, 0, 4, null));
    }
}
