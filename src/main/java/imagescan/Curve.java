/*
 * Maps integer keys to float values in ascending key order. The no-argument constructor starts
 * with an empty TreeMap.
 */
package imagescan;

import java.util.SortedMap;
import java.util.TreeMap;

public final class Curve {
    public final SortedMap<Integer, Float> points;

    public Curve() {
        points = new TreeMap();
    }

    public Curve(SortedMap<Integer, Float> points) {
        this.points = points;
    }
}
