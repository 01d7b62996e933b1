/*
 * Click handler for the next button on course description screen 2 that opens screen 3.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription2Activity;
import jp.zennolor.teeth.doltz.activity.CourseDescription3Activity;

/**
 * コース説明画面に利用
 * コース説明画面2の次へボタンのリスナー
 */
public final class CourseNextClickListener implements View.OnClickListener {
    /**
     * コース説明画面2
     */
    public final CourseDescription2Activity activity;

    /**
     * コース説明画面2のリスナーのコンストラクタ―
     *
     * @param activity コース説明画面2
     */
    public CourseNextClickListener(final CourseDescription2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // コース説明画面3に遷移するインテントを定義
        // Intentクラスのインスタンスを生成
        final Intent intent = new Intent(this.activity, CourseDescription3Activity.class);
        // コース説明画面3に遷移
        this.activity.startActivity(intent);
        // コース説明画面2を終了
        this.activity.finish();
    }
}
