/*
 * Shows a live front-camera preview on a TextureView, with a mode label, timer text, device boxes
 * and an error card laid over it. onCreateView binds the views and records the root size. onStart
 * installs a surface listener whose availability calls openCamera, which picks the first
 * front-facing camera, chooses a preview size, posts a ViewResizer and opens the device on its own
 * HandlerThread. The device-opened callback and each surface resize call configureSession, which
 * starts a repeating preview through SessionStateCallback. closeCamera tears down session, device
 * and thread under cameraLock on destroy, surface loss, disconnect and error.
 */
package ui.notification;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.input.PermissionHelper;
import com.panasonic.oraldoltz.R;
import executor.CameraLooperHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * State lives in public fields so that SessionStateCallback, HideErrorRunnable and ViewResizer,
 * which are handed this fragment, can read and write it directly.
 */
public class MirrorFragment extends Fragment {

    public PermissionHelper permissionHelper = null;
    /**
     * Created together with cameraThread whenever openCamera finds the thread null. The device
     * callbacks requested in openCamera run on this handler's thread.
     */
    public Handler cameraHandler = null;
    /**
     * The lens facing that openCamera searches for; the first camera id reporting this facing is
     * used.
     */
    public static final int INITIAL_FACING = CameraCharacteristics.LENS_FACING_FRONT;

    /**
     * Preview size in display orientation, set by chooseOutputSizes and swapped for a 90 or 270
     * degree sensor. Once both are positive, chooseOutputSizes returns at once, so the size is
     * chosen only once per fragment instance.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;
    public CaptureRequest.Builder requestBuilder;
    public CameraCaptureSession captureSession = null;
    public CameraDevice cameraDevice = null;
    /**
     * The preview size as the sensor reports it, unswapped, which configureSession uses as the
     * SurfaceTexture buffer size.
     */
    public Size previewSize;
    /**
     * Built by configureSession and started as the repeating request by SessionStateCallback once
     * the session is configured.
     */
    public CaptureRequest request;
    public int sensorOrientation;
    public String cameraId;
    public CameraManager cameraManager;
    public HandlerThread cameraThread;

    // ui
    public TextView timeText;
    public TextureView previewTexture;
    public FrameLayout rootView;
    public ImageView deviceBox1, deviceBox2, deviceBox3;
    public TextView modeText, deniedText, customizeText;
    public ConstraintLayout mirrorContainer;

    public int selectedIndex = 0;
    /**
     * Set to true only by a denied permission result; onResume then skips hiding the views again,
     * because that result handler already did it.
     */
    public boolean permissionDenied;

    /**
     * One permit: closeCamera holds it while tearing down, and the device error callback takes and
     * returns it to wait out a close in progress before reopening.
     */
    public Semaphore cameraLock = new Semaphore(1);
    /**
     * Last known view size, first from the root's layout, then overwritten by the texture size and
     * by surfaceWidth/surfaceHeight in openCamera.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int displayOrientation = 0;
    /**
     * True from onViewCreated until onDestroyView; resetViews does nothing while it is false.
     */
    public boolean visible = false;

    public CardView errorCard = null;
    public ImageView errorImage = null;
    public TextView errorText = null;

    public MirrorFragment() {
    }

    /**
     * Stays -1 until the texture reports a size. On availability it takes the raw size; on the
     * first size change it takes the size divided by 1.2, e.g. 1200x960 gives 1000x800.
     */
    public int surfaceWidth = -1;
    public int surfaceHeight = -1;

    /**
     * Drawable ids by angle. The upper lists run from 0 to 90 degrees and the bottom lists from 90
     * to 0, so the upper and bottom angles at one index always add up to 90; index 2 is 45 in all
     * four lists.
     */
    public final ArrayList upperLeftBrushAngles = new ArrayList<>(Arrays.asList(
            R.drawable.brushangle_upper_left_0,
            R.drawable.brushangle_upper_left_30,
            R.drawable.brushangle_upper_left_45,
            R.drawable.brushangle_upper_left_60,
            R.drawable.brushangle_upper_left_90
    ));

