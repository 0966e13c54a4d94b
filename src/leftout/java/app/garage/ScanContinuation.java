/*
 * Continuation frame for TaggedDelegate.refreshToken. When resumed, it records the value and
 * re-enters refreshToken with itself as the continuation.
 */
package app.garage;

import continuations.ContinuationFrame;
import app.wrapper.TaggedDelegate;

public final class ScanContinuation extends ContinuationFrame {
    public final TaggedDelegate delegate;
    public Object result;
    public int label;

    public ScanContinuation(TaggedDelegate delegate, ContinuationFrame continuation) {
        super(continuation);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR sets only the sign bit and leaves the lower bits of label as they were.
        this.label |= Integer.MIN_VALUE;
        TaggedDelegate taggedDelegate = this.delegate;
        return taggedDelegate.refreshToken(this);
    }
}
