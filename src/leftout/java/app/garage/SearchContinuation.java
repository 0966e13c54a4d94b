/*
 * Continuation frame for TaggedDelegate.login. When resumed, it records the value and re-enters
 * login with itself as the continuation.
 */
package app.garage;

import continuations.ContinuationFrame;
import app.wrapper.TaggedDelegate;

public final class SearchContinuation extends ContinuationFrame {
    public final TaggedDelegate delegate;
    public Object result;
    public int label;

    public SearchContinuation(TaggedDelegate delegate, ContinuationFrame continuation) {
        super(continuation);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        TaggedDelegate taggedDelegate = this.delegate;
        // The login arguments are passed as null and false; only this frame carries data into the
        // call.
        return taggedDelegate.login(null, null, null, null, false, this);
    }
}
