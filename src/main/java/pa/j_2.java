package pa;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Static forwarders only: each method hands its arguments, in the same order, to one of t_2, k_2,
 * l_2, m_2, p_2 or q_2 and returns that result.
 */
public final class j_2 extends t_2 {
    /**
     * Several CharSequence arguments come before mask and marker; swapping two would still
     * compile, so keep the order matching t_2.C.
     */
    public static Appendable C(Iterable iterable, Appendable appendable, CharSequence first, CharSequence second, CharSequence third, int count, CharSequence fourth, za.l_2 function, int mask, Object marker) {
        return t_2.C(iterable, appendable, first, second, third, count, fourth, function, mask, marker);
    }

    public static String E(Iterable iterable, CharSequence first, CharSequence second, CharSequence third, int count, CharSequence fourth, za.l_2 function, int mask, Object marker) {
        return t_2.E(iterable, first, second, third, count, fourth, function, mask, marker);
    }

    /**
     * F through Q, and s through z, call t_2, the superclass, so they reach the same code as
     * calling t_2 directly.
     */
    public static Object F(List list) {
        return t_2.F(list);
    }

    public static List G(Collection collection, Iterable iterable) {
        return t_2.G(collection, iterable);
    }

    public static List H(Collection collection, Object value) {
        return t_2.H(collection, value);
    }

    public static Object I(Iterable iterable) {
        return t_2.I(iterable);
    }

    public static List K(Iterable iterable, Comparator comparator) {
        return t_2.K(iterable, comparator);
    }

    public static List N(Iterable iterable) {
        return t_2.N(iterable);
    }

    public static List P(Collection collection) {
        return t_2.P(collection);
    }

    public static Set Q(Iterable iterable) {
        return t_2.Q(iterable);
    }

    /**
     * The target class changes from method to method; the call body, not the method name, says
     * where each one goes.
     */
    public static List b(Object value) {
        return k_2.b(value);
    }

    public static int e(List list, Comparable comparable, int from, int to, int mask, Object marker) {
        return l_2.e(list, comparable, from, to, mask, marker);
    }

    public static List f() {
        return l_2.f();
    }

    public static int g(List list) {
        return l_2.g(list);
    }

    public static List h(Object... values) {
        return l_2.h(values);
    }

    public static List i(Object... values) {
        return l_2.i(values);
    }

    public static List j(Object... values) {
        return l_2.j(values);
    }

    public static List k(List list) {
        return l_2.k(list);
    }

    public static void m() {
        l_2.m();
    }

    public static int n(Iterable iterable, int i) {
        return m_2.n(iterable, i);
    }

    public static void o(List list) {
        p_2.o(list);
    }

    public static boolean q(Collection collection, Iterable iterable) {
        return q_2.q(collection, iterable);
    }

    public static boolean r(Collection collection, Object[] values) {
        return q_2.r(collection, values);
    }

    public static gb.d_2 s(Iterable iterable) {
        return t_2.s(iterable);
    }

    public static boolean t(Iterable iterable, Object value) {
        return t_2.t(iterable, value);
    }

    public static List u(List list, int i) {
        return t_2.u(list, i);
    }

    public static List v(Iterable iterable) {
        return t_2.v(iterable);
    }

    public static Object y(List list) {
        return t_2.y(list);
    }

    public static Object z(List list) {
        return t_2.z(list);
    }
}
