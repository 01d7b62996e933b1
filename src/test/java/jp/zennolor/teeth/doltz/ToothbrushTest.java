package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ble.BleManager;
import app.course.SoundSettingsManager;
import jp.zennolor.teeth.doltz.activity.AppSettingActivity;
import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.activity.DeviceSettingGuidanceActivity;
import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.activity.MainLectureIntroductionActivity;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.SettingComparisonActivity;
import jp.zennolor.teeth.doltz.activity.ToothbrushSyncActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import notify.settings.LedMode;
import notify.settings.LightMode;
import notify.settings.NotificationMode;
import notify.settings.NotificationSettingData;
import notify.settings.PressureLevel;
import notify.settings.PushingThreshold;
import preference.PreferenceStore;
import standin.toothbrush.ToothbrushStandIn;

/** The toothbrush over Bluetooth, from the app's start with the toothbrush stand-in in range. */
@RunWith(RobolectricTestRunner.class)
public class ToothbrushTest {
    static final String BRUSH = "00:11:22:33:44:55";
    final StartApp app = new StartApp();
    ToothbrushStandIn brush;

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
        newProcess();
        ApplicationCustom application = (ApplicationCustom) RuntimeEnvironment.getApplication();
        application.deviceManager = BleManager.getInstance(application);
        application.deviceManager.firstListener = new app.ble.ForwardingListener(application);
        // the brush's own settings: modes W Clean, Normal, Soft; pressure notice by light and
        // vibration at high pressure, no angle notice (low); welcome light off, demo on; no move notice
        brush = app.toothbrush(BRUSH, "EW-DT73");
        brush.records.put("C1", new byte[]{1, 2, 3, 2, 2, 2, 0x36, 0x36, 0x36, 0x11, 0x11, 0x11});
        brush.records.put("CC", new byte[]{2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        brush.records.put("CD", new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    @After
    public void tearDown() {
        app.close();
        newProcess();
    }

    /**
     * A new process: the app's Bluetooth layer starts without a link, scan or read of an earlier
     * test, and the web client without its account (read again from the new install's storage).
     */
    static void newProcess() {
        WebApiManager.INSTANCE.saveUuid("");
        WebApiManager.INSTANCE.savePass("");
        if (BleManager.instance != null) BleManager.instance.resetConnection();
        ble.BleManager.instance = null;
        BleManager.connectionState = BleManager.DeviceModel.NONE;
        ToothbrushSyncActivity.readyToProcess = true;
        ApplicationCustom.course1InSync = ApplicationCustom.course2InSync = ApplicationCustom.course3InSync = false;
    }

    /** The first run is through, in Bluetooth mode; the app starts on the main screen. */
    void afterFirstRun() throws Exception {
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).putBoolean("isBleUse", true).commit();
        app.launch();
        assertEquals(MainActivity.class, app.top().getClass());
    }

    /** From the main screen's menu: the device selection, connected to a brush once it has read it. */
    BleDeviceSelectActivity connectFromTheMenu() throws Exception {
        app.run("click main_menu_button;click main_drawer_connect");
        BleDeviceSelectActivity screen = (BleDeviceSelectActivity) app.top();
        awaitRead(screen);
        return screen;
    }

    /** Lets time pass until the screen is connected and has read the brush (real time: a device). */
    void awaitRead(BleDeviceSelectActivity screen) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; !(screen.bleManager.isReady()
                && ToothbrushSyncActivity.readyToProcess && !BleDeviceSelectActivity.isConnectionActive(screen)); ) {
            assertTrue("the brush was not read", System.currentTimeMillis() < end);
            app.step("wait 200");
        }
    }

    /** What the app read from the brush: its notification settings and the models of its course slots. */
    void assertBrushSettingsRead() {
        NotificationSettingData read = PreferenceStore.loadNotificationSettings(app.top());
        assertEquals(NotificationMode.LIGHT_AND_VIBRATION, read.pushingMode);
        assertEquals(PushingThreshold.HIGH, read.pushingThreshold);
        assertEquals(LedMode.NONE, read.angleMode);
        assertEquals(PressureLevel.LOW, read.angleThreshold);
        assertEquals(2, read.welcomeMode);
        assertEquals(1, read.demoMode);
        assertEquals(LightMode.NONE, read.moveMode);
        SoundSettingsManager courses = SoundSettingsManager.getInstance(app.top());
        assertEquals(1, courses.modeSensitive.defaultModeNum);
        assertEquals(2, courses.modeGumCare.defaultModeNum);
        assertEquals(3, courses.modeCustom.defaultModeNum);
        // the slots hold the app's three courses
        assertTrue(ApplicationCustom.course1InSync && ApplicationCustom.course2InSync && ApplicationCustom.course3InSync);
    }

