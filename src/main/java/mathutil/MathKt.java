/*
 * Finds the last element that an integer progression from start toward end with a given step
 * actually reaches, using a remainder that is never negative.
 */
package mathutil;

public final class MathKt {
    private static final int modDifference(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                // Example: start 1, end 10, step 4 gives mod(10,4)=2 and mod(1,4)=1, so the result
                // is 10-1=9, matching 1, 5, 9.
                return end - modDifference(end, start, step);
            }
        } else if (step < 0) {
            if (start > end) {
                return end + modDifference(start, end, -step);
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        return end;
    }

    // non-negative remainder
    private static final int mod(int a, int b) {
        int remainder = a % b;
        return remainder < 0 ? remainder + b : remainder;
    }
}
