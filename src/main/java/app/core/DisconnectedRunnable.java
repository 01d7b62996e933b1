package app.core;

import android.view.View;

/**
 * Runs one fixed action chosen by kind against target, on the thread that runs it. Kind 9: target
 * is the button whose click delay was cancelled, and it is enabled again.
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
        }
    }
}
