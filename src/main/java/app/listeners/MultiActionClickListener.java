/*
 * Dispatches a click to one of eight actions, chosen by the integer id given at construction, with
 * target cast to the type that action needs. The actions move between device setup and
 * registration screens, advance a question, switch between point list and exchange fragments, open
 * a picker dialog, or close dialogs. The point and progress actions share the WebApiManager
 * singleton: one sets its listener before a request, and the other cancels the running call.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.jalvivo.NewsNotificationCardAdapter;
import jp.zennolor.teeth.doltz.activity.DeviceEasySetting1Activity;
import jp.zennolor.teeth.doltz.activity.DeviceEasySetting2Activity;
import jp.zennolor.teeth.doltz.activity.InitializeQuestion1Activity;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import ui.notification.PointCheckCallback;
import ui.notification.PointExchangeFragment;
import ui.notification.ProgressDialogFragment;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * 0 to 6 select a case below. Every other value falls to the ProgressDialogFragment case.
     */
    public final int actionId;
    public final Object target;

    public MultiActionClickListener(Object target, int id) {
        this.actionId = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                DeviceEasySetting1Activity activity = (DeviceEasySetting1Activity) this.target;
                // Setup step 1 returns to the registration screen and finishes itself, with the
                // given flag value set on the intent.
                Intent intent = new Intent(activity, MainUserRegistrationActivity.class);
                intent.setFlags(67108864);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            case 1: {
                DeviceEasySetting2Activity activity = (DeviceEasySetting2Activity) this.target;
                Intent intent = new Intent(activity, DeviceEasySetting1Activity.class);
                // Going back from step 2 starts step 1 with the extra next = 1 and finishes step
                // 2.
                intent.putExtra("next", 1);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            case 2: {
                InitializeQuestion1Activity activity = (InitializeQuestion1Activity) this.target;
                StringPickerWidget widget = activity.usedPickerWidget;
                // The picker values are reset before moving on to the next question.
                widget.resetValues();
                activity.goToNextQuestion();
                break;
            }
            case 3: {
                MainUserRegistrationActivity activity = (MainUserRegistrationActivity) this.target;
                activity.goToBleDeviceSelect();
                break;
            }
            case 4: {
                PointDisplayActivity activity = (PointDisplayActivity) this.target;
                // The list fragment's isVisible() is checked first. The exchange fragment is only checked
                // when the list's isVisible() is false.
                if (activity.pointDisplayFragment.isVisible()) {
                    // The list's couponCount is cleared before the exchange fragment is shown in
                    // its place.
                    activity.pointDisplayFragment.couponCount = null;
                    activity.showFragment(activity.pointExchangeFragment, "android:switcher:2131298050:1");
                } else if (activity.pointExchangeFragment.isVisible()) {
                    PointExchangeFragment fragment = activity.pointExchangeFragment;
                    fragment.showProgress(true);
                    WebApiManager manager = WebApiManager.INSTANCE;
                    // The manager's listener is switched to the exchange fragment before getPoint
                    // runs, with the fragment's progress already shown.
                    manager.setListener(fragment);
                    manager.getPoint(new PointCheckCallback(fragment));
                }
                break;
            }
            case 5: {
                StringPickerWidget widget = (StringPickerWidget) this.target;
                // A click on a disabled picker does nothing.
                if (widget.getPickerEnabled()) {
                    widget.showPickerDialog(view);
                }
                break;
            }
            case 6: {
                NewsNotificationCardAdapter adapter = (NewsNotificationCardAdapter) this.target;
                // The adapter's dialog may be null, in which case the click does nothing.
                if (adapter.alertDialog != null) {
                    adapter.alertDialog.dismiss();
                }
                break;
            }
            // Any id other than 0 to 6 expects a ProgressDialogFragment. The running API call is
            // cancelled before the dialog's dismiss() is called.
            default: {
                DialogFragment dialog = (ProgressDialogFragment) this.target;
                WebApiManager.INSTANCE.cancelApi();
                dialog.dismiss();
                break;
            }
        }
    }
}
