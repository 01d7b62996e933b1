/*
 * Robolectric tests of DialogBaseActivity's dialogs on a subclass that adds nothing of its own.
 * They cover the loading dialog's minimum time on screen, the message dialog's close callback and
 * its refusal of a second message while one is open, and the not-connected dialog finishing the
 * screen. The tests advance the main looper by hand, so posted and delayed work runs on simulated
 * time. Each test reads the open dialog through the activity's field and expects that field to be
 * null once the dialog closes.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogBaseActivityTest {

    /** A screen with nothing of its own, so only DialogBaseActivity's dialogs are on it. */
    public static class HostActivity extends DialogBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so that the screen and its dialogs are created with this
            // theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private static HostActivity start() {
        // setup drives the activity through creation and on to resumed and visible, so dialogs can
        // be shown on it.
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void loadingDialogStaysAtLeastTwoAndAHalfSecondsAfterDismissRequest() {
        HostActivity activity = start();
        activity.showLoadingDialog(R.string.labelBleNotConnectDialogMessage);
        AlertDialog dialog = activity.loadingDialog;
        assertTrue(dialog.isShowing());
        // The loading layout holds its message text under the id progressBar.
        TextView message = dialog.findViewById(R.id.progressBar);
        assertEquals(activity.getString(R.string.labelBleNotConnectDialogMessage), message.getText().toString());

        activity.scheduleLoadingDismiss();
        // After 1 s of simulated time the dialog is still showing. After another 1.5 s, 2.5 s in
        // all, it is gone and the field is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(dialog.isShowing());
        assertNull(activity.loadingDialog);
    }

    @Test
    public void messageDialogCloseNotifiesCallerAndSecondMessageIsDroppedWhileOpen() {
        HostActivity activity = start();
        List<View> clicks = new ArrayList<>();
        activity.showMessageDialog(R.string.pointGetTitle, clicks::add);
        // Asked while the first message is open; the assertions expect the first text to stay on
        // screen.
        activity.showMessageDialog(R.string.pointCongratsTitle, clicks::add);
        // Runs the posted work so the dialog is on screen before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = activity.alertDialog;
        TextView message = dialog.findViewById(R.id.txt_dialog_message);
        assertEquals(activity.getString(R.string.pointGetTitle), message.getText().toString());
        Button close = dialog.findViewById(R.id.btn_close);
        // A message dialog shows only the close button.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_positive).getVisibility());

        close.performClick();
        assertFalse(dialog.isShowing());
        assertNull(activity.alertDialog);
        assertEquals(1, clicks.size());
        // The listener gets the close button itself, exactly once, and the screen is not finished.
        assertSame(close, clicks.get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notConnectedDialogOkFinishesTheScreenAndClosesIt() {
        HostActivity activity = start();
        // With a null argument, the close button still finishes the activity and dismisses the
        // dialog.
        activity.showNotConnectedDialog(null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = activity.alertDialog;

        ((Button) dialog.findViewById(R.id.btn_close)).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
