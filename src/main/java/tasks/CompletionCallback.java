package tasks;

/**
 * A callback queued in CallbackQueue, run once with the finished task.
 */
public interface CompletionCallback {
    void onComplete(TaskHandle task);
}
