package app.timer;

/**
 * TimerEngine reads this from SessionController.listener and skips each call when that field is
 * null.
 */
public interface TimerListener {
    void onAlarmOne();

    void onAlarmTwo();

    void onBegin();

    void onFinish();

    void onLabelChanged(DisplayState displayState);

    void onPaused();

    void onProgress(int i);

    void onStop2();

    void onTick(DisplayState displayState);
}
