/*
 * Adds to Future a way to register a listener together with the Executor it is paired with.
 */
package app.callbacks;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface CallbackFuture extends Future {
    void addListener(Executor executor, Runnable listener);
}
