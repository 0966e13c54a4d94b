/*
 * A ResourceProvider that holds nothing: acquire ignores its callback, and shutdown does nothing.
 */
package app.lifecycle;

public final class NoOpManager implements ResourceProvider {
    public static final NoOpManager INSTANCE = new NoOpManager();

    @Override
    public final AutoCloseable acquire(CameraStateCallback callback) {
        // Each call returns a fresh instance; closing it has no effect on this manager.
        return new NoOpCloseable();
    }

    @Override
    public final void shutdown() {
    }
}
