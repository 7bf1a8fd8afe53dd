/*
 * Checks ComparatorUtils: chainOf compares by each selector in turn, compareNatural puts null
 * first, and nullsLast moves nulls to the end.
 */
package app.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.junit.Test;

public class ComparatorUtilsTest {

    @SuppressWarnings("unchecked")
    @Test
    public void comparatorsChainSelectorsAndOrderNulls() {
        Function1<String, Integer> length = String::length;
        Function1<String, String> text = s -> s;
        List<String> words = Arrays.asList("pear", "fig", "apple", "kiwi");
        words.sort(ComparatorUtils.chainOf(length, text));
        // fig has length 3; kiwi and pear tie at 4 and fall back to text order; apple has length
        // 5.
        assertEquals(Arrays.asList("fig", "kiwi", "pear", "apple"), words);

        assertTrue(ComparatorUtils.compareNatural(null, "a") < 0);
        List<String> withNull = Arrays.asList("b", null, "a");
        withNull.sort(ComparatorUtils.nullsLast());
        assertEquals(Arrays.asList("a", "b", null), withNull);
    }
}
