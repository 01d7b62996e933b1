/*
 * Applies the chosen course: it turns off high priority on the BLE controller, stores modeIndex as
 * the application's lockState, then leaves it to finishIfReady whether the screen closes.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * コース切替の反映タスク。選択結果をアプリケーションへ保存し、切替完了処理を呼ぶ。
 */
public final class CourseSwitchingApplyTask implements Runnable {

    public final CourseSwitchingActivity activity;

    public CourseSwitchingApplyTask(CourseSwitchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.bleController.setHighPriority(false);
        ApplicationCustom app = (ApplicationCustom) activity.getApplication();
        app.lockState = activity.modeIndex;
        CourseSwitchingActivity.finishIfReady(activity);
    }
}
