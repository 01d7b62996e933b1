/*
 * Singleton timer state: an elapsed counter, two alarm thresholds with fired flags, the last label
 * shown, and a main-thread Handler driving a self-rescheduling tick task. start posts the task,
 * which reruns every second and after its fifth run posts stop; stop and reset cancel it. The
 * alarm callbacks and stop reach TimerListener through meter, the SessionController that
 * initialize sets.
 */
package app.timer;

import android.os.Handler;
import android.os.Looper;

public final class TimerEngine {
    public static TimerEngine instance;
    public int alarmOneSeconds = 90;
    public boolean alarmOneFired = false;
    public int alarmTwoSeconds = 90;
    public boolean alarmTwoFired = false;
    public long elapsedMillis = 0;
    public Handler handler = null;
    public String label = "";
    public SessionController meter = null;
    public int counter;
    public Runnable tickTask = null;
    public boolean ticking = false;

    /**
     * Leaves ticking true, so a later start does nothing until reset clears it. onPaused is sent
     * only once alarmTwoFired is set, and onBegin on every call.
     */
    public final void stop() {
        Handler handler2 = this.handler;
        if (handler2 != null) {
            handler2.removeCallbacks(this.tickTask);
            this.handler = null;
        }
        if (this.alarmTwoFired) {
            TimerListener timerListener = (TimerListener) this.meter.listener;
            if (timerListener != null) {
                timerListener.onPaused();
            }
        }
        TimerListener timerListener2 = (TimerListener) this.meter.listener;
        if (timerListener2 != null) {
            timerListener2.onBegin();
        }
    }

    /**
     * Fires onAlarmTwo once i reaches alarmOneSeconds; alarmTwoFired blocks repeats until reset.
     */
    public final void checkWarning(int i) {
        if (!this.alarmTwoFired && i >= this.alarmOneSeconds) {
            this.alarmTwoFired = true;
            TimerListener timerListener = (TimerListener) this.meter.listener;
            if (timerListener != null) {
                timerListener.onAlarmTwo();
            }
        }
    }

    /**
     * Fires onAlarmOne once i reaches alarmTwoSeconds; alarmOneFired blocks repeats until reset.
     */
    public final void checkAlarmTwo(int i) {
        if (!this.alarmOneFired && i >= this.alarmTwoSeconds) {
            this.alarmOneFired = true;
            TimerListener timerListener = (TimerListener) this.meter.listener;
            if (timerListener != null) {
                timerListener.onAlarmOne();
            }
        }
    }

    /**
     * Cancels the tick task and clears ticking, both alarm flags and the elapsed counter, so start
     * and both alarms can fire again; label is kept.
     */
    public final void reset() {
        Handler handler2 = this.handler;
        if (handler2 != null) {
            handler2.removeCallbacks(this.tickTask);
            this.handler = null;
            this.tickTask = null;
        }
        this.ticking = false;
        this.alarmOneFired = false;
        this.alarmTwoFired = false;
        this.elapsedMillis = 0;
    }

    public final void start() {
        // The guard keeps repeated start calls from posting a second task.
        if (!this.ticking) {
            this.ticking = true;
            this.handler = new Handler(Looper.getMainLooper());
            // ticks once a second and stops the timer after five ticks
            Runnable task = new Runnable() {
                public int ticks = 0;

                @Override
                public final void run() {
                    this.ticks++;
                    TimerEngine timerEngine = TimerEngine.instance;
                    // The first run is immediate and runs 2 to 5 follow one second apart, so stop
                    // is posted about four seconds after start.
                    if (this.ticks >= 5) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                // Posted rather than called, so stop runs after this run has
                                // returned.
                                TimerEngine.this.stop();
                            }
                        });
                        return;
                    }
                    TimerEngine.this.handler.postDelayed(this, 1000);
                }
            };
            this.tickTask = task;
            this.handler.post(task);
        }
    }
}
