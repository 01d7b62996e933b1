package app.listeners;

import java.util.TimerTask;

public final class DelayedRunTask extends TimerTask {

    public DelayedRunTask(DialogBaseActivity base) { task = base; }

    @Override
    public void run() {
        // Clearing pendingTask after running keeps a repeat run of this task from running it
        // twice.
        synchronized (DelayedRunTask.this) {
            if (task.pendingTask != null) {
                task.pendingTask.run();
                task.pendingTask = null;
            }
        }
    }

    public final DialogBaseActivity task;

}
