/*
 * Runnable that hides a VideoPlayerFragment's pressed-state text and then drops that fragment's
 * delay handler.
 */
package ui.notification;

import android.view.View;

public final class HideTagRunnable implements Runnable {

    public final VideoPlayerFragment owner;

    public HideTagRunnable(VideoPlayerFragment videoPlayerFragment) {
        this.owner = videoPlayerFragment;
    }

    @Override
    public final void run() {
        owner.pressedStateText.setVisibility(View.INVISIBLE);
        // Pending posts of this runnable are removed before the handler is cleared, so
        // delayHandler must be set when this runs.
        owner.delayHandler.removeCallbacks(this);
        owner.delayHandler = null;
    }
}
