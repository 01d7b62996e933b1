/*
 * On click, makes the apply button clickable. Only when the device manager has a device does it
 * set awaitingWriteResult and send the key "01" through that manager.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription4Activity;

public final class CourseStartClickListener implements View.OnClickListener {
    public final CourseDescription4Activity activity;

    public CourseStartClickListener(CourseDescription4Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.applyButton.setClickable(true);
        // Without a device, only the button state changes.
        if (this.activity.deviceManager.getDevice() != null) {
            CourseDescription4Activity host = this.activity;
            host.awaitingWriteResult = true;
            host.deviceManager.sendKey("01");
        }
    }
}
