/*
 * Continuation frame for TaggedDelegate.unlockWithPin. When resumed, it stores the value and
 * re-enters that method with itself.
 */
package app.garage;

import continuations.ContinuationFrame;
import app.wrapper.TaggedDelegate;

public final class TagContinuation extends ContinuationFrame {
    public final TaggedDelegate delegate;
    public Object result;
    public int label;

    public TagContinuation(TaggedDelegate delegate, ContinuationFrame continuation) {
        super(continuation);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit while keeping the lower bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.delegate.unlockWithPin(null, null, this);
    }
}
