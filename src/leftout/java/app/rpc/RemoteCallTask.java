/*
 * Wraps one client call as a task whose outcome is reported through a callback. The constructor
 * rejects call type 2 when the options ask to auto-resolve missing features. The options also
 * supply the feature list and the auto-resolve flag that the base class queries. execute hands the
 * connection's client and the callback to the consumer held in options.target.target. A
 * RemoteException becomes a Status and then an exception whose type depends on whether the status
 * has a resolution, while DeadObjectException is rethrown to the caller instead of reaching the
 * callback.
 */
package app.rpc;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Map;

import app.session.SendPinHolder;
import app.session.TaggedHolder;

public final class RemoteCallTask extends PinFormMethodRef {
    public final v7.j_2 callback;
    public final CallOptions options;
    public final z6.g_2 executor;

    public RemoteCallTask(int callType, CallOptions options, v7.j_2 callback, z6.g_2 executor) {
        super(callType);
        this.callback = callback;
        this.options = options;
        this.executor = executor;
        // The check runs after the fields are assigned, but the throw means no task of type 2 with
        // auto-resolve set ever reaches a caller.
        if (callType == 2 && options.autoResolveMissingFeatures) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override // app.rpc.PinFormMethodRef
    public final boolean shouldAutoResolveMissingFeatures(ClientConnection connection) {
        return this.options.autoResolveMissingFeatures;
    }

    @Override // app.rpc.PinFormMethodRef
    public final z6.c_2[] getRequiredFeatures(ClientConnection connection) {
        return this.options.features;
    }

    @Override // app.rpc.PinFormMethodRef
    public final void failWithStatus(Status status) {
        a7.d_2 exception;
        // Throws NullPointerException here if executor is null, before the callback is told
        // anything.
        this.executor.getClass();
        // A status carrying a resolution becomes a resolvable failure
        if (status.L != null) {
            exception = new a7.l_2(status);
        } else {
            exception = new a7.d_2(status);
        }
        // Both branches report the failure only through the callback's c; the method itself
        // returns nothing.
        this.callback.c(exception);
    }

    @Override // app.rpc.PinFormMethodRef
    public final void failWithException(Exception exc) {
        this.callback.c(exc);
    }

    @Override // app.rpc.PinFormMethodRef
    public final void execute(ClientConnection connection) throws DeadObjectException {
        try {
            v7.j_2 task = this.callback;
            // options.target must be a CallOptions whose target is a ClientCall; a wrong type
            // throws ClassCastException, which the RuntimeException branch below reports to the
            // callback.
            ClientCall consumer = (ClientCall) ((CallOptions) this.options.target).target;
            a7.c_2 request = connection.client;
            consumer.accept(request, task);
        } catch (DeadObjectException exc) {
            throw exc;
        } catch (RemoteException remote) {
            failWithStatus(PinFormMethodRef.statusFromRemoteException(remote));
        } catch (RuntimeException exc) {
            this.callback.c(exc);
        }
    }

    @Override // app.rpc.PinFormMethodRef
    public final void trackPending(SendPinHolder sendPinHolder, boolean z) {
        // The payload must be a Map; z is stored under this callback, replacing any earlier entry
        // for the same callback.
        Map map = (Map) sendPinHolder.payload;
        v7.j_2 callback = this.callback;
        map.put(callback, Boolean.valueOf(z));
        callback.a.a(new TaggedHolder(sendPinHolder, callback));
    }
}
