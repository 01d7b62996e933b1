/*
 * Serves as a capture-result check for a focus change: a result passes only when it reports the
 * stored autofocus mode and q_2.r accepts it with the stored timestamp. On a pass, the session's
 * pending completer t is completed with null and cleared, so later passes find nothing to
 * complete, and true is returned.
 */
package app.core;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import java.util.Objects;

public final class AfModeChecker implements q_2.c_2 {

    public final t1_2 session;
    public final int afMode;
    public final long timestamp;

    public AfModeChecker(t1_2 session, int afMode, long timestamp) {
        super();
        this.session = session;
        this.afMode = afMode;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean a(final TotalCaptureResult totalCaptureResult) {
        final t1_2 session = this.session;
        final int afMode = this.afMode;
        final long timestamp = this.timestamp;
        Objects.requireNonNull(session);
        boolean b;
        if(totalCaptureResult.get(CaptureResult.CONTROL_AF_MODE).intValue() == afMode && q_2.r(totalCaptureResult, timestamp)) {
            final l0.b_2.a_2<Void> t = session.t;
            if(t != null) {
                t.b(null);
                session.t = null;
            }
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }
}
