/*
 * Contract for a provider that returns an AutoCloseable for each CameraStateCallback passed to
 * acquire, and has a separate shutdown step.
 */
package app.lifecycle;

public interface ResourceProvider {
    AutoCloseable acquire(CameraStateCallback cb);

    void shutdown();
}