    /** First run, "Yes, by Bluetooth": found, connected, read, and on to the registration. */
    @Test
    public void firstRunConnectsReadsTheBrushAndGoesOn() throws Exception {
        app.launch();
        app.run("click welcome_btn;click welcome_btn;click welcome_btn;click license_agreement_btn;click btn_negative;"
                + "click device_question_ble_yes;click device_question_btn;await BleDeviceSelectActivity3");
        assertEquals("DT73", ApplicationCustom.prefs.getString("ConnectedModel", ""));
        assertEquals(BRUSH, ApplicationCustom.prefs.getString("MAC Address", ""));
        assertBrushSettingsRead();
        assertEquals(app.top().getString(R.string.btnNext), ((TextView) app.find("ble_select3_btn_next")).getText().toString());
        app.step("click ble_select3_btn_next");
        assertEquals(MainUserRegistrationActivity.class, app.top().getClass());
    }

    /** Later, from the main screen's menu: connected and read, Next comes back to the main screen. */
    @Test
    public void laterConnectFromTheMainScreenReadsTheBrush() throws Exception {
        afterFirstRun();
        connectFromTheMenu();
        assertBrushSettingsRead();
        app.step("click btn_Next");
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(BleManager.getInstance(app.top()).isReady());
    }

    /** Two brushes in range: the first one named is connected, and the one tapped replaces it. */
    @Test
    public void theTappedOneOfTwoBrushesIsConnected() throws Exception {
        ToothbrushStandIn other = app.toothbrush("00:11:22:33:44:66", "EW-DT51");
        afterFirstRun();
        BleDeviceSelectActivity screen = connectFromTheMenu();
        String first = screen.bleManager.getDevice().getAddress();
        ToothbrushStandIn tapped = first.equals(BRUSH) ? other : brush;
        ListView list = screen.deviceList;
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(tapped.model)) row = list.getChildAt(i);
        }
        assertNotNull(tapped.model + " is not listed", row);
        row.performClick();
        for (long end = System.currentTimeMillis() + 30_000; !tapped.address.equals(
                ApplicationCustom.prefs.getString("MAC Address", "")); app.step("wait 200")) {
            assertTrue("the tapped brush was not connected", System.currentTimeMillis() < end);
        }
        awaitRead(screen);
        assertEquals(tapped.address, screen.bleManager.getDevice().getAddress());
        assertEquals(tapped.model.substring(3), ApplicationCustom.prefs.getString("ConnectedModel", ""));
    }

    /** App settings: the demo mode and the welcome light are written to the brush (record CC). */
    @Test
    public void appSettingsDemoAndWelcomeLightAreWrittenToTheBrush() throws Exception {
        afterFirstRun();
        connectFromTheMenu();
        app.run("click btn_Next;click main_menu_button;click main_drawer_settings");
        AppSettingActivity settings = (AppSettingActivity) app.top();
        assertTrue(settings.demoModeSwitch.isChecked());
        assertFalse(settings.welcomeModeSwitch.isChecked());
        assertEquals(settings.getString(R.string.labelDemoMode), settings.demoModeSwitch.getText().toString());
        app.run("click switch_demo_mode;click switch_welcome_mode;click button_next");
        // the confirmation answers by its words
        assertEquals(settings.getString(R.string.btnOK), ((TextView) app.find("btn_positive")).getText().toString());
        app.run("click btn_positive");
        // the app keeps the settings once the brush has taken them
        for (long end = System.currentTimeMillis() + 30_000; PreferenceStore.loadNotificationSettings(app.top()).demoMode != 2; app.step("wait 200")) {
            assertTrue("the settings were not kept", System.currentTimeMillis() < end);
        }
        // welcome light on (1), demo off (2)
        assertEquals(1, brush.records.get("CC")[0]);
        assertEquals(2, brush.records.get("CC")[1]);
    }

    /**
     * First run with the brush on to the easy settings (registration with next=1 on a DT73): the
     * notices are customized, pressure by light only, and written to the brush (C1, CD) before the
     * lecture introduction.
     */
    @Test
    public void notificationSettingsAreWrittenToTheBrush() throws Exception {
        brush.records.clear();
        app.launch();
        app.run("src/test/resources/start/first-run-toothbrush.steps");
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.started.stream().anyMatch(i -> i.getComponent().getClassName()
                .equals(MainLectureIntroductionActivity.class.getName())));
        // a brush as it comes (every record clear): the notices start from the app's defaults; C1
        // gets threshold and mode of the pressure notice in byte 11 (normal: 2; light: 2), angle
        // mode and threshold in byte 14 (light: 2, normal: 2); CD the move notice (light: 2)
        assertEquals(0x22, brush.records.get("C1")[6]);
        assertEquals(0x22, brush.records.get("C1")[9]);
        assertEquals(2, brush.records.get("CD")[0]);
        assertEquals(NotificationMode.LIGHT, PreferenceStore.loadNotificationSettings(app.top()).pushingMode);
    }

    /**
     * After the first run with the brush, the brush list: the connected brush's model registered as
     * the device, a brush head registered, and its check earning points.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the check's camera frames are drawn, as in BrushCheckTest
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void brushListRegistersTheBrushAndAHeadWhoseCheckEarnsPoints() throws Exception {
        brush.records.clear();
        app.launch();
        app.run("src/test/resources/start/first-run-toothbrush.steps");
        app.run("click main_menu_button;click main_drawer_calendar;click calender_header/btn_calender_add");
        assertEquals("EW-DT73 / EW-DT63", ((TextView) app.find("news_title")).getText().toString());
        app.step("click card_doltz_brush");
        ((RecyclerView) app.find("product_number_recyclerview")).getChildAt(0).findViewById(R.id.brush_radioButton).performClick();
        app.run("click btn_register;click btn_positive;click btn_close");
        JalviVoActivity list = (JalviVoActivity) app.top();
        assertEquals(1, list.brushes.size());
        int points = WebApiManager.INSTANCE.getCacheData().getPoint();
        BrushCheckTest checker = new BrushCheckTest();
        checker.app = app;
        checker.check(BrushCheckTest.frame("good", 116, false), BrushCheckTest.frame("side", 0, true));
        app.run("click btn_close;click btn_positive");
        assertEquals(points + 5, WebApiManager.INSTANCE.getCacheData().getPoint());
    }

    /**
     * A data transfer on the first run (appVersion 4 after it): the brush is connected again, its
     * courses (all clear) differ from the app's, and Yes on the comparison writes the app's three
     * courses to the brush before the course switching. That connection is the first counted one,
     * so the next day's is the second: the device setting guidance, whose Yes opens the light-notice
     * settings; their Transmission writes to the brush, and the course switching follows.
     */
    @Test
    public void afterADataTransferTheAppsCoursesAreWrittenToTheBrushAndTheNextDayTheLightNotice() throws Exception {
        brush.records.clear();
        app.launch();
        app.run("click welcome_btn;click welcome_btn;click welcome_btn;click license_agreement_btn;click btn_negative;"
                + "click device_question_ble_yes;click device_question_btn;await BleDeviceSelectActivity3;"
                + "click ble_select3_btn_next;click data_move");
        assertEquals(DataTransferActivity.class, app.top().getClass());
        // the code redeemed and the data taken over (the transfer itself is the data-transfer job's)
        app.show(new Intent(app.top(), DataTransferFinishActivity.class));
        app.run("click data_transfer_finish_button;await BleDeviceSelectActivity");
        awaitRead((BleDeviceSelectActivity) app.top());
        app.step("click btn_Next");
        assertEquals(SettingComparisonActivity.class, app.top().getClass());
        app.run("click setting_comparison_yes;click course_desc4_apply_btn;click btn_positive;await CourseSwitchingActivity");
        assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOf(brush.records.get("C1"), 3));

        app.aDayLater();
        newProcess();
        app.launch();
        app.run("click follow_up_comment_next;await BleDeviceSelectActivity");
        awaitRead((BleDeviceSelectActivity) app.top());
        app.step("click btn_Next");
        assertEquals(DeviceSettingGuidanceActivity.class, app.top().getClass());
        app.step("click device_setting_guidance_yes");
        assertEquals(NotificationCustomizeActivity.class, app.top().getClass());
        assertEquals(0, brush.records.get("C1")[6]);
        app.run("click notificationPush1Button2;click btnTransmission;await CourseSwitchingActivity");
        // the pressure and angle notices by light (see notificationSettingsAreWrittenToTheBrush), the courses kept
        assertArrayEquals(new byte[]{1, 2, 3, 17, 17, 17, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22}, brush.records.get("C1"));
    }

    /** Bluetooth turned off while connected: the link drops and the device list empties. */
    @Test
    public void bluetoothTurnedOffWhileConnectedDropsTheBrush() throws Exception {
        afterFirstRun();
        BleDeviceSelectActivity screen = connectFromTheMenu();
        assertEquals(1, screen.deviceAdapter.getCount());
        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertFalse(screen.bleManager.isReady());
        assertEquals(BleManager.DeviceModel.NONE, BleManager.connectionState);
        assertEquals(0, screen.deviceAdapter.getCount());
        assertEquals(screen.getString(com.panasonic.oraldoltz.R.string.textBleDeviceSelectNotFind),
                screen.statusText.getText().toString());
    }

    /** The adapter changes state, and the system says so to the app. */
    void bluetooth(int state) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        app.settle();
    }
}
