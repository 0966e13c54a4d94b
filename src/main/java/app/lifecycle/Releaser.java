/*
 * Closing a Releaser detaches its analyzer by setting the analyzer's callback field to null, and
 * does nothing else.
 */
package app.lifecycle;

public final class Releaser implements AutoCloseable {
    public final BarcodeAnalyzer owner;

    public Releaser(BarcodeAnalyzer analyzer) {
        this.owner = analyzer;
    }

    @Override
    public final void close() {
        this.owner.callback = null;
    }
}
