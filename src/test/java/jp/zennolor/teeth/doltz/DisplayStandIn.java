package jp.zennolor.teeth.doltz;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's display for each screen (robolectric.properties registers it): getDisplay() gives the
 * device's one display, where Robolectric's screens, made without a display context, throw.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DisplayStandIn extends ShadowContextImpl {
    @Implementation
    protected Display getDisplay() {
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        return displays.getDisplay(Display.DEFAULT_DISPLAY);
    }
}
