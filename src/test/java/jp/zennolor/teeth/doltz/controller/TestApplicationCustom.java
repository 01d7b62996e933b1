package jp.zennolor.teeth.doltz.controller;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * Robolectric creates Test&lt;application class&gt; from the test class path in place of the
 * manifest's application: this is ApplicationCustom unchanged, with the Android keystore
 * stand-in registered before its onCreate opens the encrypted preferences.
 */
public class TestApplicationCustom extends ApplicationCustom {
    static {
        AndroidKeyStoreProvider.install();
    }

    /**
     * Each test's application is a new process: the app's singletons (which keep the context they
     * were first given), its static flags and the web API client's account start as in a fresh
     * install, not as the test before left them in the shared sandbox.
     */
    public TestApplicationCustom() {
        app.course.SoundSettingsManager.instance = null;
        app.course2.TeethState.instance = null;
        app.course2.TeethState.appContext = null;
        app.ble.BleManager.instance = null;
        app.ble.BleManager.connectionState = app.ble.BleManager.DeviceModel.NONE;
        ble.BleManager.instance = null;
        notify.settings.SequenceCounter.instance = null;
        jp.zennolor.teeth.doltz.activity.ToothbrushSyncActivity.readyToProcess = true;
        course1InSync = false;
        course2InSync = false;
        course3InSync = false;
        if (preference.PreferenceStore.encryptedPrefs != null) { // the earlier process's account
            jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE.saveUuid("");
            jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE.savePass("");
        }
    }
}
