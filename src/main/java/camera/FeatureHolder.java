/*
 * Records once whether the holder has an s.d_2 entry, next to a mutable enabled flag that starts
 * false.
 */
package camera;

public final class FeatureHolder {

    public boolean enabled = false;
    public final boolean supported;

    public FeatureHolder(v6.c_2 holder) {
        supported = holder.e(s.d_2.class) != null;
    }
}
