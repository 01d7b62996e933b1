package core;

import androidx.fragment.app.DialogFragment;

/**
 * A delayed step shared by several screens; kind chooses what it does with arg.
 * Kind 10: the recommendation has been written, so the progress dialog in arg is closed.
 */
public final class BleDeviceInfo implements Runnable {

    public final Object owner;
    public final Object arg;
    public final int kind;

    public BleDeviceInfo(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 10) {
            ((DialogFragment) arg).dismiss();
        }
    }
}
