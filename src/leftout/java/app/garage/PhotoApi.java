package app.garage;

import calls.CallContinuation;

/**
 * Photo and scan calls. EmptyApiImpl answers each one with a GENERIC error.
 */
public interface PhotoApi {
    Object scan(long j, CallContinuation callContinuation);

    Object history(long j, int i, int i2, CallContinuation callContinuation);

    Object bayToday(CallContinuation callContinuation);

    Object attachPhoto(long j, String str, CallContinuation callContinuation);

    Object upload(long j, String str, String str2, CallContinuation callContinuation);
}
