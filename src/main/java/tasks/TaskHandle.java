package tasks;

/**
 * The finished task handed to each queued CompletionCallback.
 */
public interface TaskHandle {
}
