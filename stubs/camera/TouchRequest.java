// Stands in for CameraX's FocusMeteringAction and its Builder (CameraX is not served), under the
// name the app imports. A timeout of 0 keeps the focus until the next request.
package camera;

import java.util.Collections;
import java.util.List;

public final class TouchRequest {
    public static final class Builder {
        public final TouchPointSample point;
        public long mTimeoutDuration = 5000L;

        public Builder(TouchPointSample point) {
            this.point = point;
        }
    }

    public final List<TouchPointSample> data;
    public final long timeoutDuration;

    public TouchRequest(Builder builder) {
        this.data = Collections.singletonList(builder.point);
        this.timeoutDuration = builder.mTimeoutDuration;
    }
}
