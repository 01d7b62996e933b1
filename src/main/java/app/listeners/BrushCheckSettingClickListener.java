/*
 * Turns the radio button choices held by the settings activity into small integer codes and writes
 * them into static fields of BrushCheckActivity, then closes the settings screen. The activity's
 * selected ids must be set before the click, because each switch reads them directly.
 */
package app.listeners;

import android.view.View;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;
import jp.zennolor.teeth.doltz.activity.BrushCheckSettingActivity;

/**
 * 設定画面の「設定」ボタン押下リスナー。選択された判定面・XYZ・角度・ブラシ種別を
 * {@code BrushCheckActivity} の static フィールドへ設定し、本画面を閉じる。
 */
public final class BrushCheckSettingClickListener implements View.OnClickListener {

    public final BrushCheckSettingActivity activity;

    public BrushCheckSettingClickListener(BrushCheckSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Each code stays 0 when its id matches no listed case; for example, an unmatched mode id
        // gives settingMode 0.
        int settingMode = 0;
        int settingXyz = 0;
        int settingBrushType = 0;

        switch (activity.modeId) {
            case R.id.radiobutton_Horizontal:
                // 水平
                settingMode = 2;
                break;
            case R.id.radiobutton_Vertical:
                // 垂直
                settingMode = 1;
                break;
            default:
                break;
        }

        // Y maps to 1 and Z to 2; any other id leaves 0.
        switch (activity.judgeObjectXyzId) {
            case R.id.radiobutton_Y:
                settingXyz = 1;
                break;
            case R.id.radiobutton_Z:
                settingXyz = 2;
                break;
            default:
                break;
        }

        // BrushType2, BrushType3 and BrushType4 map to 1, 2 and 3, one less than the button
        // number; any other id gives 0.
        switch (activity.brushTypeId) {
            case R.id.radiobutton_BrushType2:
                settingBrushType = 1;
                break;
            case R.id.radiobutton_BrushType3:
                settingBrushType = 2;
                break;
            case R.id.radiobutton_BrushType4:
                settingBrushType = 3;
                break;
            default:
                break;
        }

        // The values go into static fields rather than an activity result, so they are shared by
        // every BrushCheckActivity; the angle is copied without mapping.
        BrushCheckActivity.settingMode = settingMode;
        BrushCheckActivity.settingXyz = settingXyz;
        BrushCheckActivity.settingAngle = activity.judgeObjectAngle;
        BrushCheckActivity.modelIndex = settingBrushType;

        // 設定画面をclose
        activity.finish();
    }
}
