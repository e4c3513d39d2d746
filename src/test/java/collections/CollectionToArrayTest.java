/*
 * Checks CollectionToArray's two toArray forms in two situations. First, collections whose
 * reported size and number of iterated elements disagree, built by reporting. Second, arrays from
 * the caller that are too large or too small. In the first case the copy must follow the iterator
 * rather than trust size().
 */
package collections;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.*;

public class CollectionToArrayTest {
    /** A collection whose size says one count and whose iterator yields another. */
    private static Collection<Object> reporting(int size, Object... elements) {
        // Each call to iterator() wraps the captured elements again, so every traversal yields the
        // full list.
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return Arrays.asList(elements).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void copyGrowsTrimsAndFillsCallersArray() {
        // Size reports 2 but the iterator yields five elements, and the result grows to hold all
        // five.
        assertArrayEquals(new Object[]{1, 2, 3, 4, 5}, CollectionToArray.toArray(reporting(2, 1, 2, 3, 4, 5)));
        assertArrayEquals(new Object[]{1, 2, 3, 4}, CollectionToArray.toArray(reporting(2, 1, 2, 3, 4)));
        // Size reports 3 but the iterator yields one element, and the result is trimmed to length
        // 1.
        assertArrayEquals(new Object[]{1}, CollectionToArray.toArray(reporting(3, 1)));
        assertEquals(0, CollectionToArray.toArray(Collections.emptyList()).length);
        Object[] room = {"x", "x", "x", "x"};
        // An array that is large enough is filled in place and returned. The slot right after the
        // last element is set to null, and later slots keep "x".
        assertSame(room, CollectionToArray.toArray(Arrays.asList(1, 2), room));
        assertArrayEquals(new Object[]{1, 2, null, "x"}, room);
        // When the typed array is too small, a new array with the same component type is made:
        // here an Integer[] of length 3.
        Object[] grown = CollectionToArray.toArray(Arrays.asList(1, 2, 3), new Integer[1]);
        assertArrayEquals(new Integer[]{1, 2, 3}, grown);
        assertEquals(Integer[].class, grown.getClass());
        Object[] full = {"x", "x"};
        // An empty collection copied into a non-empty array still writes null at index 0 and
        // leaves index 1 alone.
        CollectionToArray.toArray(Collections.emptyList(), full);
        assertArrayEquals(new Object[]{null, "x"}, full);
    }
}
