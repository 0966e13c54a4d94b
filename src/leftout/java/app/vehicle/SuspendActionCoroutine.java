/*
 * A coroutine body that runs a stored zero-argument action once and completes with Unit. create
 * builds a fresh instance bound to the given continuation, carrying the same action and a variant.
 * invoke calls create and then runs invokeSuspend on the copy with Unit. invokeSuspend passes the
 * incoming result through throwOnFailure before running the action. All four variant values follow
 * these same steps.
 */
package app.vehicle;

import app.scan2.CoroutineResults;
import h9.CoroutineScope;
import j8.Unit;
import n8.Continuation;
import o8.CoroutineSingletons;
import p8.SuspendLambda;
import x8.Function0;
import x8.Function2;

public final class SuspendActionCoroutine extends SuspendLambda implements Function2 {
    public final int variant;
    public final Function0 action;

    public SuspendActionCoroutine(Function0 function0, Continuation continuation, int i) {
        // Arity 2 matches the pair that invoke receives: a CoroutineScope followed by a
        // Continuation.
        super(2, continuation);
        this.variant = i;
        this.action = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The copy carries its own literal variant, so 0, 1 and 2 are kept, while any other value,
        // such as 5, becomes 3 in the copy.
        switch (this.variant) {
            case 0:
                return new SuspendActionCoroutine(this.action, continuation, 0);
            case 1:
                return new SuspendActionCoroutine(this.action, continuation, 1);
            case 2:
                return new SuspendActionCoroutine(this.action, continuation, 2);
            default:
                return new SuspendActionCoroutine(this.action, continuation, 3);
        }
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // A new instance is made on every call, so the action runs in the copy's
                // invokeSuspend rather than on this object.
                return ((SuspendActionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((SuspendActionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((SuspendActionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SuspendActionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0:
                CoroutineSingletons suspendState = CoroutineSingletons.COROUTINE_SUSPENDED;
                // invoke always supplies Unit as the result, so the action is reached unless
                // throwOnFailure stops the body first.
                CoroutineResults.throwOnFailure(obj);
                // The action runs with no suspension point, so the coroutine finishes in one step
                // and returns Unit directly.
                this.action.invoke();
                return unit;
            case 1:
                CoroutineSingletons suspendState2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineResults.throwOnFailure(obj);
                this.action.invoke();
                return unit;
            case 2:
                CoroutineSingletons suspendState3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineResults.throwOnFailure(obj);
                this.action.invoke();
                return unit;
            default:
                CoroutineSingletons suspendState4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineResults.throwOnFailure(obj);
                this.action.invoke();
                return unit;
        }
    }
}
