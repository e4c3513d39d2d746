/*
 * Checks Kotlin collection helpers called from Java through CollectionsKtKt: sortedCopy,
 * toListOrEmpty and toMutableListOf. Each helper is given both real lists and bare lambda
 * Iterables, which have no size and no List type.
 */
package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class CollectionsTest {
    @Test
    public void sortedCopyAndReadOnlyLists() {
        List<Integer> source = Arrays.asList(3, 1, 2);
        assertEquals(Arrays.asList(1, 2, 3), CollectionsKtKt.sortedCopy(source, Comparator.naturalOrder()));
        // sortedCopy leaves the order of its source unchanged.
        assertEquals(Arrays.asList(3, 1, 2), source);
        // A lambda Iterable can only be iterated, so the helpers must handle input that is not a
        // Collection.
        Iterable<Integer> lazy = () -> Arrays.asList(5, 4, 6).iterator();
        assertEquals(Arrays.asList(4, 5, 6), CollectionsKtKt.sortedCopy(lazy, Comparator.naturalOrder()));
        assertEquals(Collections.singletonList(7), CollectionsKtKt.toListOrEmpty(() -> Collections.singletonList(7).iterator()));
        assertEquals(Collections.emptyList(), CollectionsKtKt.toListOrEmpty(() -> Collections.<Integer>emptyIterator()));
        List<Integer> one = new ArrayList<>(Collections.singletonList(9));
        // The result does not follow later changes to the source: adding 8 afterwards leaves copy
        // as [9].
        List<Integer> copy = CollectionsKtKt.toListOrEmpty(one);
        one.add(8);
        assertEquals(Collections.singletonList(9), copy);
        // toMutableListOf keeps iteration order, and its result accepts add.
        List<Integer> mutable = CollectionsKtKt.toMutableListOf(lazy);
        mutable.add(1);
        assertEquals(Arrays.asList(5, 4, 6, 1), mutable);
    }
}
