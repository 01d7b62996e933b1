package jp.zennolor.teeth.doltz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import jp.zennolor.teeth.doltz.activity.BrushSuggestionActivity;
import standin.keystore.AndroidKeyStoreProvider;
import standin.toothbrush.ToothbrushStandIn;
import standin.webapi.WebApiStandIn;

/**
 * The start: launches the app as its launcher does, under Robolectric, and follows the screens it
 * opens. ApplicationCustom comes from the manifest (with the keystore stand-in registered before
 * it starts, see TestApplicationCustom); the web API stand-in runs on 127.0.0.1. Steps come from
 * -Dstart.steps, a file or a ';'-separated list:
 * <pre>
 *   click ID | click PARENT_ID/ID   tap a view (in the dialog that is showing, else on the screen)
 *   type ID TEXT                     put TEXT into an EditText
 *   pick ID VALUE                    turn a NumberPicker to the entry VALUE
 *   back                             press back
 *   wait MS                          let MS milliseconds pass
 *   await SCREEN                     let time pass until SCREEN (a simple class name) is on top, at
 *                                    most 30 s of real time (a device answers in real time)
 * </pre>
 * With -Dstart.toothbrush=MODEL a toothbrush stand-in of that model is in range.
 * A screenshot of each screen (and each dialog) the app shows goes to target/screens/ (the build
 * dir's screens/ with -Dbuild.dir, or -Dstart.screens=DIR).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    public static WebApiStandIn server;

    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    final List<String> shots = new ArrayList<>();
    /** A screen started for a result: its caller, and the intent that started it (the result goes back with it). */
    final Map<Activity, Activity> callers = new HashMap<>();
    final Map<Activity, Intent> requests = new HashMap<>();
    /** Screens not opened but only recorded in started (the tests stop at the edge of what they test). */
    public final List<Class<?>> stopAt = new ArrayList<>();
    public final List<Intent> started = new ArrayList<>();
    /** Where the screenshots go; null takes none (the tests). */
    File shotDir = new File(System.getProperty("start.screens", System.getProperty("build.dir", "target") + "/screens"));
    Object lastShown;
    Bitmap frame;

    /**
     * The host's stand-ins: the keystore, the web API server (once per sandbox; the app pointed at
     * it, as a test of another sandbox may have pointed it at that sandbox's server) and, with
     * -Dstart.toothbrush=MODEL (e.g. EW-DT73), a toothbrush in range of the adapter.
     */
    @Before
    public void hostStandIns() throws IOException {
        AndroidKeyStoreProvider.install();
        if (server == null) {
            server = new WebApiStandIn();
            server.start(0);
        }
        System.setProperty(WebApiStandIn.CLIENT_BASE_URL_KEY, server.baseUrl());
        System.setProperty("jp.zennolor.teeth.doltz.network.webapi.s3.baseUrl", server.baseUrl());
        System.setProperty(BrushSuggestionActivity.URL_KEY, server.baseUrl() + WebApiStandIn.SUGGESTION_PAGE);
        String model = System.getProperty("start.toothbrush");
        if (model != null) toothbrush("00:11:22:33:44:55", model);
        // the camera: allowed to the app (the user's answer to its prompt), the back camera through
        // the CameraX stand-in (-Dcamera.standin.image), and a front camera for camera2
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, new Size(1600, 1200)) // JPEG (HAL blob)
                        .addOutputSize(0x22, new Size(1440, 1080)).addOutputSize(0x22, new Size(640, 480)).build()); // preview
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
    }

    /** Puts a toothbrush stand-in in range, Bluetooth on and its permissions granted by the user. */
    public ToothbrushStandIn toothbrush(String address, String model) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        ToothbrushStandIn brush = new ToothbrushStandIn(address, model);
        brush.register(app);
        return brush;
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> c : stack) c.get().finish();
        try {
            awaitServer(System.currentTimeMillis() + 30_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        closeFinished();
    }

    /** The app closed, and the next start a day later: the first use is a day further back. */
    public void aDayLater() {
        close();
        long first = jp.zennolor.teeth.doltz.controller.ApplicationCustom.prefs.getLong("firstTimeMillis", 0);
        jp.zennolor.teeth.doltz.controller.ApplicationCustom.prefs.edit().putLong("firstTimeMillis", first - 24 * 60 * 60 * 1000L).commit();
    }

    /**
     * True while one of the app's web API calls holds the lock that serialises them: its request is
     * out, or its answer waits for the main thread. (A call left so when a test ends would keep the
     * lock for the next one.)
     */
    static boolean apiBusy() {
        if (jp.zennolor.teeth.doltz.controller.ApplicationCustom.appContext == null) return false; // no app, no client
        try {
            java.lang.reflect.Field lock = jp.zennolor.teeth.doltz.network.webapi.WebApiManager.class.getDeclaredField("mutex");
            lock.setAccessible(true);
            return ((kotlinx.coroutines.sync.Mutex) lock.get(null)).isLocked();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main thread take the server's answers, without moving the clock, until no call is out. */
    private static void awaitServer(long end) throws InterruptedException {
        while (apiBusy() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("start.steps");
        Assume.assumeTrue("no -Dstart.steps given", steps != null);
        launch();
        run(steps);
        System.out.println("screens: " + shots);
    }

    /** Runs the steps of a file, or of a ';'-separated list. */
    public void run(String steps) throws Exception {
        File file = new File(steps);
        List<String> lines = file.isFile()
                ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
                : Arrays.asList(steps.split(";"));
        for (String line : lines) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            System.out.println("step: " + line + "    (on " + top() + ")");
            step(line);
        }
    }

    /** MAIN/LAUNCHER intent for the app's package, resolved as the launcher resolves it. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (shotDir != null) shotDir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(app, app.getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name);
        open(intent, -1);
        settle();
        return top();
    }

    public void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "click": {
                View v = find(w[1]);
                if (!v.isEnabled()) throw new IllegalStateException(w[1] + " is disabled");
                v.performClick();
                break;
            }
            case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "pick": {
                NumberPicker p = (NumberPicker) find(w[1]);
                int i = Arrays.asList(p.getDisplayedValues()).indexOf(w[2]);
                if (i < 0) throw new IllegalArgumentException(w[2] + " is not in " + w[1]);
                p.setValue(i);
                break;
            }
            case "back": top().onBackPressed(); break;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1]))); break;
            case "await":
                for (long end = System.currentTimeMillis() + 30_000; !top().getClass().getSimpleName().equals(w[1]); settle()) {
                    if (System.currentTimeMillis() > end) throw new IllegalStateException(w[1] + " did not open, on " + top());
                }
                break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        int before = shots.size();
        settle();
        if (shots.size() == before && (w[0].equals("click") || w[0].equals("back"))) {
            lastShown = null;
            shoot();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The dialog showing over the top screen, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c == top() ? d : null;
    }

    /** The view with this id (or PARENT/ID) in the dialog showing, else on the top screen. */
    public View find(String path) {
        Dialog d = dialog();
        View v = null;
        if (d != null) v = find(d.getWindow().getDecorView(), path);
        if (v == null) v = find(top().getWindow().getDecorView(), path);
        if (v == null) throw new IllegalArgumentException("no view " + path + " on " + top());
        return v;
    }

    /** Walks PARENT/ID from root; where an id occurs more than once (pager pages), the one on screen. */
    private static View find(View root, String path) {
        for (String name : path.split("/")) {
            int id = root.getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
            List<View> found = new ArrayList<>();
            collect(root, id, found);
            if (found.isEmpty()) return null;
            root = found.get(0);
            for (View v : found) {
                if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
                    root = v;
                    break;
                }
            }
        }
        return root;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** Lets time pass and the server answer, opening the screens the app starts and closing those it finishes. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        for (int i = 0; i < 30 || apiBusy() && System.currentTimeMillis() < end; i++) {
            awaitServer(end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(next);
                int requestCode = requestCodeOf(next);
                if (next.getComponent() != null && !stopAt.contains(Class.forName(next.getComponent().getClassName()))) open(next, requestCode);
            }
            closeFinished();
            frame();
            shoot();
        }
    }

    /** Draws the top screen once, as a display frame would (scrolling views such as the pager move on). */
    private void frame() {
        if (stack.isEmpty()) return;
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
        surfaces(decor);
    }

    /** As the window system does for a drawn TextureView: gives it a surface and reports it. */
    private static void surfaces(View v) {
        if (v instanceof TextureView && v.isShown() && ((TextureView) v).getSurfaceTexture() == null
                && ((TextureView) v).getSurfaceTextureListener() != null) {
            SurfaceTexture surface = new SurfaceTexture(false);
            ((TextureView) v).setSurfaceTexture(surface);
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Opens a screen as startActivity would, and lets it settle. */
    public Activity show(Intent intent) throws Exception {
        open(intent, -1);
        settle();
        return top();
    }

    /** The request code the app started this intent with (-1: not for a result). */
    private static int requestCodeOf(Intent intent) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(new Activity()).getNextStartedActivityForResult()) != null) {
            if (r.intent == intent) return r.requestCode;
        }
        return -1;
    }

    private void open(Intent intent, int requestCode) throws Exception {
        int flags = intent.getFlags();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == cls) at = i;
            for (int i = stack.size() - 1; at >= 0 && i >= at; i--) stack.get(i).get().finish();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
        if (requestCode >= 0 && below != null) {
            // as the host does: the screen knows its caller, and its result goes back to it
            shadowOf(screen.get()).setCallingActivity(below.get().getComponentName());
            callers.put(screen.get(), below.get());
            requests.put(screen.get(), intent);
        }
        stack.add(screen.setup());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
            stopped.add(below);
        }
        closeFinished();
    }

    /** Destroys the screens that finished; the one that comes back on top starts again. */
    private void closeFinished() {
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            if (i == stack.size() - 1) topGone = true;
            if (!stopped.remove(c)) c.pause().stop();
            c.destroy();
            stack.remove(i);
            Activity caller = callers.remove(c.get());
            Intent request = requests.remove(c.get());
            if (caller != null && !caller.isFinishing()) {
                ShadowActivity done = shadowOf(c.get());
                shadowOf(caller).receiveResult(request, done.getResultCode(), done.getResultIntent());
            }
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (topGone && top != null && stopped.remove(top)) top.restart().resume();
    }

    /** A PNG of the top screen, and of the dialog over it, when either is new. */
    private void shoot() throws IOException {
        if (stack.isEmpty() || shotDir == null) return;
        Dialog d = dialog();
        Object shown = d != null ? d : top();
        View view = shown instanceof Dialog ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        if (shown == lastShown || view.getWidth() == 0 || view.getHeight() == 0) return;
        lastShown = shown;
        String name = String.format("%02d-%s%s.png", shots.size() + 1, top().getClass().getSimpleName(),
                shown instanceof Dialog ? "-dialog" : "");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(shotDir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shots.add(name);
    }
}
