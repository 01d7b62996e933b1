/*
 * Runnable that copies the course mode read into PacketParser onto the three radio buttons,
 * records it in savedModeIndex, and then enables the next button.
 */
package app.listeners;

import ble.PacketParser;
import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;

/**
 * コース切替：読み出したコースに合わせてラジオボタンの選択状態を更新するタスク。
 */
public final class CourseSwitchingRadioUpdater implements Runnable {

    public final CourseSwitchingActivity activity;
    public final PacketParser courseStatus;

    public CourseSwitchingRadioUpdater(CourseSwitchingActivity activity, PacketParser courseStatus) {
        this.activity = activity;
        this.courseStatus = courseStatus;
    }

    @Override
    public final void run() {
        // Modes 1 to 3 check exactly one matching button and clear the other two; for example,
        // mode 2 checks mode2Radio and sets savedModeIndex to 2.
        switch (courseStatus.mode) {
            case 1:
                activity.mode1Radio.setChecked(true);
                activity.mode2Radio.setChecked(false);
                activity.mode3Radio.setChecked(false);
                activity.savedModeIndex = 1;
                break;
            case 2:
                activity.mode1Radio.setChecked(false);
                activity.mode2Radio.setChecked(true);
                activity.mode3Radio.setChecked(false);
                activity.savedModeIndex = 2;
                break;
            case 3:
                activity.mode1Radio.setChecked(false);
                activity.mode2Radio.setChecked(false);
                activity.mode3Radio.setChecked(true);
                activity.savedModeIndex = 3;
                break;
            // Any other mode leaves the radios and savedModeIndex untouched, but the next button
            // below is still enabled.
            default:
                break;
        }
        activity.nextButton.setEnabled(true);
    }
}
