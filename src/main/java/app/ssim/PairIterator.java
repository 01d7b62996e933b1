/*
 * Iterator with two modes: it walks two collections in step and yields a Pair of their elements,
 * or walks one Iterable and yields each element as a String.
 */
package app.ssim;

import java.util.Collection;
import java.util.Iterator;


public final class PairIterator implements Iterator {
    // 0: pairs from two collections, 1: keys of an o8_2
    public final int mode;
    /**
     * In mode 0 the second iterator sits in secondIterator; in mode 1 that field holds the
     * Iterable itself and is not read.
     */
    public final Iterator firstIterator;
    public final Object secondIterator; // or "dag"

    public PairIterator(Collection first, Collection second) {
        mode = 0;
        firstIterator = first.iterator();
        secondIterator = second.iterator();
    }

    public PairIterator(Iterable<String> dag) {
        mode = 1;
        secondIterator = dag;
        firstIterator = dag.iterator();
    }

    @Override
    public final boolean hasNext() {
        // Stops at the shorter collection, so extra elements in the longer one are never returned.
        if (mode == 0) return firstIterator.hasNext() && ((Iterator) secondIterator).hasNext();
        else return firstIterator.hasNext();
    }

    @Override
    public final Object next() {
        if (mode == 0) {
            var first = firstIterator.next();
            var second = ((Iterator)secondIterator).next();
            return new Pair<>(first, second);
        }
        else {
            // The cast fails with ClassCastException if the Iterable holds a non-String.
            return (String) firstIterator.next();
        }
    }

    @Override
    public final void remove() {
        // Removal is not supported in either mode.
        throw new UnsupportedOperationException();
    }

}
