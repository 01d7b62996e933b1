/*
 * Sets up process-wide state at app start and tracks whether any activity is in the foreground.
 * onCreate opens the plain preference files and makes sure an AES-256-GCM master key exists in the
 * Android key store. It then builds the two Tink keysets and the encrypted preference store, loads
 * or defaults the course settings, and wires up the BLE manager and a Bluetooth state receiver.
 * Start and stop callbacks count the started activities. When the count reaches zero, a Timer
 * begins polling the device manager; the next start cancels it and records INDUCTION.
 */
package jp.zennolor.teeth.doltz.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.KeyGenerator;

import jp.zennolor.teeth.doltz.activity.MainActivity;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.daead.DeterministicAeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;

import app.course.BrushingCourse;
import app.course.SoundSettingsManager;

import app.timer.SessionController;

import notify.settings.SequenceCounter;

import scan.BleScanner;

import util.PreferenceUtils;

import preference.PreferenceStore;

public class ApplicationCustom extends Application
        implements Application.ActivityLifecycleCallbacks, BleListener {

    /**
     * prefs and appPrefs are static and assigned once in onCreate, so any code that reads them
     * before Application.onCreate sees null.
     */
    public static SharedPreferences prefs;
    private static final String PREF_MODE_PRIVATE = "_preferences";
    private static final int PREF_MODE_TYPE = Context.MODE_PRIVATE;
    public static SharedPreferences appPrefs;
    private static final String APP_NAME = "jp.zennolor.teeth.doltz";
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not keep a screen alive.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static boolean course3InSync = false;
    public static boolean course1InSync = false;
    public static boolean course2InSync = false;

    /**
     * Set when the last started activity stops and cleared by the next start. While it is true,
     * the idle check may try to reconnect, and the next start also writes INDUCTION.
     */
    public boolean inductionRequested = false;

    public boolean lockedFlag = false;

    public BleManager deviceManager;

    public boolean loggedInFlag = false;

    public int lockState = 2;

    public BluetoothStateReceiver bluetoothReceiver;

    public boolean suspended = false;

    /**
     * Counts activities that have been started but not yet stopped; zero means no activity is
     * visible.
     */
    public int startedActivityCount = 0;

    public interface ActivityVisibilityListener {
        void onVisibilityChanged(boolean foreground);
    }

    /**
     * The most recently resumed activity; BluetoothStateReceiver reads it to forward adapter on
     * and off changes.
     */
    public Activity currentActivity = null;

    public long idleSince = 0;

    /**
     * Period in milliseconds between IdleCheckTask runs.
     */
    public int checkIntervalMs = 1000;

    /**
     * Non-null only while an idle check is scheduled; onActivityStopped creates a timer only when
     * this is null.
     */
    public Timer idleTimer = null;

    @Override
    public final void onCreate() {
        try {
            super.onCreate();

            // The lifecycle callbacks are registered first, so every activity start and stop is
            // counted from the very first screen.
            resetIdleTimer();
            registerActivityLifecycleCallbacks(this);

            // init local prefs.
            prefs = getSharedPreferences(
                    getPackageName() + PREF_MODE_PRIVATE,
                    PREF_MODE_TYPE);
            // The returned object is dropped, so this call only makes the platform open the course
            // setting file.
            getSharedPreferences(
                    getPackageName() + "_courseSetting",
                    PREF_MODE_TYPE);
            // init app global prefs.
            appPrefs = getSharedPreferences(
                    APP_NAME,
                    PREF_MODE_TYPE);

            final Context applicationContext = getApplicationContext();
            appContext = applicationContext;

            // initialize MasterKey.
            KeyGenParameterSpec mKeyParams = MasterKeys.AES256_GCM_SPEC;

            // The checks below hold the master key spec to AES-256, GCM only, encrypt plus
            // decrypt, no padding and no per-operation user authentication. Any mismatch throws
            // IllegalArgumentException and aborts onCreate.
            if (mKeyParams.getKeySize() != 256) {
                throw new IllegalArgumentException(
                        "invalid key size, want 256 bits got " + mKeyParams.getKeySize() + " bits");
            }

            if (!Arrays.equals(mKeyParams.getBlockModes(), new String[] {KeyProperties.BLOCK_MODE_GCM})) {
                throw new IllegalArgumentException(
                        "invalid block mode, want GCM got " + Arrays.toString(mKeyParams.getBlockModes()));
            }

            if (mKeyParams.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
                throw new IllegalArgumentException(
                        "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got "
                                + mKeyParams.getPurposes());
            }

            if (!Arrays.equals(mKeyParams.getEncryptionPaddings(), new String[] {KeyProperties.ENCRYPTION_PADDING_NONE})) {
                throw new IllegalArgumentException(
                        "invalid padding mode, want NoPadding got "
                                + Arrays.toString(mKeyParams.getEncryptionPaddings()));
            }

            if (mKeyParams.isUserAuthenticationRequired()) {
                if (mKeyParams.getUserAuthenticationValidityDurationSeconds() < 1) {
                    throw new IllegalArgumentException(
                            "per-operation authentication is not supported "
                                    + "(UserAuthenticationValidityDurationSeconds must be >0)"
                    );
                }
            }

            String mkeyAlias = mKeyParams.getKeystoreAlias();
            // The key is generated only when the alias is missing, so later launches reuse the
            // same key and can still decrypt stored values.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(/* param= */ null);
            boolean keyStoreContainsAlias = keyStore.containsAlias(mkeyAlias);
            if (!keyStoreContainsAlias) {
                KeyGenerator keyGenerator =
                        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGenerator.init(mKeyParams);
                keyGenerator.generateKey();
            }
            // initialize next keysets.
            String masterKeyAlias = mKeyParams.getKeystoreAlias();

            // Names use deterministic AES-SIV, so the same name always encrypts to the same stored
            // key and lookups work. Values use randomized AES-256-GCM.
            EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
            EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;

            // registers the AES-SIV key manager and the deterministic AEAD wrapper, then AEAD
            DeterministicAeadConfig.register();
            AeadConfig.register();

            // build() loads this keyset from the encrypted file, or creates and stores it there
            // sealed by the master key; create() below opens keysets under the same two names in
            // that file.
            AndroidKeysetManager.Builder prefKeySetBuilder = new AndroidKeysetManager.Builder();
            prefKeySetBuilder.withKeyTemplate(KeyTemplates.get(prefKeyEncScheme.name()));
            prefKeySetBuilder.withSharedPref(applicationContext, "__androidx_security_crypto_encrypted_prefs_key_keyset__", "DoltzencPreferences");
            String masterKeyUri = "android-keystore://" + masterKeyAlias;
            if (!masterKeyUri.startsWith("android-keystore://")) {
                throw new IllegalArgumentException("key URI must start with android-keystore://");
            }
            prefKeySetBuilder.withMasterKeyUri(masterKeyUri);
            AndroidKeysetManager keysetPrefHandleForAead = prefKeySetBuilder.build();
            KeysetHandle aeadHandle;
            synchronized (keysetPrefHandleForAead) {
                aeadHandle = keysetPrefHandleForAead.getKeysetHandle();
            }

            AndroidKeysetManager keysetPrefHandleForDeterministicAead;
            AndroidKeysetManager.Builder builder = new AndroidKeysetManager.Builder();
            builder.withKeyTemplate(KeyTemplates.get(prefValueEncScheme.name()));
            builder.withSharedPref(applicationContext, "__androidx_security_crypto_encrypted_prefs_value_keyset__", "DoltzencPreferences");
            String masterKeyUri2 = "android-keystore://" + masterKeyAlias;
            if (!masterKeyUri2.startsWith("android-keystore://")) {
                throw new IllegalArgumentException("key URI must start with android-keystore://");
            }
            builder.withMasterKeyUri(masterKeyUri2);
            keysetPrefHandleForDeterministicAead = builder.build();
            KeysetHandle daeadHandle;
            synchronized (keysetPrefHandleForDeterministicAead) {
                daeadHandle = keysetPrefHandleForDeterministicAead.getKeysetHandle();
            }

            // The encrypted store is backed by the "DoltzencPreferences" file in mode 0, which is
            // MODE_PRIVATE. Its constructor is not public: create() opens the two keysets made
            // above from that file and wraps it with their primitives.
            PreferenceStore.encryptedPrefs = EncryptedSharedPreferences.create(
                    "DoltzencPreferences",
                    masterKeyAlias,
                    applicationContext,
                    prefKeyEncScheme,
                    prefValueEncScheme);

            // On the first run, or when loading the saved settings throws, the course settings are
            // reset to defaults, and the exception is otherwise dropped.
            SoundSettingsManager courseManager = SoundSettingsManager.getInstance(this);
            if (prefs.getBoolean("firstrun", true)) {
                courseManager.initDefaults();
            } else {
                try {
                    courseManager.load();
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    courseManager.initDefaults();
                }
            }

            // work copies of the loaded course settings
            // Each copy is a separate BrushingCourse (copyWithModes clones it with its own modes),
            // so replacing fields on a copy leaves the loaded course untouched. Boxes 1 to 3 are
            // modeWClean, modeNormal and modeSoft; their copies are modeSensitive, modeGumCare and
            // modeCustom.
            BrushingCourse first = courseManager.modeWClean;
            BrushingCourse firstCopy = first.copyWithModes(this);
            courseManager.modeSensitive = firstCopy;
            BrushingCourse second = courseManager.modeNormal;
            BrushingCourse secondCopy = second.copyWithModes(this);
            courseManager.modeGumCare = secondCopy;
            BrushingCourse third = courseManager.modeSoft;
            BrushingCourse thirdCopy = third.copyWithModes(this);
            courseManager.modeCustom = thirdCopy;

            deviceManager = BleManager.getInstance(getApplicationContext());
            // ForwardingListener is handed this application, which implements BleListener.
            deviceManager.firstListener = new ForwardingListener(this);
            // the process-wide session controller, which onActivityStopped stops
            SessionController.getInstance(this).initialize();
            // Unregistering any earlier receiver first keeps only one BluetoothStateReceiver
            // registered for adapter state broadcasts.
            if (bluetoothReceiver != null) {
                unregisterReceiver(bluetoothReceiver);
                bluetoothReceiver = null;
            }
            bluetoothReceiver = new BluetoothStateReceiver(this);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        } catch (Throwable thrown) {
            // Any failure during startup, including checked key store exceptions, leaves onCreate
            // with the original throwable, so application creation fails rather than continuing
            // half set up.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();

        // Clears idleSince and stops any pending idle check before the lifecycle callbacks are
        // removed.
        resetIdleTimer();
        cancelIdleTimer();
        unregisterActivityLifecycleCallbacks(this);

        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        activity.getLocalClassName();
        // The flag is read before the count rises and cleared afterwards, so only the first start
        // after a full stop cancels the timer and writes INDUCTION=true. For example, stopping all
        // activities gives count 0 and flag true; starting one gives count 1, a cancelled timer
        // and flag false.
        boolean requested = inductionRequested;
        startedActivityCount++;
        if (requested) {
            resetIdleTimer();
            cancelIdleTimer();
            PreferenceUtils.putBoolean(prefs, "INDUCTION", true);
        }
        inductionRequested = false;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        activity.getLocalClassName();
        startedActivityCount--;
        // Uses <= and then resets the count to 0, so an extra stop that would make it negative
        // still counts as backgrounded, and the next start counts from 1.
        if (startedActivityCount <= 0) {
            inductionRequested = true;
            BleManager ble = BleManager.getInstance(activity);
            // Only when useBle is false: a running session with a showing dialog is asked to stop,
            // then the session controller and any scanner are stopped.
            if (!ble.useBle) {
                if (activity instanceof MainActivity) {
                    MainActivity ma = (MainActivity) activity;
                    if (ma.activeSession != null && ma.activeSession.dialog != null &&
                            ma.activeSession.dialog.isShowing()) {
                        ma.activeSession.isStopRequested = true;
                    }
                }
                SessionController.getInstance(activity).stop();
                BleScanner scanner = ble.scanner;
                if (scanner != null) {
                    scanner.stop();
                }
            }
            startedActivityCount = 0;

            deviceManager.refresh();
            // The first check runs 50 ms after backgrounding and then every checkIntervalMs (1000
            // ms by default). A timer starts only if the manager is ready and none is running;
            // idleTicks is zeroed so the task starts from a known count.
            if (deviceManager.isReady() && idleTimer == null) {
                idleTicks = 0;
                idleTimer = new Timer();
                idleTimer.schedule(new IdleCheckTask(), 50, checkIntervalMs);
            }
        }
    }

    /**
     * Runs on the Timer's own thread. Each run does nothing unless the app is still backgrounded,
     * the device manager is ready and suspended is false. If idleTicks has not moved since the
     * previous run, it calls tryConnect; otherwise it records the new value. With idleTicks at 0
     * and lastTicks at 0, the first qualifying run calls tryConnect.
     */
    public final class IdleCheckTask extends TimerTask {
        public int lastTicks = 0;

        @Override
        public void run() {
            if (!inductionRequested) {
                return;
            }
            if (!ApplicationCustom.this.deviceManager.isReady()) {
                return;
            }
            if (ApplicationCustom.this.suspended) return;
            if (lastTicks == idleTicks) {
                ApplicationCustom.this.deviceManager.tryConnect();
            } else {
                lastTicks = idleTicks;
            }
        }
    }

    public int idleTicks = 0;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activity.getLocalClassName();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        activity.getLocalClassName();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        activity.getLocalClassName();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        activity.getLocalClassName();
        this.currentActivity = activity;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        activity.getLocalClassName();
    }


    @Override
    public final void onConnected(BluetoothDevice device) {
        // A new connection restarts the shared SequenceCounter from 0.
        SequenceCounter.getInstance().sequence = 0;
    }

    @Override
    public final void onDisconnected(BluetoothDevice device) {
        // A disconnect clears all three course sync flags, so none counts as in sync until
        // something sets it again; idleSince is cleared as well.
        course3InSync = false;
        course1InSync = false;
        course2InSync = false;
        idleSince = 0L;
    }

    @Override
    public final void onDataReceived(String characteristicUuid, byte[] data) {
    }

    @Override
    public final void onDataWritten(String characteristicUuid, byte[] data) {
    }

    @Override
    public final void onScanResult(ScanResult result) {
    }

    @Override
    public final void onScanStopped() {

    }

    @Override
    public final void onError2(int errorCode) {
    }

    @Override
    public final void onReady() {
    }

    public final synchronized void resetIdleTimer() {
        if (idleSince != 0) {
            idleSince = 0;
        }
    }

    /**
     * Cancelling stops the Timer thread's future runs. Setting the field to null lets
     * onActivityStopped schedule a fresh timer, since a cancelled Timer cannot be reused.
     */
    public final void cancelIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = null;
    }

    // Rethrows checked exceptions from the key store setup unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
