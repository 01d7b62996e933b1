/*
 * Queues completion callbacks under a lock and runs them later, with one thread draining at a
 * time. enqueue creates the deque on first use. drain claims the draining flag, then polls and
 * runs callbacks one by one until the queue is empty, and clears the flag under the lock. A
 * callback that is enqueued while draining is under way runs in that same pass.
 */
package imagescan;

import java.util.ArrayDeque;
import java.util.Queue;

import org.opencv.core.Mat;

import tasks.CompletionCallback;
import tasks.TaskHandle;

public final class CallbackQueue {
    public boolean draining;
    public final Object lock;
    public Object pending;

    public CallbackQueue() {
        this.lock = new Object();
    }

    // Reuses the same fields to hold two images and a flag.
    public CallbackQueue(Mat target, Mat buffer, boolean canceled) {
        this.lock = target;
        this.pending = buffer;
        this.draining = canceled;
    }

    public final void enqueue(CompletionCallback callback) {
        synchronized (this.lock) {
            if (this.pending == null) {
                this.pending = new ArrayDeque();
            }
            ((Queue) this.pending).add(callback);
        }
    }

    public final void drain(TaskHandle context) {
        CompletionCallback call;
        synchronized (this.lock) {
            // The flag is claimed under the lock, so a second drain caller returns at once and its
            // callbacks run in the active pass. A drain before any enqueue does nothing.
            if (this.pending != null && !this.draining) {
                this.draining = true;
            } else {
                return;
            }
        }
        while (true) {
            synchronized (this.lock) {
                CompletionCallback poll = (CompletionCallback) ((Queue) this.pending).poll();
                if (poll == null) {
                    this.draining = false;
                    return;
                }
                call = poll;
            }
            // The callback runs outside the lock, so other threads can enqueue while it executes.
            call.onComplete(context);
        }
    }
}
