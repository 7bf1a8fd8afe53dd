package pa;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Static forwarders only: each method hands its arguments, in the same order, to Kotlin's
 * CollectionsKt and returns that result.
 */
public final class j_2 {
    /**
     * Several CharSequence arguments come before mask and marker; swapping two would still
     * compile, so keep the order matching CollectionsKt.joinTo$default.
     */
    public static Appendable C(Iterable iterable, Appendable appendable, CharSequence first, CharSequence second, CharSequence third, int count, CharSequence fourth, Function1 function, int mask, Object marker) {
        // Java cannot call the synthetic joinTo$default, so its defaults are applied here: bits 1
        // to 6 of mask stand for ", ", "", "", no limit (-1), "..." and no transform.
        if ((mask & 2) != 0) first = ", ";
        if ((mask & 4) != 0) second = "";
        if ((mask & 8) != 0) third = "";
        if ((mask & 16) != 0) count = -1;
        if ((mask & 32) != 0) fourth = "...";
        if ((mask & 64) != 0) function = null;
        return CollectionsKt.joinTo(iterable, appendable, first, second, third, count, fourth, function);
    }

    public static String E(Iterable iterable, CharSequence first, CharSequence second, CharSequence third, int count, CharSequence fourth, Function1 function, int mask, Object marker) {
        // The same defaults as in C, one bit lower, since there is no Appendable.
        return C(iterable, new StringBuilder(), first, second, third, count, fourth, function, mask << 1, marker).toString();
    }

    /**
     * F through Q, and s through z, reach the same code as calling CollectionsKt directly.
     */
    public static Object F(List list) {
        return CollectionsKt.last(list);
    }

    public static List G(Collection collection, Iterable iterable) {
        return CollectionsKt.plus(collection, iterable);
    }

    public static List H(Collection collection, Object value) {
        return CollectionsKt.plus(collection, value);
    }

    public static Object I(Iterable iterable) {
        return CollectionsKt.single(iterable);
    }

    public static List K(Iterable iterable, Comparator comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    public static List N(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static List P(Collection collection) {
        return CollectionsKt.toMutableList(collection);
    }

    public static Set Q(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }

    /**
     * The call body, not the method name, says which function each one reaches.
     */
    public static List b(Object value) {
        return CollectionsKt.listOf(value);
    }

    public static int e(List list, Comparable comparable, int from, int to, int mask, Object marker) {
        // The defaults of binarySearch$default: bits 1 and 2 of mask stand for from 0 and to the size.
        if ((mask & 2) != 0) from = 0;
        if ((mask & 4) != 0) to = list.size();
        return CollectionsKt.binarySearch(list, comparable, from, to);
    }

    public static List f() {
        return CollectionsKt.emptyList();
    }

    public static int g(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static List h(Object... values) {
        return CollectionsKt.listOf(values);
    }

    public static List i(Object... values) {
        return CollectionsKt.listOfNotNull(values);
    }

    public static List j(Object... values) {
        return CollectionsKt.mutableListOf(values);
    }

    public static List k(List list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    public static void m() {
        CollectionsKt.throwIndexOverflow();
    }

    public static int n(Iterable iterable, int i) {
        return CollectionsKt.collectionSizeOrDefault(iterable, i);
    }

    public static void o(List list) {
        CollectionsKt.sort(list);
    }

    public static boolean q(Collection collection, Iterable iterable) {
        return CollectionsKt.addAll(collection, iterable);
    }

    public static boolean r(Collection collection, Object[] values) {
        return CollectionsKt.addAll(collection, values);
    }

    public static Sequence s(Iterable iterable) {
        return CollectionsKt.asSequence(iterable);
    }

    public static boolean t(Iterable iterable, Object value) {
        return CollectionsKt.contains(iterable, value);
    }

    public static List u(List list, int i) {
        return CollectionsKt.dropLast(list, i);
    }

    public static List v(Iterable iterable) {
        return CollectionsKt.filterNotNull(iterable);
    }

    public static Object y(List list) {
        return CollectionsKt.first(list);
    }

    public static Object z(List list) {
        return CollectionsKt.firstOrNull(list);
    }
}
