/*
 * Routes a click to one of thirteen branches chosen by classId, casting the shared target to the
 * type that branch expects. Each branch finishes its screen, opens another activity, shows or
 * dismisses a dialog, or advances a flow, and then returns. Because one class serves many screens,
 * the classId and target given to the constructor must match each other; a mismatch only shows up
 * when the view is clicked.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.panasonic.oraldoltz.R;

import app.brushing.NotificationStore;
import app.jalvivo.QuestionNotificationCardAdapter;
import androidx.appcompat.app.AppCompatDialog;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.activity.DeviceEasySetting2Activity;
import jp.zennolor.teeth.doltz.activity.DeviceSettingGuidanceActivity;
import jp.zennolor.teeth.doltz.activity.InitializeQuestion1Activity;
import jp.zennolor.teeth.doltz.activity.MainInitializeQuestionActivity;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;
import jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;
import ui.notification.NotificationQuestionFragment;
import ui.notification.JalviVoFragment;

public final class ActivityClickListener2 implements View.OnClickListener {
   // Selects which screen's click handling this listener performs
   public final int classId;
   /**
    * The object the chosen branch acts on. It must be an instance of the class that branch casts
    * to, or the click throws ClassCastException.
    */
   public final Object target;

   public ActivityClickListener2(Object target, int classId) {
      this.classId = classId;
      this.target = target;
   }

   @Override
   public void onClick(View view) {
      // Any classId outside 0–11 falls to the default branch, which treats target as
      // JalviVoFragment.
      switch (this.classId) {
         case 0: {
            // Case 0 calls the finish activity's own goToNextScreen instead of closing it.
            DataTransferFinishActivity finishActivity = (DataTransferFinishActivity)this.target;
            finishActivity.goToNextScreen();
            return;
         }
         case 1: {
            DataTransferIssuanceActivity issuanceActivity = (DataTransferIssuanceActivity)this.target;
            issuanceActivity.finish();
            return;
         }
         case 2: {
            DeviceEasySetting2Activity easySettingActivity = (DeviceEasySetting2Activity)this.target;
            easySettingActivity.finish();
            return;
         }
         case 3: {
            DeviceSettingGuidanceActivity guidanceActivity = (DeviceSettingGuidanceActivity)this.target;
            // Started for a result with request code 1, so the result returns to guidanceActivity
            // tagged with that code.
            guidanceActivity.startActivityForResult(new Intent(guidanceActivity, NotificationCustomizeActivity.class), 1);
            return;
         }
         case 4: {
            InitializeQuestion1Activity questionActivity = (InitializeQuestion1Activity)this.target;
            questionActivity.finish();
            return;
         }
         case 5: {
            MainInitializeQuestionActivity initializeActivity = (MainInitializeQuestionActivity)this.target;
            initializeActivity.finish();
            return;
         }
         case 6: {
            MainUserRegistrationActivity registrationActivity = (MainUserRegistrationActivity)this.target;
            // Unlike the finishing branches, the registration screen stays on the back stack
            // underneath the new activity.
            registrationActivity.startActivity(new Intent(registrationActivity, DataTransferActivity.class));
            return;
         }
         case 7: {
            QuestionAnswerActivity answerActivity = (QuestionAnswerActivity)this.target;
            NotificationStore store = answerActivity.questionRepository;
            // ready is reset to FALSE only when it is exactly Boolean.TRUE. A null store, or a
            // null or FALSE flag, is left as it is, and the screen finishes in every case.
            if (store != null && Boolean.TRUE.equals(store.ready)) {
               store = answerActivity.questionRepository;
               java.util.Objects.requireNonNull(store);
               store.ready = Boolean.FALSE;
            }

            answerActivity.finish();
            return;
         }
         case 8: {
            JalviVoActivity jalviVoActivity = (JalviVoActivity)this.target;
            // A new confirm dialog is built on each click, with its button labels taken from the
            // change and not-change string resources.
            jalviVoActivity.createConfirmDialog(jalviVoActivity.getString(R.string.change_btn), jalviVoActivity.getString(R.string.not_change_btn)).show();
            return;
         }
         case 9: {
            StringPickerWidget picker = (StringPickerWidget)this.target;
            // A disabled picker ignores the click. Otherwise the clicked view is passed along to
            // showPickerDialog.
            if (picker.getPickerEnabled()) {
               picker.showPickerDialog(view);
            }

            return;
         }
         case 10: {
            QuestionNotificationCardAdapter adapter = (QuestionNotificationCardAdapter)this.target;
            // Branches 10 and 11 dismiss the target's dialog only when one is held; a null field
            // means there is nothing to close.
            AppCompatDialog alertDialog = adapter.alertDialog;
            if (alertDialog != null) {
               alertDialog.dismiss();
            }

            return;
         }
         case 11: {
            NotificationQuestionFragment fragment = (NotificationQuestionFragment)this.target;
            AppCompatDialog dialog = fragment.dialog;
            if (dialog != null) {
               dialog.dismiss();
            }

            return;
         }
         default:
            ((JalviVoFragment)this.target).calendarDialog.dismiss();
      }

   }
}
