/*
 * Capture callback that appends each result backed by a TotalCaptureResult to the collector's list
 * b, dropping null or other results. StateListener fills list a of the same collector type with
 * images.
 */
package app.core;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public final class CaptureResultCollector extends w.f_2 {

    public final r2_2 collector;

    public CaptureResultCollector(final r2_2 collector) {
        super();
        this.collector = collector;
    }

    @Override
    public final void b(final w.h_2 cameraCaptureResult) {
        final CaptureResult e = cameraCaptureResult.e();
        if(e != null && e instanceof TotalCaptureResult) {
            this.collector.b.add((TotalCaptureResult)e);
        }
    }
}
