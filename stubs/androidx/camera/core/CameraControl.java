// Stands in for CameraX's androidx.camera.core.CameraControl (CameraX is not served): a focus
// request is taken at once and its future completes with the request.
package androidx.camera.core;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import camera.TouchRequest;

public final class CameraControl {
    public TouchRequest lastRequest;

    public ListenableFuture<TouchRequest> submit(TouchRequest request) {
        lastRequest = request;
        return Futures.immediateFuture(request);
    }
}
