/*
 * Checks the Java facades in package pa that forward to Kotlin collection functions, including the
 * $default variants, whose mask marks which parameters after the receiver take their default.
 */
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
        assertEquals(List.of("a", "b"), ArraysFacade.asList(new Object[] {"a", "b"}));
        assertEquals(1, ArraysFacade.getIndices(new Object[] {"a", "b"}).getLast());
        assertEquals(Set.of("a"), SetsFacade.setOf("a", "a"));
        assertEquals(List.of("a", "b"), CollectionsFacade.listOf("a", "b"));
        assertEquals(List.of("a"), CollectionsFacade.listOfNotNull(null, "a"));
    }

    @Test
    public void defaultMasksTakeKotlinsDefaults() {
        // copyInto with offset and start defaulted to 0 and end to the size of the source.
        assertArrayEquals(new byte[] {1, 2, 3, 0}, ArraysFacade.copyInto$default(new byte[] {1, 2, 3}, new byte[4], 9, 9, 9, 14, null));
        // With mask 0 every value is used: source indices 1 until 2 copy just the 2 into index 1.
        assertArrayEquals(new byte[] {0, 2, 0, 0}, ArraysFacade.copyInto$default(new byte[] {1, 2, 3}, new byte[4], 1, 1, 2, 0, null));
        Object[] filled = new Object[3];
        // Mask 4 defaults only the third parameter, the end, to 3, so filling runs from index 1 to
        // the end.
        ArraysFacade.fill$default(filled, "x", 1, 9, 4, null);
        assertEquals(Arrays.asList(null, "x", "x"), Arrays.asList(filled));
        List<String> letters = List.of("a", "b", "c");
        assertEquals("a, b, c", CollectionsFacade.joinToString$default(letters, null, null, null, 0, null, null, 63, null));
        // Mask 16 defaults only the truncation text; the limit of 2 lists a and b and then that
        // text.
        assertEquals("<a|b|...>", CollectionsFacade.joinToString$default(letters, "|", "<", ">", 2, null, null, 16, null));
        // Mask 4 defaults the end index to 3, so searching from 0 finds c at index 2.
        assertEquals(2, CollectionsFacade.binarySearch$default(letters, "c", 0, 0, 4, null));
    }
}
