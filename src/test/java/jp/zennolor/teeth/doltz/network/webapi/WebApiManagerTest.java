/*
 * Robolectric tests that drive WebApiManager and AwsS3ApiManager against the server that
 * StartApp.hostStandIns starts. setUp points ApplicationCustom's context and prefs, and
 * PreferenceStore's encrypted prefs, at plain SharedPreferences, then clears the stored uuid and
 * pass so each test begins with no account. Each call is given a Result that records whichever
 * callback fires. await spins the main looper until one does, and turns a failure or error into an
 * AssertionError. Most tests register first; the rest of each test runs under that account.
 */
package jp.zennolor.teeth.doltz.network.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.course.SoundSettingsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.ApiClient;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetBrushManagement;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetCouponRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointConditionRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostCouponRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetDataTransferCodeRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferRes;
import jp.zennolor.teeth.doltz.network.webapi.s3.AwsS3ApiManager;
import kotlin.Unit;
import okhttp3.ResponseBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import preference.PreferenceStore;
import profile.UserProfileKey;
import retrofit2.Response;
import standin.webapi.WebApiStandIn;

/** The web API jobs through WebApiManager as the app calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebApiManagerTest {

    /** One server for the JVM: WebApiManager builds its client once, from the base-URL setting. */
    private static WebApiStandIn server;

    /**
     * This is the shared INSTANCE, so its client and cached data persist from test to test; only
     * the credentials are reset in setUp.
     */
    private WebApiManager api;

    /**
     * Implements both managers' callback interfaces, so the same holder and await serve web API
     * calls and S3 transfers.
     */
    static final class Result<T> implements WebApiManager.ResponseCallback<T>, AwsS3ApiManager.ResponseCallback<T> {
        Response<T> response;
        CommonErrorRes failure;
        /**
         * A separate flag because onFailure may be given a null CommonErrorRes, and the call must
         * still count as done.
         */
        boolean failed;
        Throwable error;

        @Override public void onSuccess(Response<T> r) { response = r; }
        @Override public void onFailure(CommonErrorRes e) { failure = e; failed = true; }
        @Override public void onError(Throwable e) { error = e; }

        /**
         * True once any of the three callbacks has fired. A success whose Response is null would
         * not count.
         */
        boolean done() { return response != null || failed || error != null; }
    }

    /** Runs the main looper until the callback has been called, and returns the body. */
    private static <T> T await(Result<T> result) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, so at least ten seconds. The sleep gives
        // background network threads time to finish and post their callback to the main looper.
        for (int i = 0; i < 1000 && !result.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", result.done());
        // An error is reported before a failure; a test that expects a failure polls by hand
        // instead of calling this.
        if (result.error != null) throw new AssertionError(result.error);
        if (result.failed) throw new AssertionError("failure " + result.failure);
        return result.response.body();
    }

    @Before
    public void setUp() throws Exception {
        // the one server of this sandbox: WebApiManager builds its client once, from the setting
        new jp.zennolor.teeth.doltz.StartApp().hostStandIns();
        server = jp.zennolor.teeth.doltz.StartApp.server;
        Application app = RuntimeEnvironment.getApplication();
        // Set by hand because the plain Application in @Config never runs ApplicationCustom's
        // setup, which would otherwise fill these statics.
        ApplicationCustom.appContext = app;
        SoundSettingsManager.instance = null; // a fresh process: the singleton takes this app's context
        ApplicationCustom.prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        ApplicationCustom.prefs.edit().putBoolean("UsageRecord", true).commit();
        // The encrypted store is replaced by a plain preferences file named "enc", so credentials
        // and profile values can be written and read back directly.
        PreferenceStore.encryptedPrefs = app.getSharedPreferences("enc", Context.MODE_PRIVATE);
        PreferenceStore.put(UserProfileKey.HAS_BLE_CONNECTED, true);
        api = WebApiManager.INSTANCE;
        // a fresh install: no account yet
        api.saveUuid("");
        // Clearing both credentials makes register() create a new account in every test.
        api.savePass("");
    }

    private String register() throws InterruptedException {
        Result<PostUserRes> r = new Result<>();
        api.forcePostUserRegistration(r);
        // Returns the uuid from the registration response body; the credentials the manager stores
        // are checked in registersUser.
        return await(r).getUuid();
    }

    private PostEventRes postProfile() throws InterruptedException {
        Result<PostEventRes> r = new Result<>();
        // Every call sends the same profile values, so repeated calls act as repeated events for
        // one account.
        api.postInputProfile("Ann", 19900101, 1, 2, Arrays.asList(1, 3), 3, false, false, false,
                true, true, true, r);
        return await(r);
    }

    @Test
    public void registersUser() throws Exception {
        String uuid = register();
        assertEquals(api.getUuid(), uuid);
        // The stored uuid is the returned one in upper case; for example, a returned "ab12" would
        // be stored as "AB12".
        assertEquals(uuid.toUpperCase(), PreferenceStore.getString(UserProfileKey.WEB_API_UUID));
        // The password generated at registration is 32 characters long.
        assertEquals(32, PreferenceStore.getString(UserProfileKey.WEB_API_PASS).length());
    }

    @Test
    public void eventAwardsPoints() throws Exception {
        register();
        PostEventRes res = postProfile();
        assertTrue(res.getAwardPoint() > 0);
        // On a new account the first award is the whole balance.
        assertEquals(res.getAwardPoint(), res.getPoint());

        Result<GetPointRes> points = new Result<>();
        api.getPoint(points);
        assertEquals(res.getPoint(), await(points).getPoint());
        // Both the server's answer and the manager's cached data must carry the balance from the
        // event.
        assertEquals(res.getPoint(), api.getCacheData().getPoint());
    }

    @Test
    public void exchangesPointsForCoupon() throws Exception {
        register();
        Result<GetPointConditionRes> conditions = new Result<>();
        api.getPointCondition(conditions);
        assertFalse(await(conditions).getAwardConditions().isEmpty());

        int point = 0;
        int exchange;
        // Events repeat until the balance reaches the exchange cost. Both values are re-read from
        // each response, because the cost comes only from the server.
        do {
            PostEventRes res = postProfile();
            point = res.getPoint();
            exchange = res.getExchangePoint();
        } while (point < exchange);

        Result<PostCouponRes> issued = new Result<>();
        api.issueCoupon(issued);
        PostCouponRes coupon = await(issued);
        // The coupon response carries the balance left after the exchange; for example, 120 points
        // with a cost of 100 leave 20.
        assertEquals(point - exchange, coupon.getPoint());

        Result<GetCouponRes> coupons = new Result<>();
        api.getCouponList(coupons);
        // This account's only coupon is the one just issued.
        assertEquals(coupon.getCouponCode(), await(coupons).getCoupons().get(0).getCouponCode());
    }

    @Test
    public void registersDeviceAndManagesBrushes() throws Exception {
        register();
        Result<List<String>> devices = new Result<>();
        api.getDevice(devices);
        // The first device number the server offers is the one registered.
        String device = await(devices).get(0);
        Result<PostDeviceRes> postDevice = new Result<>();
        api.postDevice(device, postDevice);
        // Registering a device awards points.
        assertTrue(await(postDevice).getAwardPoint() > 0);

        // Two brushes are added in order before they are checked, sorted, rated and read back.
        for (String brush : Arrays.asList("B1", "B2")) {
            Result<PostBrushRes> postBrush = new Result<>();
            api.postBrush(brush, 1700000000000L, 0, true, postBrush);
            await(postBrush);
        }
        Result<PutBrushRes> check = new Result<>();
        api.postBrushChecker("B2", 3, check);
        await(check);
        Result<ResponseBody> sort = new Result<>();
        api.postBrushSort(Arrays.asList("B1", "B2"), sort);
        await(sort);
        Result<ResponseBody> good = new Result<>();
        api.postBrushEvaluation("B1", good);
        await(good);

        Result<GetBrushManagement> management = new Result<>();
        api.getBrushManagement(management);
        GetBrushManagement m = await(management);
        // The management read reflects every step above: the device, the sort order, B1's
        // evaluation and B2's check value of 3.
        assertEquals(device, m.getDeviceNumber());
        List<String> order = new ArrayList<>();
        for (Brush b : m.getBrushes()) order.add(b.getBrushNumber());
        assertEquals(Arrays.asList("B1", "B2"), order);
        assertTrue(m.getBrushes().get(0).getBrushEvaluate());
        assertEquals(3, m.getBrushes().get(1).getBrushCheck());

        Result<PostBrushDeleteRes> delete = new Result<>();
        api.postBrushDelete("B1", delete);
        await(delete);
        Result<GetBrushManagement> after = new Result<>();
        api.getBrushManagement(after);
        // Deleting B1 leaves one brush.
        assertEquals(1, await(after).getBrushes().size());
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are made first, because subfolders such as calendar do not exist in a new
        // files directory.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void transfersDataToFreshInstall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String uuid = register();
        // Profile values and files are written before the archive is built, so the restore can be
        // checked against them.
        PreferenceStore.put(UserProfileKey.USER_PROFILE_NICKNAME, "Ann");
        PreferenceStore.put(UserProfileKey.USER_PROFILE_BIRTH_DATE, 199001);
        PreferenceStore.put(UserProfileKey.USER_PROFILE_TROUBLES, "[1,3]");
        File calendar = new File(context.getFilesDir(), "calendar/2026_12.json");
        write(calendar, "{\"days\":[1,2,3]}");
        write(new File(context.getFilesDir(), "brushingCourse/box1.json"),
                "{\"brushType\":1,\"brushingTime\":120,\"brushingSequence\":2,\"courseName\":\"Mine\","
                        + "\"brushingPointInfo\":true,\"brushingDefaultModeNum\":1}");

        // issue a code and upload the archive to the URL it comes with
        Result<GetDataTransferCodeRes> issued = new Result<>();
        // The server's response carries both the transfer code and the upload URL.
        api.dataTransferCode(issued);
        GetDataTransferCodeRes code = await(issued);
        // The archive is built with the transfer code, and the same code is passed again when it
        // is downloaded.
        File archive = AwsS3ApiManager.INSTANCE.compress(code.getTransferCode());
        Result<Unit> upload = new Result<>();
        AwsS3ApiManager.INSTANCE.putDataTransferFile(code.getUrl(), archive, upload);
        await(upload);

        // a fresh install redeems the code
        PreferenceStore.encryptedPrefs.edit().clear().commit();
        // With prefs cleared, the files directory deleted and the credentials emptied, everything
        // asserted below must come back through the redeem, download and parse steps.
        AwsS3ApiManager.INSTANCE.deleteDirectory(context.getFilesDir().toPath());
        api.saveUuid("");
        api.savePass("");
        Result<PostDataTransferRes> redeemed = new Result<>();
        api.dataTransfer(code.getTransferCode(), redeemed);
        // Redeeming the code returns the old account's uuid, password and the download URL.
        PostDataTransferRes account = await(redeemed);
        Result<ResponseBody> download = new Result<>();
        AwsS3ApiManager.INSTANCE.getDataTransferFile(account.getUrl(), code.getTransferCode(), download);
        await(download);
        // Parsing runs only after the download has completed, and restores the files and
        // preferences from the archive.
        AwsS3ApiManager.INSTANCE.parse();
        api.saveUuid(account.getUuid());
        api.savePass(account.getPassword());

        // The restored uuid is the one registered before the wipe, so the same account is in use.
        assertEquals(uuid, api.getUuid());
        assertEquals("Ann", PreferenceStore.getString(UserProfileKey.USER_PROFILE_NICKNAME));
        assertEquals(199001, PreferenceStore.getInt(context, UserProfileKey.USER_PROFILE_BIRTH_DATE));
        assertEquals("{\"days\":[1,2,3]}", new String(Files.readAllBytes(calendar.toPath()), StandardCharsets.UTF_8));
        assertTrue(new String(Files.readAllBytes(new File(context.getFilesDir(), "brushingCourse/box1.json").toPath()),
                StandardCharsets.UTF_8).contains("\"courseName\":\"Mine\""));
        Result<GetPointRes> points = new Result<>();
        api.getPoint(points);
        // Only registration happened on this account, so its balance is 0.
        assertEquals(0, await(points).getPoint());
    }

    @Test
    public void wrongResponseCodeGivesServerError() throws Exception {
        register();
        // The password is changed only after registration, so the next request carries a real uuid
        // with the wrong password.
        api.savePass("NOT-THE-PASSWORD");
        Result<PostEventRes> r = new Result<>();
        api.postInputProfile("Ann", 19900101, 1, 2, Arrays.asList(1), 1, false, false, false,
                true, true, true, r);
        // This polls by hand because await would throw on the failure this test expects.
        for (int i = 0; i < 1000 && !r.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(r.failed);
        assertNotNull(r.failure);
        // The server's error body reaches onFailure with error code 2.
        assertEquals(2, r.failure.getErrorCode());
    }
}
