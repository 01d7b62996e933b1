package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;

import com.panasonic.oraldoltz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;
import jp.zennolor.teeth.doltz.activity.BrushCheckActivity.BrushCheckState;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushRes;
import preference.PreferenceStore;
import profile.UserProfileKey;

/**
 * The brush-head check by camera, from the brush list (main screen, calendar, brush list), through
 * StartApp. The camera stand-in gives the frames drawn here: the head upright (white bristles over
 * its blue base) and from the side, as the user turns it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrushCheckTest {
    StartApp app = new StartApp();

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
        // as after a first run, usage records on, a toothbrush connected once (so checks earn points)
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).putBoolean("isBleUse", false).putBoolean("UsageRecord", true).commit();
        PreferenceStore.put(RuntimeEnvironment.getApplication(), UserProfileKey.HAS_BLE_CONNECTED, true);
        registerBrush("EW0800");
        app.launch();
        app.run("click main_menu_button; click main_drawer_calendar; click calender_header/btn_calender_add");
    }

    @After
    public void tearDown() {
        app.close();
        System.clearProperty(ImageCapture.IMAGE_PROPERTY);
    }

    /** A good head, then a worn one: the result, its points and the brush update reach the server. */
    @Test
    public void goodAndWornHeadsAreGradedAndSentToTheServer() throws Exception {
        String uuid = WebApiManager.INSTANCE.getUuid();
        int points = WebApiManager.INSTANCE.getCacheData().getPoint();
        File side = frame("side", 0, true);

        check(frame("good", 116, false), side);
        TextView grade = (TextView) app.find("brush_done_text");
        assertEquals(app.top().getString(R.string.brushCheckDoneOK), grade.getText().toString());
        app.run("click btn_close; click btn_positive");
        assertEquals(JalviVoActivity.class, app.top().getClass());
        Map<String, Object> event = last(StartApp.server.events(uuid), "checkBrush");
        assertEquals("EW0800", ((Map<?, ?>) event.get("eventData")).get("model"));
        assertEquals(3, ((Number) ((Map<?, ?>) event.get("eventData")).get("modeNo")).intValue());
        assertEquals(3, ((JalviVoActivity) app.top()).brushes.get(0).getBrushCheck());
        assertFalse(reminders().containsKey(601));

        // bristles splayed 10 px past the 112 px base on each side: 1.1 mm, past the 0.5 mm limit
        check(frame("worn", 132, false), side);
        grade = (TextView) app.find("brush_done_text");
        assertEquals(app.top().getString(R.string.brushCheckDoneNG), grade.getText().toString());
        app.run("click btn_close; click btn_positive");
        event = last(StartApp.server.events(uuid), "checkBrush");
        assertEquals(1, ((Number) ((Map<?, ?>) event.get("eventData")).get("modeNo")).intValue());
        assertEquals(1, ((JalviVoActivity) app.top()).brushes.get(0).getBrushCheck());
        // two checks at 5 points each
        assertEquals(points + 10, WebApiManager.INSTANCE.getCacheData().getPoint());
        // the replacement notice for EW0800 (the second brush of the app's table) is due at once
        assertEquals(Long.valueOf(0), reminders().get(601));
    }

    /** Nothing in the frame: no brush is found (E004_1), and after a minute the check says so. */
    @Test
    public void anEmptyFrameIsNotRead() throws Exception {
        System.setProperty(ImageCapture.IMAGE_PROPERTY, frame("empty", 0, false).getPath());
        app.run("click brush_checker_linearLayout; click brush_start_button; click close_button");
        BrushCheckActivity check = (BrushCheckActivity) app.top();
        await(() -> check.targetImage != null);
        assertEquals("E004_1", check.targetImage.first);
        assertEquals(BrushCheckState.BRUSH_VERT_DETECTING_PRE_CHECK, BrushCheckActivity.state);
        app.run("wait 60000");
        assertEquals(check.getString(R.string.brushCheckReadResultNG), check.resultText.getText().toString());
        assertTrue(check.readResultDialog.isShowing());
        assertEquals(check.getString(R.string.brushCheckRetry), ((TextView) app.find("retry_button")).getText().toString());
        assertEquals(check.getString(R.string.brushCheckStop), ((TextView) app.find("stop_button")).getText().toString());
        assertEquals(BrushCheckState.BRUSH_VERT, BrushCheckActivity.state);
    }

    /** A picture that fails ends that round of capture only: the shutter still takes the photo. */
    @Test
    public void aFailedPictureLeavesTheShutterWorking() throws Exception {
        File upright = frame("good", 116, false);
        System.setProperty(ImageCapture.IMAGE_PROPERTY, upright.getPath());
        app.run("click brush_checker_linearLayout; click brush_start_button; click close_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_VERT_DETECTING_CHECKED);
        BrushCheckActivity check = (BrushCheckActivity) app.top();
        // the camera gives no frame for a moment
        System.setProperty(ImageCapture.IMAGE_PROPERTY, upright.getPath() + ".gone");
        await(() -> !check.analysisRunning);
        app.settle();
        System.setProperty(ImageCapture.IMAGE_PROPERTY, upright.getPath());
        app.run("click brush_action_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_VERT_DETECTED);
    }

    /** Back from the side photo returns to the upright one, and the side photo's minute runs out with it. */
    @Test
    public void backFromTheSidePhotoLeavesNoTimerBehind() throws Exception {
        System.setProperty(ImageCapture.IMAGE_PROPERTY, frame("good", 116, false).getPath());
        app.run("click brush_checker_linearLayout; click brush_start_button; click close_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_VERT_DETECTING_CHECKED);
        app.run("click brush_action_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_VERT_DETECTED);
        app.run("click use_button; wait 2000");
        if (app.dialog() != null) app.run("click close_button");
        // the upright head seen from the side finds no side view
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_HORIZ_DETECTING_PRE_CHECK);
        BrushCheckActivity check = (BrushCheckActivity) app.top();
        app.step("back");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_VERT_DETECTING_CHECKED);
        app.run("wait 60000");
        assertFalse(check.readResultDialog.isShowing());
        assertEquals(BrushCheckState.BRUSH_VERT_DETECTING_CHECKED, BrushCheckActivity.state);
    }

    /** From the brush list through both photos to the result screen. */
    void check(File upright, File side) throws Exception {
        System.setProperty(ImageCapture.IMAGE_PROPERTY, upright.getPath());
        app.run("click brush_checker_linearLayout; click brush_start_button");
        // the tips open on the first check only
        if (app.dialog() != null) app.run("click close_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_VERT_DETECTING_CHECKED);
        app.run("click brush_action_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_VERT_DETECTED);
        app.run("click use_button; wait 2000");
        System.setProperty(ImageCapture.IMAGE_PROPERTY, side.getPath());
        if (app.dialog() != null) app.run("click close_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_HORIZ_DETECTING_CHECKED);
        app.run("click brush_action_button");
        await(() -> BrushCheckActivity.state == BrushCheckState.BRUSH_HORIZ_DETECTED);
        app.run("click use_button");
        assertEquals(BrushCheckResultActivity.class, app.top().getClass());
    }

    /** Lets the app work (the analysis runs on its own thread) until the condition holds. */
    void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) app.settle();
        assertTrue(done.getAsBoolean());
    }

    static Map<String, Object> last(List<Map<String, Object>> events, String code) {
        Map<String, Object> found = null;
        for (Map<String, Object> e : events) if (code.equals(e.get("eventCode"))) found = e;
        return found;
    }

    /** The brush-replacement notices scheduled (ids 3xx and 6xx), each with the days until it is due. */
    static Map<Integer, Long> reminders() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Map<Integer, Long> due = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            int id = shadowOf(a.operation).getSavedIntent().getIntExtra("notification_id", -1);
            if (id / 100 == 3 || id / 100 == 6) due.put(id, TimeUnit.MILLISECONDS.toDays(a.triggerAtTime - System.currentTimeMillis()));
        }
        return due;
    }

    /** The brush registered before (through the app's client, as the brush registration posts it). */
    void registerBrush(String number) throws Exception {
        // the user, as the licence screen registers it on the first run
        WebApiManager.INSTANCE.forcePostUserRegistration(null);
        for (int i = 0; i < 200 && WebApiManager.INSTANCE.getUuid().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        boolean[] done = {false};
        WebApiManager.INSTANCE.postBrush(number, System.currentTimeMillis() - 20L * 86400000L, 0, true,
                new WebApiManager.ResponseCallback<PostBrushRes>() {
                    public void onSuccess(retrofit2.Response<PostBrushRes> response) { done[0] = true; }
                    // the server keeps the user and its brush for the tests after this one
                    public void onFailure(CommonErrorRes res) { done[0] = res.getErrorCode() == 6; }
                    public void onError(Throwable e) { throw new AssertionError(e); }
                });
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    /**
     * A 1024 px camera frame with the head inside the guide. Upright: bristles (bristleWidth px,
     * 0 for none) over a 112 px base. Side (turned a quarter left): 40 px of bristles beside a
     * 120 px base, about 10 mm long.
     */
    static File frame(String name, int bristleWidth, boolean side) throws Exception {
        Bitmap frame = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        if (side) {
            canvas.drawRect(440, 400, 480, 520, white);
            canvas.drawRect(480, 400, 600, 520, blue);
        } else if (bristleWidth > 0) {
            canvas.drawRect(512 - bristleWidth / 2, 380, 512 + bristleWidth / 2, 480, white);
            canvas.drawRect(512 - 56, 490, 512 + 56, 530, blue);
        }
        File file = File.createTempFile("frame-" + name, ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
