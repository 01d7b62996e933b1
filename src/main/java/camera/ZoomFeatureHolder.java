/*
 * Fetches the holder's s.g_2 entry once at construction; hasZoomFeature reports whether one was
 * found.
 */
package camera;

public final class ZoomFeatureHolder {
    public final s.g_2 zoomFeature;

    public ZoomFeatureHolder(v6.c_2 holder) {
        this.zoomFeature = (s.g_2) holder.e(s.g_2.class);
    }

    public final boolean hasZoomFeature() {
        return this.zoomFeature != null;
    }
}
