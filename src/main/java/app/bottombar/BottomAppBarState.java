package app.bottombar;

/**
 * Holds five float values; each is 0 until it is set.
 */
public final class BottomAppBarState extends e5.e_2 implements Cloneable
{

    public float left;
    public float right;
    public float top;
    public float bottom;
    public float elevation;

}