    public final ArrayList upperRightBrushAngles = new ArrayList<>(Arrays.asList(
            R.drawable.brushangle_upper_right_0,
            R.drawable.brushangle_upper_right_30,
            R.drawable.brushangle_upper_right_45,
            R.drawable.brushangle_upper_right_60,
            R.drawable.brushangle_upper_right_90
    ));

    public final ArrayList bottomLeftBrushAngles = new ArrayList<>(Arrays.asList(
            R.drawable.brushangle_bottom_left_90,
            R.drawable.brushangle_bottom_left_60,
            R.drawable.brushangle_bottom_left_45,
            R.drawable.brushangle_bottom_left_30,
            R.drawable.brushangle_bottom_left_0
    ));

    public final ArrayList bottomRightBrushAngles = new ArrayList<>(Arrays.asList(
            R.drawable.brushangle_bottom_right_90,
            R.drawable.brushangle_bottom_right_60,
            R.drawable.brushangle_bottom_right_45,
            R.drawable.brushangle_bottom_right_30,
            R.drawable.brushangle_bottom_right_0
    ));

    /**
     * Inflates the layout, binds every view field that other methods use, creates the
     * PermissionHelper and starts watching the root's layout for its size.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_mirror, container, false);

        modeText = (TextView) view.findViewById(R.id.info_mirror_mode);
        timeText = (TextView) view.findViewById(R.id.info_mirror_time);
        timeText.setVisibility(View.VISIBLE);

        previewTexture = (TextureView) view.findViewById(R.id.info_mirror_texture);
        view.findViewById(R.id.card_mirror_border);
        deniedText = (TextView) view.findViewById(R.id.card_mirror_denied_text);

        rootView = (FrameLayout) view.findViewById(R.id.rootView);

        customizeText = (TextView) view.findViewById(R.id.info_mirror_customize);

        deviceBox1 = (ImageView) view.findViewById(R.id.mirror_device_drive_box1);
        deviceBox2 = (ImageView) view.findViewById(R.id.mirror_device_drive_box2);
        deviceBox3 = (ImageView) view.findViewById(R.id.mirror_device_drive_box3);

        mirrorContainer = (ConstraintLayout) view.findViewById(R.id.card_mirror_container);
        errorCard = (CardView) view.findViewById(R.id.card_angle_err);
        errorImage = (ImageView) view.findViewById(R.id.angle_err_image);
        errorText = (TextView) view.findViewById(R.id.angle_err_text);

        // camera
        permissionHelper = new PermissionHelper(getActivity(), this);

        // Each layout pass checks the root size; the first pass with both sides non-zero stores
        // them and removes the listener, so later layouts never change viewWidth/viewHeight from
        // here.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getWidth();
                rootView.getHeight();
                if (rootView.getWidth() != 0 && rootView.getHeight() != 0) {
                    viewWidth = rootView.getWidth();
                    viewHeight = rootView.getHeight();

                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        return view;
    }


    public void onPause() {
        super.onPause();
    }

    /**
     * The camera is closed here and when the surface texture is destroyed, not in onPause.
     */
    public void onDestroy() {
        super.onDestroy();
        closeCamera();
    }

    public void onDestroyView() {
        super.onDestroyView();
        visible = false;
    }

