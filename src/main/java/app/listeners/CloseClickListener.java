/*
 * Click handler that closes the point-brush setting screen.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.PointBrushSettingActivity;

/**
 * ポイント加算ブラシ設定に利用
 * ポイント加算ブラシ設定画面のクローズボタンのリスナー
 */
public final class CloseClickListener implements View.OnClickListener {
    /**
     * ポイント加算ブラシ設定画面
     */
    public final PointBrushSettingActivity activity;

    /**
     * ポイント加算ブラシ設定画面のリスナーのコンストラクタ―
     *
     * @param activity ポイント加算ブラシ設定画面
     */
    public CloseClickListener(final PointBrushSettingActivity activity) {
        // Keeps the screen so that onClick can finish it.
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // 画面を破棄
        this.activity.finish();
    }
}
