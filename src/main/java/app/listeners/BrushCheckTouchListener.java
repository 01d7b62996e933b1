/*
 * Turns a finger press on the camera preview into a touch request for the camera. The press
 * position is mapped using the preview's display, the camera info and the preview size. The mapped
 * point is then paired with the mapper's rotation and submitted to the activity's camera use case,
 * and the resulting future reports to a callback on the main thread. Only ACTION_DOWN presses are
 * handled, and only while the activity has a camera use case.
 */
package app.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

import camera.TouchPointMapper;
import camera.TouchPointSample;
import camera.TouchRequest;
import com.google.common.util.concurrent.Futures;
import androidx.core.content.ContextCompat;
import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;
import math.MathUtils;

public final class BrushCheckTouchListener implements View.OnTouchListener {
    public final BrushCheckActivity activity;

    public BrushCheckTouchListener(BrushCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        BrushCheckActivity.BrushCheckState currentState = BrushCheckActivity.state;
        this.activity.viewFinder.getWidth();
        this.activity.viewFinder.getHeight();
        event.getAction();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            BrushCheckActivity activity1 = this.activity;
            float x = event.getX();
            float y = event.getY();
            // With no camera use case bound there is no camera info to map against, so the press
            // is ignored.
            if (activity1.cameraUseCase != null) {
                // Map the touched view point and submit it to the camera
                TouchPointMapper mapper = new TouchPointMapper(activity1.viewFinder.getDisplay(), activity1.cameraUseCase.getCameraInfo(),
                    activity1.viewFinder.getWidth(), activity1.viewFinder.getHeight());

                final PointF mappedPoint = mapper.map(x, y);
                TouchPointSample touchPointSample1 = new TouchPointSample(
                    mappedPoint.x, mappedPoint.y, mapper.mRotationDegrees);
                TouchRequest.Builder builder = new TouchRequest.Builder(touchPointSample1);
                // The timeout is set on the builder before the request is built from it, so the
                // request picks up this value.
                builder.mTimeoutDuration = 0L;

                TouchRequest request = new TouchRequest(builder);

                Objects.toString(request.data);
                // The future from submit is observed by a MathUtils callback run on the activity's
                // main executor.
                Futures.addCallback(activity1.cameraUseCase.getUseCase().submit(request), new MathUtils(), ContextCompat.getMainExecutor(activity1));
            }
        }
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // runs after a press.
        return false;
    }
}