    /**
     * With permission denied and no denied result recorded yet, hides the overlays and shows
     * deniedText in place of the preview. With permission granted, it shows the preview again but
     * does not restore the overlays.
     */
    public void onResume() {
        super.onResume();
        if (permissionHelper.isPermissionDenied(Manifest.permission.CAMERA)) {
            if(!permissionDenied) {
                setCameraViewsVisible(false);
                deniedText.setVisibility(View.VISIBLE);
                previewTexture.setVisibility(View.INVISIBLE);
            }
        } else {
            deniedText.setVisibility(View.INVISIBLE);
            previewTexture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new listener is installed on each start; it drives opening, resizing and closing of the
     * camera from the texture's lifecycle.
     */
    public void onStart() {
        super.onStart();
        previewTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Cleared so that the next size change is treated as the first one after this
                // surface appeared.
                surfaceSizeReported = false;
                surfaceWidth = width;
                surfaceHeight = height;
                // The camera opens here only with permission granted; otherwise the preview stays
                // closed until a granted permission result calls openCamera.
                if (!permissionHelper.isPermissionDenied(Manifest.permission.CAMERA)) {
                    viewWidth = width;
                    viewHeight = height;
                    openCamera(getContext());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                // Only the first size change after availability rescales the surface size and may
                // post a resize; later changes only rebuild the session.
                if (!surfaceSizeReported) {
                    surfaceWidth = (int) ((double) width / 1.2);
                    surfaceHeight = (int) ((double) height / 1.2);
                    // Both dimensions must differ from the recorded view size: a change in width
                    // alone posts no ViewResizer.
                    if (viewWidth != width && viewHeight != height) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new ViewResizer(MirrorFragment.this));
                        }
                    }
                }
                surfaceSizeReported = true;
                // The lock is this listener object; configureSession takes the MirrorFragment
                // class lock on its own when it is called.
                synchronized (this) {
                    // The old session is closed so a new one can be built for the resized surface;
                    // an abort failure is printed and the close still proceeds.
                    if (captureSession != null) {
                        try {
                            captureSession.abortCaptures();
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                        captureSession.close();
                        captureSession = null;
                    }
                    // Without an open device nothing is rebuilt here; onOpened configures the
                    // session once the device arrives.
                    if (cameraDevice != null) {
                        configureSession(MirrorFragment.this);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                closeCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * False after the surface becomes available, true after its first size change.
     */
    public boolean surfaceSizeReported = false;

    /**
     * Opens the front camera and sets up sizes. It returns at once without a context, and closes
     * everything when no camera service, no front camera or no sensor orientation is found. With
     * permission denied it requests it instead of opening. The open result arrives in
     * cameraStateCallback on the camera thread.
     */
    public void openCamera(final Context context) {
        if (context == null) {
            return;
        }

        // Thread and handler are made once and reused until closeCamera quits the thread and
        // clears cameraThread.
        if (cameraThread == null) {
            cameraThread = new HandlerThread("camera");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }

        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            closeCamera();
            return;
        }

        // Either positive dimension is enough for both to be copied, so the surface size wins over
        // the root size once the texture has reported.
        if (surfaceWidth > 0 || surfaceHeight > 0) {
            viewWidth = surfaceWidth;
            viewHeight = surfaceHeight;
        }

        try {
            // Cleared so that a search with no matching lens leaves it null and takes the close
            // path below.
            cameraId = null;

            for (String currentId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(currentId);
                Integer currentFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (currentFacing != null) {
                    if (currentFacing == INITIAL_FACING) {
                        cameraId = currentId;
                        break;
                    }
                }
            }

            if (cameraId == null) {
                cameraManager = null;
                closeCamera();
                return;
            }

            try {
                if (permissionHelper.isPermissionDenied(Manifest.permission.CAMERA)) {
                    // Asks for the camera permission and returns without opening; nothing is
                    // closed on this path.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 16);
                } else {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer currentSensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

                    if (currentSensorOrientation == null) {
                        cameraManager = null;
                        closeCamera();
                        return;
                    }

                    sensorOrientation = currentSensorOrientation;

                    // Throws when the stream map is missing; that exception skips the inner catch,
                    // is printed by the outer one and leads to the close at the end.
                    chooseOutputSizes();
                    if(getActivity() != null) {
                        // Posted after chooseOutputSizes, so the ViewResizer runs with
                        // previewWidth and previewHeight already set.
                        getActivity().runOnUiThread(new ViewResizer(MirrorFragment.this));
                    }
                    cameraManager.openCamera(cameraId, cameraStateCallback, cameraHandler);
                }
                // The normal exit, skipping the close at the end of the method.
                return;
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // An access error from this inner block is printed and the method returns without
                // closing the camera.
                return;
            }
        } catch (CameraAccessException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in the outer block: drops the manager and closes
        // whatever was already opened.
        cameraManager = null;
        closeCamera();
    }

    /**
     * Device callbacks for openCamera, delivered on cameraHandler's thread.
     */
    public final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice currentCameraDevice) {
            // The device is stored before configureSession runs, since that method returns early
            // while cameraDevice is null.
            cameraDevice = currentCameraDevice;
            configureSession(MirrorFragment.this);
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            MirrorFragment.this.closeCamera();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            MirrorFragment.this.closeCamera();

            // Only ERROR_MAX_CAMERAS_IN_USE is retried, by opening again once cameraLock is free.
            // Other errors leave the camera closed.
            switch (error) {
                case ERROR_MAX_CAMERAS_IN_USE:
                    try {
                        // Taking and at once returning the permit waits until no closeCamera is
                        // still running before the camera is reopened.
                        cameraLock.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        cameraLock.release();
                    }
                    // Uses the fragment's current context, so a detached fragment, whose context
                    // is null, makes openCamera return without reopening.
                    openCamera(getContext());
            }
        }
    };

    /**
     * Builds a preview request aimed at the texture and starts a session. It returns without
     * effect until both the device and the surface texture exist. The camera thread (device
     * opened) and the UI thread (surface resized) both call it, one at a time.
     */
    public static synchronized void configureSession(MirrorFragment mirrorFragment) {
        if (mirrorFragment.cameraDevice == null ||
                mirrorFragment.previewTexture == null ||
                mirrorFragment.previewTexture.getSurfaceTexture() == null) {
            return;
        }

        SurfaceTexture surfaceTexture = mirrorFragment.previewTexture.getSurfaceTexture();
        // previewSize must already be set; openCamera sets it through chooseOutputSizes before it
        // opens the device.
        surfaceTexture.setDefaultBufferSize(mirrorFragment.previewSize.getWidth(), mirrorFragment.previewSize.getHeight());

        // The Surface from an earlier configuration is released before a new one is made for the
        // same texture.
        if (mirrorFragment.previewSurface != null) {
            mirrorFragment.previewSurface.release();
        }
        Surface surface = new Surface(surfaceTexture);
        mirrorFragment.previewSurface = surface;

        try {
            mirrorFragment.requestBuilder = mirrorFragment.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Continuous-picture autofocus keeps the preview refocusing without a trigger.
            mirrorFragment.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mirrorFragment.requestBuilder.addTarget(surface);
            mirrorFragment.request = mirrorFragment.requestBuilder.build();
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
            return;
        }

        try {
            CameraCaptureSession.StateCallback stateCallback = new SessionStateCallback(mirrorFragment);
            // From API 28 the session uses a SessionConfiguration whose callbacks run through a
            // CameraLooperHandler on the camera thread's looper; older versions pass a null
            // handler, so callbacks go to the calling thread's looper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                OutputConfiguration outputConfiguration = new OutputConfiguration(surface);
                SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                        Collections.singletonList(outputConfiguration),
                        new CameraLooperHandler(mirrorFragment.cameraThread.getLooper()),
                        stateCallback);
                mirrorFragment.cameraDevice.createCaptureSession(sessionConfiguration);
            } else {
                mirrorFragment.cameraDevice.createCaptureSession(Arrays.asList(surface), stateCallback, null);
            }
        } catch (Exception e) {
            // Any failure while creating the session ends up here, and no session is stored in the
            // fragment.
            e.getLocalizedMessage();
        }
    }

