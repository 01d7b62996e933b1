package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executor that runs each task on the given looper (the camera thread), for the capture-session
 * callbacks.
 */
public final class CameraLooperHandler implements Executor {
    public final Handler handler;

    public CameraLooperHandler(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
