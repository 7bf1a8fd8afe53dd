package pa;

import java.util.Set;

/**
 * Both methods forward unchanged to g0_2.
 */
public final class e0_2 extends h0_2 {
    public static Set b() {
        return g0_2.b();
    }

    public static Set d(Object... values) {
        return g0_2.d(values);
    }
}
