/*
 * Shows a camera mirror screen inside a MirrorFragment and hands the user's choice back to the
 * calling activity as a result. onCreate asks for the camera permission if it is denied, wires the
 * header back button and two choice buttons, and then adds the fragment under a fixed tag. The
 * permission callback and onResume use that same tag to find the fragment. On a permission answer
 * the fragment is either rebuilt or switched to its denied state, and a cardPosition preference is
 * written in each case. The two buttons and the back key each set RESULT_FIRST_USER with a
 * gumCondition extra.
 */
package jp.zennolor.teeth.doltz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import base.BaseActivity;

import com.panasonic.oraldoltz.R;

import app.listeners.MirrorCancelClickListener;

import ui.notification.MirrorFragment;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import app.input.PermissionHelper;

public class MirrorActivity extends BaseActivity {

    public static final int DEFAULT_CONDITION = 0;

    public PermissionHelper permissionHelper;
    /**
     * Set in onCreate and read by the permission callback and onResume to find the fragment by
     * tag; it is null until onCreate runs.
     */
    public FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_mirror_activity);

        permissionHelper = new PermissionHelper(this);

        // カメラパーミッションチェック
        if (permissionHelper.isPermissionDenied("android.permission.CAMERA")) {
            // The rest of onCreate does not wait for the user's answer, so the fragment is already
            // shown when onRequestPermissionsResult handles it.
            permissionHelper.requestCameraPermission();
        }

        final HeaderWidget header = findViewById(R.id.mirror_header);
        final ImageView button = (ImageView) header.findViewById(R.id.btn_back);
        button.setOnClickListener(new MirrorCancelClickListener(this));

        final Button btGoodCondition = findViewById(R.id.button31);
        btGoodCondition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // This button returns 0, the next one 1 and the back key -1, all under the same
                // extra key and result code, so the caller can tell them apart only by value.
                intent.putExtra("gumCondition", 0);
                setResult(Activity.RESULT_FIRST_USER, intent);
                // 元の画面に戻る
                MirrorActivity.this.finish();
            }
        });

        final Button btNormalCondition = findViewById(R.id.button32);
        btNormalCondition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("gumCondition", 1);
                setResult(Activity.RESULT_FIRST_USER, intent);
                // 元の画面に戻る
                MirrorActivity.this.finish();
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        fragmentManager = manager;

        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.mirror_container, new MirrorFragment(), "android:switcher:2131298050:0");
        // commitNow applies the replace at once, so the findFragmentByTag call just below can find
        // the fragment; with a plain commit the transaction might not have run yet and the lookup
        // would return null.
        trans.commitNow();

        Fragment targetFragment = fragmentManager.findFragmentByTag("android:switcher:2131298050:0");
        // The instanceof test also handles a null lookup, in which case the time text is left
        // alone.
        if (targetFragment instanceof MirrorFragment) {
            MirrorFragment fragment = (MirrorFragment) targetFragment;
            fragment.setTimeText("");
        }
    }

    /**
     * リクエストパーミッション（ユーザーアクション）
     *
     * @param requestCode  リクエストコード
     * @param permissions  対象パーミッションID
     * @param grantResults 結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 要求したパーミッションリクエストコード且つ
        // 対象Fragment
        if (requestCode == 17) {
            // Only request code 17 is handled; if no fragment is found under the tag, the answer
            // is dropped.
            MirrorFragment fragment = (MirrorFragment) fragmentManager.findFragmentByTag("android:switcher:2131298050:0");

            if (fragment != null) {
                // パーミッション解決
                switch (permissionHelper.resolvePermissionResult(permissions, grantResults)) {
                    // Result 1 rebuilds the fragment: the old one is removed and a new
                    // MirrorFragment goes in under the same tag, so later lookups find the new
                    // instance. The two commits are queued and run in the order they were made.
                    // cardPosition is then set to 0.
                    case 1:
                        try {
                            // ビューをリプレース
                            FragmentTransaction removeTrans = fragmentManager.beginTransaction();
                            removeTrans.remove(fragment);
                            removeTrans.commit();
                            FragmentTransaction addTrans = fragmentManager.beginTransaction();
                            addTrans.replace(R.id.mirror_container, new MirrorFragment(), "android:switcher:2131298050:0");
                            addTrans.commit();

                            ApplicationCustom.prefs.edit().putInt("cardPosition", 0).apply();

                        } catch (Exception e) {
                            // 失敗時は何もしない
                        }
                        break;

                    // Results 2 and 3 share this branch. Any other result changes nothing on
                    // screen or in the preferences.
                    case 2:
                    case 3:
                        //　画面を元に戻す
                        fragment.setCameraViewsVisible(false);
                        fragment.deniedText.setVisibility(View.VISIBLE);
                        fragment.previewTexture.setVisibility(View.INVISIBLE);
                        // The denied branch stores cardPosition 1, and the granted branch stores
                        // 0.
                        ApplicationCustom.prefs.edit().putInt("cardPosition", 1).apply();
                        break;
                }
            }
        }
    }

    /**
     * オンレジューム
     */
    @Override
    public void onResume() {
        super.onResume();
        // The screen is reported under the simple class name, here "MirrorActivity", on every
        // resume.
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
        MirrorFragment fragment = (MirrorFragment) fragmentManager.findFragmentByTag("android:switcher:2131298050:0");
        if (fragment != null) {
            // The fragment views are reset on each resume, and the time text is hidden only when
            // the fragment has created it.
            fragment.resetViews();
            if (fragment.timeText != null) {
                fragment.timeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * オンスタート
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Back is overridden without calling super, so a back press finishes this activity with
     * gumCondition -1 instead of running the default handling.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("gumCondition", -1);
        setResult(Activity.RESULT_FIRST_USER, intent);
        // 元の画面に戻る
        MirrorActivity.this.finish();
    }
}
