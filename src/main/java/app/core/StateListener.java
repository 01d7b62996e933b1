/*
 * Image listener that takes the next image from the reader via c() and appends it to the
 * collector's list a; a null image is skipped.
 */
package app.core;

import java.util.Objects;

public final class StateListener implements w.o0_2.a_2 {

    public final r2_2 collector;

    public StateListener(r2_2 collector) {
        super();
        this.collector = collector;
    }

    @Override
    public final void a(final w.o0_2 reader) {
        final r2_2 collector = this.collector;
        Objects.requireNonNull(collector);
        final v.u0_2 image = reader.c();
        if(image != null) {
            collector.a.add(image);
        }
    }
}