    public boolean pendingOpen = false;

    /**
     * The Surface last given to the camera; configureSession releases it before replacing it.
     */
    private Surface previewSurface = null;

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before resetViews, which returns early while visible is false.
        visible = true;
        resetViews();
    }

    // mode: 0 off, 1 W clean, 2 normal, 3 soft, 4 sensitive, 5 W gum care
    public void setModeLabel(int mode) {
        // Mode values outside 0 to 5 leave the label as it is.
        switch (mode) {
            case 0:
                modeText.setVisibility(View.INVISIBLE);
                customizeText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // While deniedText is showing, the label stays hidden but still gets its text and
                // background, so it is correct once it is shown.
                if(deniedText.getVisibility() == View.INVISIBLE) {
                    modeText.setVisibility(View.VISIBLE);
                }
                modeText.setText(getString(R.string.labelModeWClean));
                modeText.setBackground(getResources().getDrawable(R.drawable.wclean_mode_corners, null));
                break;
            case 3:
                if(deniedText.getVisibility() == View.INVISIBLE) {
                    modeText.setVisibility(View.VISIBLE);
                }
                modeText.setText(getString(R.string.labelModeSoft));
                modeText.setBackground(getResources().getDrawable(R.drawable.soft_mode_corners, null));
                break;
            case 2:
                if(deniedText.getVisibility() == View.INVISIBLE) {
                    modeText.setVisibility(View.VISIBLE);
                }
                modeText.setText(getString(R.string.labelModeNormal));
                modeText.setBackground(getResources().getDrawable(R.drawable.normal_mode_corners, null));
                break;
            case 4:
                if(deniedText.getVisibility() == View.INVISIBLE) {
                    modeText.setVisibility(View.VISIBLE);
                }
                modeText.setText(getString(R.string.labelModeSensitive));
                modeText.setBackground(getResources().getDrawable(R.drawable.sensitive_mode_corners, null));
                break;
            case 5:
                if(deniedText.getVisibility() == View.INVISIBLE) {
                    modeText.setVisibility(View.VISIBLE);
                }
                modeText.setText(getString(R.string.labelModeWGamCare));
                modeText.setBackground(getResources().getDrawable(R.drawable.wgumcare_mode_corners, null));
                break;
        }
    }

    /**
     * True for the 45-degree drawable of any of the four corners, the entry at index 2 of each
     * brush-angle list.
     */
    public boolean isFortyFiveDegree(int drawable) {
        return (drawable == R.drawable.brushangle_bottom_left_45 ||
                drawable == R.drawable.brushangle_bottom_right_45 ||
                drawable == R.drawable.brushangle_upper_left_45 ||
                drawable == R.drawable.brushangle_upper_right_45);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requests with code 17 are handled; any other code is ignored.
        if (requestCode == 17) {
            int result = permissionHelper.resolvePermissionResult(permissions, grantResults);

            switch (result) {
                // Results 2 and 3 both hide the overlays and the preview, show deniedText and
                // record the denial for onResume.
                case 2:
                case 3: {
                    permissionDenied = true;
                    setCameraViewsVisible(false);
                    deniedText.setVisibility(View.VISIBLE);
                    previewTexture.setVisibility(View.INVISIBLE);
                    break;
                }
                // Result 1 opens the camera and swaps deniedText for the preview; other results
                // change nothing.
                case 1: {
                    openCamera(getContext());
                    deniedText.setVisibility(View.INVISIBLE);
                    previewTexture.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Shows or hides the mode label, customize text and all three device boxes together.
     * Exceptions are swallowed, so a call before onCreateView has bound the views does nothing.
     */
    public void setCameraViewsVisible(boolean isVisible) {
        try {
            if (isVisible) {
                modeText.setVisibility(View.VISIBLE);
                customizeText.setVisibility(View.VISIBLE);
                deviceBox1.setVisibility(View.VISIBLE);
                deviceBox2.setVisibility(View.VISIBLE);
                deviceBox3.setVisibility(View.VISIBLE);
            } else {
                modeText.setVisibility(View.INVISIBLE);
                customizeText.setVisibility(View.INVISIBLE);
                deviceBox1.setVisibility(View.INVISIBLE);
                deviceBox2.setVisibility(View.INVISIBLE);
                deviceBox3.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    // Picks the largest preview size up to 1920x1080 with the aspect ratio of the largest JPEG size
    public void chooseOutputSizes() throws Exception {
        // Once a size has been chosen, later opens reuse both it and the orientation swap.
        if (previewWidth > 0 && previewHeight > 0) { return; }

        StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) { throw new Exception("SCALER_STREAM_CONFIGURATION_MAP null"); }

        Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
        List<Size> imageSizes = Arrays.asList(map.getOutputSizes(ImageFormat.JPEG));
        // The largest JPEG size by area sets the aspect ratio that candidates must match.
        Size maxImageSize = Collections.max(imageSizes, new SizeComparator());
        List<Size> candidateSizes = new ArrayList<>();

        int targetWidth = 1920;
        int targetHeight = 1080;
        int imageWidth = maxImageSize.getWidth();
        int imageHeight = maxImageSize.getHeight();

        for (Size size : previewSizes) {
            boolean widthIsInBounds = (size.getWidth() <= targetWidth);
            boolean heightIsInBounds = (size.getHeight() <= targetHeight);
            // Integer check: for a 4000x3000 JPEG, 1440x1080 passes since 1440*3000/4000 is 1080,
            // while 1920x1080 fails since that gives 1440.
            boolean sizeMatchesAspectRatio = size.getHeight() == size.getWidth() * imageHeight / imageWidth;

            if (widthIsInBounds && heightIsInBounds && sizeMatchesAspectRatio) { candidateSizes.add(size); }
        }

        // When no size fits within 1920x1080 at that ratio, the first size the map lists is used.
        previewSize = candidateSizes.size() > 0 ? Collections.max(candidateSizes, new SizeComparator()) : previewSizes[0];
        previewWidth = previewSize.getWidth();
        previewHeight = previewSize.getHeight();

        // Needs an attached activity: the rotation comes from its display, through the display API
        // on R and later and through the WindowManager before that.
        displayOrientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getActivity().getDisplay() : ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).getRotation();

        // A sensor at 90 or 270 degrees swaps the stored dimensions, e.g. 1440x1080 becomes
        // previewWidth 1080 and previewHeight 1440.
        switch (sensorOrientation) {
            case 90:
            case 270:
                previewWidth = previewSize.getHeight();
                previewHeight = previewSize.getWidth();
                break;

            default:
                break;
        }
    }

    /**
     * Orders sizes by area; the products are computed as long so large sizes can't overflow int,
     * and equal areas compare as 0.
     */
    public static final class SizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size inLHS, Size inRHS) {
            return Long.signum((long) inLHS.getWidth() * inLHS.getHeight() - (long) inRHS.getWidth() * inRHS.getHeight());
        }
    }

    /**
     * Closes session, device and thread in that order under cameraLock, clearing each field, so a
     * second call finds nothing to close. An interrupted wait for the lock is rethrown as a
     * RuntimeException.
     */
    public void closeCamera() {
        try {
            cameraLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }

            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            if (cameraThread != null) {
                // quitSafely lets messages already queued on the camera thread run before its
                // looper stops.
                cameraThread.quitSafely();
                cameraThread = null;
            }
        } catch (InterruptedException exception) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", exception);
        } finally {
            cameraLock.release();
        }
    }

    /**
     * Puts the card back in its initial state: initial timer text, overlays hidden, device icons
     * unselected and the error card hidden.
     */
    public void resetViews() {
        if (!visible) { return; }

        timeText.setText(R.string.textCardTimerFragmentInitTime);
        modeText.setVisibility(View.INVISIBLE);
        customizeText.setVisibility(View.INVISIBLE);

        selectedIndex = 0;

        deviceBox1.setImageResource(R.drawable.ic_course_0_mirror_unselected);
        deviceBox2.setImageResource(R.drawable.ic_course_1_mirror_unselected);
        deviceBox3.setImageResource(R.drawable.ic_course_2_mirror_unselected);

        deviceBox1.setVisibility(View.INVISIBLE);
        deviceBox2.setVisibility(View.INVISIBLE);
        deviceBox3.setVisibility(View.INVISIBLE);

        errorCard.setVisibility(View.INVISIBLE);
        errorImage.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
    }

    public int currentErrorTrigger = -1;

    /**
     * Handler for hiding the error views; HideErrorRunnable removes itself from it and clears this
     * field after hiding them.
     */
    public Handler hideHandler = null;
    public HideErrorRunnable hideRunnable = null;

    public void setTimeText(String time) {
        // The null check lets callers set the time before onCreateView has bound the view.
        if (timeText != null) {
            timeText.setText(time);
        }
    }
}
