/*
 * Runs one of two deferred tasks by kind. Kind 7 processes a captured frame for the brush check:
 * it decodes and rotates the image, copies a square crop under the on-screen guide into the mask
 * canvas and closes the image. It then analyzes captureBitmap according to the current check state
 * and reports the verdict through transitionTo. Any other kind posts an award dialog for a
 * completed operation onto the activity's UI thread.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraDevice;
import android.view.View;

import androidx.camera.core.ImageProxy;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.panasonic.oraldoltz.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

import app.listeners.ShowAwardDialogTask;
import imagescan.RecognitionResult;
import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;
import jp.zennolor.teeth.doltz.activity.BrushCheckSettingActivity;
import jp.zennolor.teeth.doltz.activity.BrushSuggestionActivity;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.OnOperationCompletedRes;
import vision.ImageAnalyzer;

public final class MultiTaskRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public MultiTaskRunnable(Object first, Object second, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7: {
                final ImageProxy image = (ImageProxy) this.second;
                final BrushCheckActivity.ImageCapturedCallback capturedCallback = (BrushCheckActivity.ImageCapturedCallback) this.first;
                final BrushCheckActivity brushCheckActivity = capturedCallback.outer;

                final BrushCheckActivity.BrushCheckState brushCheckState = BrushCheckActivity.state;
                Objects.requireNonNull(brushCheckActivity);

                final int rotation = image.getImageInfo().getRotationDegrees();
                // Plane 0 is read in full: rewind resets the position before capacity bytes are
                // copied, and BitmapFactory decodes them.
                final ByteBuffer b = image.getPlanes()[0].getBuffer();
                ((Buffer) b).rewind();
                final int capacity = b.capacity();
                final byte[] array = new byte[capacity];
                b.get(array);

                Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, capacity);
                final Matrix matrix = new Matrix();
                matrix.postRotate((float)rotation);
                // The rotation from the image info is applied to the pixels, so the width and
                // height below are measured after rotation.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final ConstraintLayout constraintLayout = (ConstraintLayout)capturedCallback.outer.findViewById(R.id.brush_guide_layout);
                final float y = constraintLayout.getY();
                final float viewFinder5 = capturedCallback.outer.viewFinder.getHeight();
                // The guide's top and bottom are taken as fractions of the viewfinder height and
                // scaled to the bitmap height to find a square crop side.
                final float n4 = y / viewFinder5;
                final float n5 = constraintLayout.getY() + constraintLayout.getHeight();
                final float viewFinder6 = capturedCallback.outer.viewFinder.getHeight();
                final float n6 = n5 / viewFinder6;
                final View viewById = capturedCallback.outer.findViewById(R.id.back_ground_gradation_view);
                final int n7 = viewById.getHeight() / 2;
                final int n8 = (int)(n6 / 1.0f * height);
                final int n9 = (int)(n4 / 1.0f * height);
                final int n10 = width / 2;
                final int n11 = (n8 - n9) / 2;
                final int n12 = bitmap.getHeight() / 2 - n11 - n7;
                final int n13 = bitmap.getHeight() / 2 + n11 - n7;
                // Worked example: a viewfinder 2000 high, a guide at y 500 and 1000 high, a bitmap
                // 3000 by 4000 and a gradation view 400 high give n9 1000, n8 3000, half side n11
                // 1000 and n7 200. The rect is then 500,800 to 2500,2800, a square centred
                // horizontally and lifted by half the gradation height.
                final Rect rect = new Rect(n10 - n11, n12, n10 + n11, n13);
                final Canvas maskCanvas = capturedCallback.outer.maskCanvas;
                final BrushCheckActivity outer = capturedCallback.outer;
                maskCanvas.drawBitmap(bitmap, rect, outer.captureRect, outer.maskPaint);
                // The image is closed once its bytes are copied and drawn, before analysis;
                // analysis reads captureBitmap, not the decoded bitmap.
                image.close();

                final BrushCheckActivity target = capturedCallback.outer;
                final Bitmap captureBitmap = target.captureBitmap;

                boolean result;
                // Only state ordinals 3 to 5 and 8 to 10 can produce true; every other state
                // reports false.
                switch (BrushCheckActivity.state.ordinal()) {
                    case 3:
                    case 4:
                    case 5:
                        result = false;
                        // result starts false, so an exception during extraction leaves it false
                        // and skips the guide check. It becomes true only for code E000.
                        try {
                            final ImageAnalyzer imageAnalyzer = new ImageAnalyzer(target);
                            target.verticalPhoto = captureBitmap;
                            result = ((String) (target.targetImage = imageAnalyzer.extractRegions(captureBitmap)).first).equals("E000");
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                        try {
                            // A misaligned guide overrides a passing extraction. If this check
                            // throws, including on a null Boolean, the extraction result is kept.
                            if (true != target.isGuideAligned().booleanValue()) {
                                result = false;
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        result = false;
                        try {
                            final ImageAnalyzer imageAnalyzer2 = new ImageAnalyzer(target);
                            // Classification runs on the bitmap returned by rotateBitmap90, which
                            // is also stored as horizontalPhoto.
                            target.rotateBitmap90(captureBitmap);
                            result = ((String) (target.referenceImage = imageAnalyzer2.classifyBitmap(target.horizontalPhoto = target.rotateBitmap90(captureBitmap))).first).equals("E000");
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                            break;
                        }
                        try {
                            Boolean inRange = Boolean.FALSE;
                            final float limitKetakeMinValue = BrushCheckSettingActivity.limitKetakeMinValue;
                            final float limitKetakeMaxValue = BrushCheckSettingActivity.limitKetakeMaxValue;
                            final RecognitionResult referenceImage = target.referenceImage;
                            if (referenceImage != null) {
                                final float confidence = referenceImage.confidence;
                                if (confidence != Float.NaN) {
                                    // The confidence must lie strictly between the two limits:
                                    // with limits 0.3 and 0.9, 0.3 fails and 0.5 passes.
                                    inRange = (limitKetakeMinValue < confidence && confidence < limitKetakeMaxValue);
                                }
                            }
                            if (true != inRange.booleanValue()) {
                                result = false;
                            }
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        break;
                    default:
                        result = false;
                        break;
                }

                // Only the decoded bitmap is recycled. analysisRunning is cleared before
                // transitionTo receives the state and verdict.
                bitmap.recycle();
                final BrushCheckActivity activity = capturedCallback.outer;
                activity.analysisRunning = false;
                activity.transitionTo(BrushCheckActivity.state, false, result);
                return;
            }
            default: {
                final BrushSuggestionActivity.SuggestionWebViewClient webViewClient = (BrushSuggestionActivity.SuggestionWebViewClient) this.first;
                final OnOperationCompletedRes response = (OnOperationCompletedRes) this.second;
                webViewClient.outer.runOnUiThread(new ShowAwardDialogTask(webViewClient.outer, webViewClient.outer, response));
                return;
            }
        }
    }
}
