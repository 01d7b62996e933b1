/*
 * Runnable that, when run, stops the given controller's TimerEngine and so sends that engine's
 * stop callbacks.
 */
package app.timer;

public final class TimerTickTask implements Runnable {
    public final SessionController controller;

    public TimerTickTask(SessionController sessionController) {
        this.controller = sessionController;
    }

    @Override
    public final void run() {
        this.controller.tickHandler.stop();
    }
}
