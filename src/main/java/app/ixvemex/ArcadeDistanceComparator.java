/*
 * Orders Arcade objects by ascending distance; compareValues treats a null distance as smaller
 * than any non-null one.
 */
package app.ixvemex;

import java.util.Comparator;

import app.arcade.Arcade;

import kotlin.comparisons.ComparisonsKt;

public final class ArcadeDistanceComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        Arcade amusementArcadeB = (Arcade) b;
        return ComparisonsKt.compareValues(((Arcade) a).getDistance(), amusementArcadeB.getDistance());
    }
}
