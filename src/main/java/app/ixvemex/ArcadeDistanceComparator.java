package app.ixvemex;

import java.util.Comparator;

import app.arcade.Arcade;

public final class ArcadeDistanceComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        Arcade amusementArcadeB = (Arcade) b;
        return c3.a_2.a(((Arcade) a).getDistance(), amusementArcadeB.getDistance());
    }
}
