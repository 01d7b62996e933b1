/*
 * Shared click listener whose mode picks the action: mode 0 moves on from the notification setting
 * screen, and any other value dismisses confirmDialog if it is set.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.MainLectureIntroductionActivity;
import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;

/**
 * {@code NotificationCustomizeActivity} のクリックリスナー。modeで処理を振り分ける。
 * mode=0: 「次へ」（初回表示時ならメインガイドへ遷移、それ以外は結果を返して終了）。
 * それ以外: 確認ダイアログを閉じる。
 */
public final class NotificationCustomizeNavigationListener implements View.OnClickListener {

    /** 0=画面遷移（次へ）, それ以外=ダイアログclose */
    public final int mode;
    public final NotificationCustomizeActivity activity;

    public NotificationCustomizeNavigationListener(NotificationCustomizeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // On the first run, the new-task and clear-task flags empty the existing task, so
                // MainLectureIntroductionActivity becomes its root and this screen is not finished
                // explicitly.
                if (activity.firstRun) {
                    // 初回表示時はメインガイドに遷移
                    Intent intent = new Intent(activity, MainLectureIntroductionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                } else {
                    // 呼び出し元画面へ戻る
                    activity.setResult(Activity.RESULT_OK);
                    // RESULT_OK is set before finish so the caller receives it.
                    activity.finish();
                }
                break;
            default:
                // dismiss is called without checking isShowing, only for null.
                if (activity.confirmDialog != null) {
                    activity.confirmDialog.dismiss();
                }
                break;
        }
    }
}
