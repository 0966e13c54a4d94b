/*
 * An AutoCloseable whose close does nothing, so closing it any number of times has no effect.
 */
package app.lifecycle;

public final class NoOpCloseable implements AutoCloseable {
    @Override
    public final void close() {
    }
}
