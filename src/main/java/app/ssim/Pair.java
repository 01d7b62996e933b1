/*
 * Holds two values of one type in final public fields.
 */
package app.ssim;

public final class Pair<X> {

    final public X first;
    final public X second;

    public Pair(X first, X second) {
        this.first = first;
        this.second = second;
    }

}
