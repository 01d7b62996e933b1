/*
 * Timer task that runs DialogBaseActivity's pendingTask once, if one is set, and then clears it.
 */
package app.listeners;

import java.util.TimerTask;

public final class DelayedRunTask extends TimerTask {

    public DelayedRunTask(DialogBaseActivity base) { task = base; }

    /**
     * When scheduled on a Timer this runs on the Timer's thread, so the pending Runnable executes
     * off the UI thread.
     */
    @Override
    public void run() {
        synchronized (DelayedRunTask.this) {
            Runnable pending = task.pendingTask;
            if (pending != null) {
                pending.run();
                // Cleared only after running, so if run throws, pendingTask stays set.
                task.pendingTask = null;
            }
        }
    }

    public final DialogBaseActivity task;

}
