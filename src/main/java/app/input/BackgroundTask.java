/*
 * Runs a subclass's work on its own worker thread, with onPreExecute, onProgress and onPostExecute
 * posted to a handler on the main looper. execute only queues onPreExecute and then submits
 * doInBackground at once, so the worker may start before onPreExecute has run on the main thread.
 */
package app.input;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask {

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });

        // Each execute call creates its own single-thread executor, so calling execute twice runs
        // two tasks at the same time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } finally {
                    // Posted whether doInBackground returns or throws, so onPostExecute always
                    // runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute();
                        }
                    });
                }
            }
        });
        // shutdown lets the submitted task finish and only refuses new submissions, so the worker
        // thread ends after doInBackground and the post in finally.
        executor.shutdown();
    }

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onProgress(int progress);

    public abstract void onPostExecute();

    /**
     * Meant to be called from doInBackground on the worker thread; each call queues one onProgress
     * call on the main thread.
     */
    public final void publishProgress(int progress) {
        if (null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgress(progress);
                }
            });
        }
    }
}
