package pa;

import java.util.Comparator;
import java.util.List;

/**
 * Static forwarders only: every method passes its arguments in the same order to g_2 or h_2 and
 * returns the result unchanged.
 */
public final class d_2 extends h_2 {
    public static List b(Object[] array) {
        return g_2.b(array);
    }

    public static byte[] c(byte[] original, byte[] inserted, int offset, int start, int end) {
        return g_2.c(original, inserted, offset, start, end);
    }

    public static byte[] e(byte[] original, byte[] inserted, int offset, int start, int end, int mask, Object marker) {
        return g_2.e(original, inserted, offset, start, end, mask, marker);
    }

    public static Object[] f(Object[] original, Object[] inserted, int offset, int start, int end, int mask, Object marker) {
        return g_2.f(original, inserted, offset, start, end, mask, marker);
    }

    public static byte[] g(byte[] bytes, int start, int end) {
        return g_2.g(bytes, start, end);
    }

    public static void h(Object[] data, Object value, int start, int end) {
        g_2.h(data, value, start, end);
    }

    public static void i(Object[] data, Object value, int start, int end, int mask, Object marker) {
        g_2.i(data, value, start, end, mask, marker);
    }

    /**
     * From here the methods redeclare statics of h_2, the superclass, and forward to them, so
     * calls through d_2 or h_2 run the same code.
     */
    public static boolean k(byte[] bytes, byte b) {
        return h_2.k(bytes, b);
    }

    public static eb.c_2 o(Object[] array) {
        return h_2.o(array);
    }

    public static int p(Object[] array) {
        return h_2.p(array);
    }

    public static char s(char[] chars) {
        return h_2.s(chars);
    }

    public static Object t(Object[] array) {
        return h_2.t(array);
    }

    public static List v(Object[] array, Comparator comparator) {
        return h_2.v(array, comparator);
    }

    public static List x(Object[] array) {
        return h_2.x(array);
    }

    public static List y(Object[] array) {
        return h_2.y(array);
    }
}
