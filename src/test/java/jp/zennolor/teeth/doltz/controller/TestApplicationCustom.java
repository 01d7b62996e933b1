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
}
