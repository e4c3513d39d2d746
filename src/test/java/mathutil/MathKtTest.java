/*
 * Checks MathKt.progressionLastElement, the last value reached from start by step toward end: 0 to
 * 10 by 3 runs 0, 3, 6, 9 and gives 9, and -7 to 0 by 3 gives -1. An empty progression such as 5
 * to 2 by 1 gives end, and a zero step throws IllegalArgumentException.
 */
package mathutil;

import org.junit.Test;

import static org.junit.Assert.*;

public class MathKtTest {
    @Test
    public void lastElementOfProgression() {
        assertEquals(9, MathKt.progressionLastElement(0, 10, 3));
        assertEquals(1, MathKt.progressionLastElement(10, 0, -3));
        assertEquals(-1, MathKt.progressionLastElement(-7, 0, 3));
        assertEquals(2, MathKt.progressionLastElement(5, 2, 1));
        assertEquals(5, MathKt.progressionLastElement(5, 5, -1));
        try {
            MathKt.progressionLastElement(0, 10, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Step is zero.", e.getMessage());
        }
    }
}
