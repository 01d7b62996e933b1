package app.core;

import android.app.Activity;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;

/**
 * Runs when the camera provider future is done. Kind 10: binds the capture and analysis use cases
 * of the brush-check screen to its lifecycle with the back camera, at the display's rotation, and
 * stores the provider, the use cases and the camera in the activity, then starts the check.
 */
public final class CameraProviderCallback implements Runnable {
    public final Activity activity;
    public final ListenableFuture<ProcessCameraProvider> future;
    public final int kind;

    public CameraProviderCallback(Activity activity, ListenableFuture<ProcessCameraProvider> future, int kind) {
        this.activity = activity;
        this.future = future;
        this.kind = kind;
    }

    @Override
    public void run() {
        BrushCheckActivity target = (BrushCheckActivity) activity;
        ProcessCameraProvider provider;
        try {
            provider = future.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        int rotation = target.getWindowManager().getDefaultDisplay().getRotation();
        ImageCapture capture = new ImageCapture.Builder().build();
        capture.setTargetRotation(rotation);
        ImageAnalysis analysis = new ImageAnalysis.Builder().build();
        analysis.setTargetRotation(rotation);
        target.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        // Use cases bound before are released first, so each use case is bound once.
        provider.unbindAll();
        target.cameraUseCase = provider.bindToLifecycle(target, target.cameraSelector, capture, analysis);
        target.cameraProvider = provider;
        target.viewFinderController = capture;
        target.imageAnalyzer = analysis;
        // The first bind starts the check with the vertical phase (its tips on the first visit);
        // later binds, after a pause, keep the phase that onRestart has chosen.
        if (BrushCheckActivity.state == BrushCheckActivity.BrushCheckState.INITIAL) {
            target.transitionTo(BrushCheckActivity.BrushCheckState.BRUSH_VERT, true, true);
        }
    }
}
