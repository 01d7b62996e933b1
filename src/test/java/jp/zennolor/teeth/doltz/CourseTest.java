package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.ble.BleManager;
import app.course.BrushingCourse;
import app.course.CourseStore;
import app.course2.TeethState;
import jp.zennolor.teeth.doltz.activity.AfterBrushingQuestionActivity;
import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;
import jp.zennolor.teeth.doltz.activity.CourseDeleteActivity;
import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;
import jp.zennolor.teeth.doltz.activity.LectureVideosActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.activity.ToothbrushSyncActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import preference.PreferenceStore;
import profile.UserProfileKey;
import standin.toothbrush.ToothbrushStandIn;

/** Editing, creating, deleting and switching courses, and the lecture videos, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    final StartApp app = new StartApp();
    final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** W Clean in slot 1 gets 2 minutes and the order upper 4, lower 2; both go to the brush and to box 1. */
    @Test
    public void editedDefaultCourseGoesToTheBrushAndTheNextSession() throws Exception {
        ToothbrushStandIn brush = brushInRange();
        secondStart();
        connect(false);
        // the brush holds no course of the app: the comparison, Yes, then the course menu
        app.run("click btn_Next; click setting_comparison_yes; click course_desc4_info1");
        ((Spinner) app.find("card_spinner_auto_stop")).setSelection(1);
        app.run("wait 100; click brushing_sequence_info; click button22; click button32;"
                + "click brushing_sequence_header/btn_back");
        assertEquals(context.getString(R.string.right_lower) + context.getString(R.string.bite_side),
                text("course_brushing_sequence_text"));
        app.step("click course_change_header/btn_back");
        assertEquals(context.getString(R.string.modeWClean2min), text("mode1_text"));
        app.run("click course_desc4_apply_btn; click btn_positive");
        waitFor(CourseSwitchingActivity.class);

        assertEquals(11, brush.records.get("C5")[0]); // slot 1: order 11 (right lower, biting side)
        assertEquals(1, brush.records.get("C6")[0]);  // slot 1: 2 minutes
        BrushingCourse next = new CourseStore(context).loadCourse(1); // what the next session loads
        assertEquals(context.getString(R.string.modeWClean2min), next.courseName);
        assertEquals(1, next.brushingTime);
        assertEquals(11, next.brushingSequence);
        assertEquals(4, next.sequencePosition);
        assertEquals(2, next.sequenceSide);
        // a timed W Clean: its pattern file (6, as the brush's slot 1 is compared on the next
        // connection) on mode 1
        assertEquals(6, brush.records.get("C1")[0]);
        assertEquals(6, next.defaultModeNum);
        assertEquals(1, next.customModeNum);
    }

    /** A course made after the after-brushing question goes to slot 2 and the brush, and is posted. */
    @Test
    public void createdCourseInSlotTwoIsAppliedAndPosted() throws Exception {
        ToothbrushStandIn brush = brushInRange();
        secondStart();
        connect(true);
        app.step("click btn_Next"); // opened from the menu: back to the main screen
        app.show(new Intent(context, AfterBrushingQuestionActivity.class)); // as the session's feedback opens it
        assertEquals(context.getString(R.string.afterBrushingAnswer3), text("after_brushing_checkbox3"));
        app.run("click after_brushing_checkbox3; click after_brushing_next; click custom_course_guidance_yes;"
                + "click radio_3min; click radio_Normal; click point_type_none; click btn_CreateCourse;"
                + "click btn_Create; type edit_content Mine; click btn_positive; click card_mode2");
        clickRow("course_list", "Mine");
        assertEquals("Mine", text("mode2_text"));
        Activity menu = app.top();
        app.run("click course_desc4_apply_btn; click btn_positive");
        waitGone(menu);

        assertEquals(6, brush.records.get("C1")[1]); // slot 2 holds a custom course
        assertEquals(2, brush.records.get("C6")[2]); // of 3 minutes
        BrushingCourse slot2 = new CourseStore(context).loadCourse(2);
        assertEquals("Mine", slot2.courseName);
        assertEquals(6, slot2.customModeNum);
        Map<?, ?> posted = null;
        for (Map<String, Object> e : StartApp.server.events(WebApiManager.INSTANCE.getUuid())) {
            if ("createCourse".equals(e.get("eventCode"))) posted = (Map<?, ?>) e.get("eventData");
        }
        assertEquals("Mine", posted.get("courseName"));
        List<?> path = (List<?>) posted.get("courseMouthPathUp");
        assertEquals(6, path.size());
        assertEquals("B", ((Map<?, ?>) path.get(0)).get("mode")); // soil "normal": every line Normal

        // a course in a slot is greyed out on the delete list and does not open
        assertEquals(MainActivity.class, app.top().getClass());
        app.run("click main_menu_button; click main_drawer_course_delete");
        assertFalse(row("course_delete_list", "Mine").hasOnClickListeners());
    }

    /** The delete list opens a custom course; confirming deletes its file and the list reloads. */
    @Test
    public void customCourseIsDeleted() throws Exception {
        TeethState.appContext = context;
        for (String name : new String[]{"Old", "Kept"}) {
            TeethState course = new TeethState();
            course.fileName = name;
            course.saveToFile();
        }
        secondStart();
        app.run("click main_menu_button; click main_drawer_course_delete");
        clickRow("course_delete_list", "Old");
        app.run("click btn_course_delete_detail; click btn_positive");

        assertEquals(CourseDeleteActivity.class, app.top().getClass());
        assertFalse(new File(context.getFilesDir(), "custom_course/Old.json").exists());
        assertTrue(new File(context.getFilesDir(), "custom_course/Kept.json").exists());
        ListView list = (ListView) app.find("course_delete_list");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kept", list.getAdapter().getItem(0));
    }

    /** A brush that holds the app's courses goes from the connection straight to switching; slot 3 is set. */
    @Test
    public void slotIsSwitchedOnTheBrush() throws Exception {
        ToothbrushStandIn brush = brushInRange();
        brush.records.put("C1", new byte[]{1, 2, 3, 1, 1, 1, 0, 0, 0, 0, 0, 0}); // W Clean, Normal, Soft
        secondStart();
        connect(false);
        app.step("click btn_Next");
        CourseSwitchingActivity switching = (CourseSwitchingActivity) app.top();
        assertTrue(switching.mode1Radio.isChecked()); // the brush's current slot
        app.run("click course_switching_mode3_radio; click course_switching_next; click btn_positive");
        waitGone(switching);

        assertEquals(3, brush.records.get("CF")[0] >> 4);
        assertEquals(3, brush.course);
        assertEquals(3, ((ApplicationCustom) context).lockState);
    }

    /** First run in sound mode, back to the connection, microphone refused for good: the lecture videos. */
    @Test
    public void lectureVideosOpenWhenTheMicrophoneIsRefusedOnTheFirstRun() throws Exception {
        app.launch();
        app.run("click welcome_btn; click welcome_btn; click welcome_btn; click license_agreement_btn;"
                + "click btn_negative; click device_question_ble_no; click device_question_btn; back; click btn_close");
        Activity connection = app.top();
        ShadowActivity.PermissionsRequest asked = shadowOf(connection).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        connection.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED}); // no rationale left: refused for good
        app.settle();

        assertEquals(LectureVideosActivity.class, app.top().getClass());
        assertFalse(app.find("lecture_point").isEnabled()); // the point-brush list needs the toothbrush
        app.step("click lecture_video_header/btn_back");
        assertEquals(1, PreferenceStore.getInt(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1));
        boolean posted = false;
        for (Map<String, Object> e : StartApp.server.events(WebApiManager.INSTANCE.getUuid())) {
            posted |= "watchMovie".equals(e.get("eventCode"));
        }
        assertTrue(posted);
    }

    /** A DT73 in range, Bluetooth and location on, the connection permissions granted. */
    private ToothbrushStandIn brushInRange() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ToothbrushStandIn brush = new ToothbrushStandIn("00:11:22:33:44:55", "EW-DT73");
        brush.register(context);
        return brush;
    }

    /** A later start of a user who went through the first run with the toothbrush (DT73). */
    private void secondStart() throws Exception {
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putBoolean("UsageRecord", true).putInt("appVersion", 4)
                .putBoolean("isBleUse", true).putInt("useModel", 3).commit();
        app.launch();
    }

    /**
     * The connection screen, from the main menu or as the follow-up comment opens it, until the
     * brush's courses are read.
     */
    private void connect(boolean fromMenu) throws Exception {
        if (fromMenu) {
            app.run("click main_menu_button; click main_drawer_connect");
        } else {
            app.show(new Intent(context, BleDeviceSelectActivity.class));
        }
        for (int i = 0; i < 20 && !(BleManager.getInstance(context).isReady() && ToothbrushSyncActivity.readyToProcess); i++) {
            app.step("wait 500");
        }
        assertTrue(BleManager.getInstance(context).isReady());
    }

    private void waitFor(Class<?> screen) throws Exception {
        for (int i = 0; i < 20 && app.top().getClass() != screen; i++) app.step("wait 500");
        assertEquals(screen, app.top().getClass());
    }

    private void waitGone(Activity screen) throws Exception {
        for (int i = 0; i < 20 && app.top() == screen; i++) app.step("wait 500");
        assertTrue(screen.isFinishing());
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private View row(String list, String name) {
        ListView rows = (ListView) app.find(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.course_name)).getText().toString())) return row;
        }
        throw new AssertionError(name + " is not listed");
    }

    private void clickRow(String list, String name) throws Exception {
        row(list, name).performClick();
        app.settle();
    }
}
