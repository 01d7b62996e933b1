/*
 * Hides the fragment's error card, image and text, then removes any pending posts of itself from
 * hideHandler and clears that field, so a later error display needs a new handler.
 */
package ui.notification;

import android.view.View;

public final class HideErrorRunnable implements Runnable {
    public final MirrorFragment fragment;

    public HideErrorRunnable(MirrorFragment inFragment) {
        fragment = inFragment;
    }

    @Override
    public void run() {
        fragment.errorCard.setVisibility(View.INVISIBLE);
        fragment.errorImage.setVisibility(View.INVISIBLE);
        fragment.errorText.setVisibility(View.INVISIBLE);

        fragment.hideHandler.removeCallbacks(this);
        fragment.hideHandler = null;
    }
}
