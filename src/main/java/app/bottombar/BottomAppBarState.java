/*
 * Holds four edge coordinates and an elevation as public mutable floats on a Material edge
 * treatment.
 */
package app.bottombar;

public final class BottomAppBarState extends com.google.android.material.shape.EdgeTreatment implements Cloneable
{

    public float left;
    public float right;
    public float top;
    public float bottom;
    public float elevation;

}
