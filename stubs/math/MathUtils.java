// Stands in for the callback CameraX's tap-to-focus hands to Futures.addCallback (CameraX is not
// served), under the name the app imports: the outcome of a focus request needs no action.
package math;

import com.google.common.util.concurrent.FutureCallback;

public final class MathUtils implements FutureCallback<Object> {
    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
