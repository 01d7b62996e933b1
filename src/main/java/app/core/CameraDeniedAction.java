package app.core;

import android.graphics.drawable.BitmapDrawable;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas2;
import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas3;
import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;
import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;

import app.listeners.NotificationSaveCallback;
import notify.settings.BleSyncTask;

/**
 * Runs one fixed action chosen by kind against target. target must be the type that kind casts
 * to, or run() throws ClassCastException.
 */
public final class CameraDeniedAction implements Runnable {

    public final int kind;
    public final Object target;

    public CameraDeniedAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7: {
                // The composed bitmap becomes the background, and invalidate() redraws the view.
                ToothTypeBitmapCanvas3 canvas3 = (ToothTypeBitmapCanvas3) this.target;
                canvas3.setBackground(new BitmapDrawable(canvas3.getResources(), canvas3.getClBitmap()));
                canvas3.invalidate();
                return;
            }
            case 8: {
                // Same action as DispatchRunnable's BrushCheckActivity case (kind 12), the one home
                // of it in the build: store the display id, then bind the camera. getDisplay()
                // returns null while viewFinder is detached, so the view must be attached here.
                BrushCheckActivity activity = (BrushCheckActivity) this.target;
                activity.displayRotation = activity.viewFinder.getDisplay().getDisplayId();
                activity.bindCamera();
                return;
            }
            case 11: {
                // Same action as DispatchRunnable's ToothTypeBitmapCanvas2 case (kind 11): the
                // composed bitmap becomes the background, and invalidate() redraws the view.
                ToothTypeBitmapCanvas2 canvas2 = (ToothTypeBitmapCanvas2) this.target;
                canvas2.setBackground(new BitmapDrawable(canvas2.getResources(), canvas2.getClBitmap()));
                canvas2.invalidate();
                return;
            }
            case 9: {
                // The device accepted the write request: the force/angle notice records are written,
                // and NotificationSaveCallback saves the settings when the task ends.
                NotificationCustomizeActivity activity = (NotificationCustomizeActivity) this.target;
                BleSyncTask task = new BleSyncTask(activity, 2);
                task.notificationSettings = activity.notificationSettings;
                task.listener = new NotificationSaveCallback(activity, task);
                task.execute();
                return;
            }
        }
    }
}
