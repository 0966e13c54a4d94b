/*
 * Runs one attempt of a job. It first submits a TaggedDelegate over the job's request store to the
 * dispatcher, then checks connectivity. With no connected network the attempt is queued on the
 * dispatcher as an AttemptTask; otherwise runAttempt is called directly. A DispatchException
 * anywhere in that sequence re-enqueues the callback on the retry scheduler with the attempt count
 * raised by one, and onDone runs in every case.
 */
package scheduler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import callbacks.JobCallback;
import jobs.JobContext;
import retry.RetryScheduler;
import storage.Dispatcher;
import storage.RequestStore;
import sync.DispatchException;
import sync.ExecutorHolder;
import tasks.AttemptTask;
import app.wrapper.TaggedDelegate;

public final class ConnectivityRetryRunnable implements Runnable {
    public final JobContext job;
    public final JobCallback callback;
    public final int retryCount;
    public final Runnable onDone;

    public ConnectivityRetryRunnable(JobContext job, JobCallback callback, int retryCount, Runnable onDone) {
        this.job = job;
        this.callback = callback;
        this.retryCount = retryCount;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        JobContext context = this.job;
        ExecutorHolder executor = (ExecutorHolder) context.executor;
        JobCallback cb = this.callback;
        int attempt = this.retryCount;
        Runnable done = this.onDone;
        try {
            RequestStore store = (RequestStore) context.store;
            // getClass() makes a missing store fail at once with a NullPointerException.
            store.getClass();
            TaggedDelegate delegate = new TaggedDelegate(21, store);
            ((Dispatcher) executor).submit(delegate);

            // The string is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager manager = (ConnectivityManager) ((Context) context.appContext).getSystemService("connectivity");
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // Without an active connection the attempt goes through the dispatcher instead of running directly.
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                AttemptTask task = new AttemptTask(context, cb, attempt);
                ((Dispatcher) executor).submit(task);
            } else {
                context.runAttempt(cb, attempt);
            }
        } catch (DispatchException failure) {
            RetryScheduler scheduler = (RetryScheduler) context.scheduler;
            // For example, a failure while handling attempt 2 enqueues attempt 3. Only
            // DispatchException is handled here; other exceptions propagate after the finally
            // block.
            attempt++;
            scheduler.enqueue(cb, attempt, false);
        } finally {
            // Runs whether the attempt ran, was queued, was rescheduled or threw, so onDone runs
            // once per call to run.
            done.run();
        }
    }
}
