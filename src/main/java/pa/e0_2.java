package pa;

import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Both methods forward unchanged to Kotlin's SetsKt.
 */
public final class e0_2 {
    public static Set b() {
        return SetsKt.emptySet();
    }

    public static Set d(Object... values) {
        return SetsKt.setOf(values);
    }
}
