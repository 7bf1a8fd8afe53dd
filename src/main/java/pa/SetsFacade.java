/*
 * Gives Java callers Kotlin's SetsKt helpers for empty and fixed sets, and keeps no state.
 */
package pa;

import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Both methods forward unchanged to Kotlin's SetsKt.
 */
public final class SetsFacade {
    public static Set emptySet() {
        return SetsKt.emptySet();
    }

    public static Set setOf(Object... values) {
        return SetsKt.setOf(values);
    }
}
