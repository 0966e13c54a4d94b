package app.garage;

import calls.CallContinuation;
import continuations.ContinuationFrame;
import launcher.CoroutineTask;
import app.ui.SuspendTask;

/**
 * Auth calls; each takes the caller's continuation last and returns Object. ApiFactory serves it
 * as a TaggedDelegate, and EmptyApiImpl implements it with fixed results.
 */
public interface AuthApi {
    Object login(String str, String str2, String str3, String str4, boolean z, CallContinuation callContinuation);

    Object logout(SuspendTask suspendTask);

    Object fetchCurrentUser(CallContinuation callContinuation);

    Object setPin(String str, ContinuationFrame continuation);

    Object deletePin(ContinuationFrame continuation);

    Object unlockWithPin(String str, String str2, ContinuationFrame continuation);

    Object resetPassword(String str, String str2, String str3, CoroutineTask coroutineTask);

    Object refreshToken(ContinuationFrame continuation);
}
