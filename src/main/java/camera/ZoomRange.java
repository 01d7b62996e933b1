/*
 * Takes the range from the holder's s.a_2 entry at construction, leaving range null when there is
 * no entry.
 */
package camera;

import android.util.Range;

public final class ZoomRange {
    public final Range<Integer> range;

    public ZoomRange(v6.c_2 holder) {
        s.a_2 zoomRangeFeature = (s.a_2) holder.e(s.a_2.class);
        this.range = zoomRangeFeature == null ? null : zoomRangeFeature.a;
    }
}
