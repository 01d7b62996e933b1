/*
 * Region result built on androidx Pair, holding a type string and an image plus inner and outer
 * rectangles and a mutable creation time.
 */
package imagescan;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import org.opencv.core.Rect;

public final class RegionResult extends Pair {
    public long createdAt;
    public final Rect innerRect;
    public final Rect outerRect;

    public RegionResult(String type, Rect innerRect, Rect outerRect, Bitmap image) {
        super(type, image);
        this.innerRect = innerRect;
        this.outerRect = outerRect;
    }
}
