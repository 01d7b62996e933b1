package app.listeners;

import android.view.View;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import ui.notification.ProgressDialogFragment;

/**
 * One click listener shared by several screens; kind chooses the action and the types that target
 * and arg must have. Kind 1: DataTransferActivity's submit button, with arg the screen's tracker.
 */
public final class BrushCheckFragment implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object arg;

    public BrushCheckFragment(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                // The entered code is sent; the response callback downloads the transfer file
                // under the same code.
                DataTransferActivity activity = (DataTransferActivity) this.target;
                String code = activity.editText.getText().toString();
                activity.dialogFragment = new ProgressDialogFragment();
                activity.dialogFragment.show(activity.getSupportFragmentManager(), "DataTransferActivityProgress");
                WebApiManager webApiManager = WebApiManager.INSTANCE;
                webApiManager.setListener(activity);
                webApiManager.dataTransfer(code, new DataTransferResponseCallback(activity, code, (AnalyticsTracker) this.arg));
                return;
            }
        }
    }
}
