/*
 * Holds the brush-check activity for the manager's callback interface and declares no methods of
 * its own.
 */
package app.listeners;

import brushcheck.BrushCheckManager;
import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;

public final class BrushCheckCallback implements BrushCheckManager.Callback {
    public final BrushCheckActivity activity;

    public BrushCheckCallback(BrushCheckActivity activity) {
        this.activity = activity;
    }
}
