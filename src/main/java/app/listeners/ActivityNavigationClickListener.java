/*
 * Routes a view click to one of several screen actions, chosen by the integer id given at
 * construction. The stored target is cast to the activity or adapter type that the action needs.
 * Ids 0 to 5 finish a screen, dismiss a dialog, or start the next screen. Every other id dismisses
 * the dialog held by a BrushCardAdapter.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.input.AppVersions;
import app.jalvivo.BrushCardAdapter;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.activity.DeviceEasySetting1Activity;
import jp.zennolor.teeth.doltz.activity.DeviceEasySetting2Activity;
import jp.zennolor.teeth.doltz.activity.DeviceSettingGuidanceActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.NotificationMsgListActivity;
import jp.zennolor.teeth.doltz.activity.UserRegistrationActivity;

public final class ActivityNavigationClickListener implements View.OnClickListener {
    /**
     * Selects the switch case in onClick. Each id expects target to be a particular class, so a
     * mismatched pair fails with ClassCastException only when the view is clicked.
     */
    public final int actionId;
    public final Object target;

    public ActivityNavigationClickListener(Object target, int id) {
        this.actionId = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                BrushCheckResultActivity activity = (BrushCheckResultActivity) this.target;
                // The result dialog is dismissed first, and then the activity that owns it
                // finishes.
                activity.alertDialog.dismiss();
                activity.finish();
                break;
            }
            case 1: {
                Context context = (DeviceEasySetting1Activity) this.target;
                context.startActivity(new Intent(context, DeviceEasySetting2Activity.class));
                break;
            }
            case 2: {
                Activity activity = (DeviceSettingGuidanceActivity) this.target;
                activity.finish();
                break;
            }
            case 3: {
                Context context = (MainUserRegistrationActivity) this.target;
                // With an app version of 2 or above, the user goes straight to MainActivity with
                // extra flags. Lower versions go to UserRegistrationActivity instead.
                context.startActivity(AppVersions.getAppVersion() >= 2
                        ? new Intent(context, MainActivity.class).addFlags(335577088)
                        : new Intent(context, UserRegistrationActivity.class));
                break;
            }
            case 4: {
                Activity activity = (NotificationMsgListActivity) this.target;
                activity.finish();
                break;
            }
            case 5: {
                Activity activity = (UserRegistrationActivity) this.target;
                activity.finish();
                break;
            }
            default:
                ((BrushCardAdapter) this.target).dialog.dismiss();
                break;
        }
    }
}
