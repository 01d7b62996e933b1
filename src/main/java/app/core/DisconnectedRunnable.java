package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import app.listeners.NotificationCustomizeNavigationListener;
import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;

/**
 * Runs one fixed action chosen by kind against target, on the thread that runs it. Kind 9: target
 * is the button whose click delay was cancelled, and it is enabled again. Kind 11: the brush
 * refused the notification settings (it is in use); the write error is shown as confirmDialog.
 */
public final class DisconnectedRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DisconnectedRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9: {
                ((View) this.target).setEnabled(true);
                return;
            }
            case 11: {
                NotificationCustomizeActivity activity = (NotificationCustomizeActivity) this.target;
                View layout = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_layout, null);
                ((TextView) layout.findViewById(R.id.txt_dialog_message)).setText(R.string.labelCourseWriteErrorDialog);
                layout.findViewById(R.id.btn_positive).setVisibility(View.GONE);
                layout.findViewById(R.id.btn_negative).setVisibility(View.GONE);
                Button close = layout.findViewById(R.id.btn_close);
                close.setVisibility(View.VISIBLE);
                close.setText(R.string.btnClose);
                close.setOnClickListener(new NotificationCustomizeNavigationListener(activity, 1));
                activity.confirmDialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
                activity.confirmDialog.show();
                return;
            }
        }
    }
}
