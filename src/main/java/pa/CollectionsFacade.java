/*
 * Lets Java code call Kotlin's collection helpers, which Kotlin exposes as extension functions,
 * and keeps no state between calls. The two $default methods stand in for Kotlin's synthetic
 * default-argument entry points. The caller passes a bitmask that says which parameters to fill
 * in, plus a marker object that nothing here reads. Lists and sets come back as raw java.util
 * types, so element types are unchecked where they are used.
 */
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
public final class CollectionsFacade {
    /**
     * Several CharSequence arguments come before mask and marker; swapping two would still
     * compile, so keep the order matching CollectionsKt.joinTo$default.
     */
    public static Appendable joinTo$default(Iterable iterable, Appendable appendable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // Java cannot call the synthetic joinTo$default, so its defaults are applied here: bits 1
        // to 6 of mask stand for ", ", "", "", no limit (-1), "..." and no transform.
        if ((mask & 2) != 0) separator = ", ";
        if ((mask & 4) != 0) prefix = "";
        if ((mask & 8) != 0) postfix = "";
        if ((mask & 16) != 0) limit = -1;
        if ((mask & 32) != 0) truncated = "...";
        if ((mask & 64) != 0) transform = null;
        // Example: with limit 2 and the default separator and truncated, a, b, c gives "a, b,
        // ...". With no transform, each element is appended as its text. A negative limit means
        // there is no cut-off.
        return CollectionsKt.joinTo(iterable, appendable, separator, prefix, postfix, limit, truncated, transform);
    }

    public static String joinToString$default(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // The same defaults as in joinTo$default, one bit lower, since there is no Appendable.
        return joinTo$default(iterable, new StringBuilder(), separator, prefix, postfix, limit, truncated, transform, mask << 1, marker).toString();
    }

    /**
     * From here each method reaches the same code as calling CollectionsKt directly.
     */
    public static Object last(List list) {
        // Throws NoSuchElementException when the list is empty.
        return CollectionsKt.last(list);
    }

    public static List plus(Collection collection, Iterable iterable) {
        return CollectionsKt.plus(collection, iterable);
    }

    public static List plus(Collection collection, Object value) {
        return CollectionsKt.plus(collection, value);
    }

    public static Object single(Iterable iterable) {
        // Throws when the iterable is empty or holds more than one element.
        return CollectionsKt.single(iterable);
    }

    /**
     * Returns a new sorted list and leaves the source unchanged; the sort is stable, so equal
     * elements keep their order.
     */
    public static List sortedWith(Iterable iterable, Comparator comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    public static List toList(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static List toMutableList(Collection collection) {
        return CollectionsKt.toMutableList(collection);
    }

    /**
     * Drops duplicates and keeps the order in which elements were first seen.
     */
    public static Set toSet(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }

    public static List listOf(Object value) {
        return CollectionsKt.listOf(value);
    }

    public static int binarySearch$default(List list, Comparable comparable, int from, int to, int mask, Object marker) {
        // The defaults of binarySearch$default: bits 1 and 2 of mask stand for from 0 and to the size.
        if ((mask & 2) != 0) from = 0;
        if ((mask & 4) != 0) to = list.size();
        // Returns the index of a match, or minus the insertion point minus one. The searched range
        // must be sorted in natural order. Example: a mask of 6 searches the whole list.
        return CollectionsKt.binarySearch(list, comparable, from, to);
    }

    public static List emptyList() {
        return CollectionsKt.emptyList();
    }

    public static int getLastIndex(List list) {
        // Size minus one, so an empty list gives -1.
        return CollectionsKt.getLastIndex(list);
    }

    public static List listOf(Object... values) {
        return CollectionsKt.listOf(values);
    }

    public static List listOfNotNull(Object... values) {
        // Null arguments are dropped; if every argument is null, the result is empty.
        return CollectionsKt.listOfNotNull(values);
    }

    public static List mutableListOf(Object... values) {
        return CollectionsKt.mutableListOf(values);
    }

    public static List optimizeReadOnlyList(List list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }

    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        // Gives the collection's size when iterable is a Collection, otherwise defaultSize.
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    public static void sort(List list) {
        CollectionsKt.sort(list);
    }

    public static boolean addAll(Collection collection, Iterable iterable) {
        return CollectionsKt.addAll(collection, iterable);
    }

    public static boolean addAll(Collection collection, Object[] values) {
        return CollectionsKt.addAll(collection, values);
    }

    public static Sequence asSequence(Iterable iterable) {
        return CollectionsKt.asSequence(iterable);
    }

    public static boolean contains(Iterable iterable, Object value) {
        return CollectionsKt.contains(iterable, value);
    }

    public static List dropLast(List list, int count) {
        // A negative count throws IllegalArgumentException; a count at or above the size gives an
        // empty list.
        return CollectionsKt.dropLast(list, count);
    }

    public static List filterNotNull(Iterable iterable) {
        return CollectionsKt.filterNotNull(iterable);
    }

    public static Object first(List list) {
        return CollectionsKt.first(list);
    }

    public static Object firstOrNull(List list) {
        // Returns null instead of throwing when the list is empty.
        return CollectionsKt.firstOrNull(list);
    }
}
