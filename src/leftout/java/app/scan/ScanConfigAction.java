/*
 * Keeps every argument that ScanScreen needs and replays them in invoke. The two changed values
 * are derived from flagsA and flagsB, and invoke returns unit.
 */
package app.scan;

import app.scan2.ScanScreenKt;

public final class ScanConfigAction implements x8.e_2 {
    public final ScanState session;
    public final Long scanId;
    public final x8.a_2 onStart;
    public final x8.c_2 onProgress;
    public final x8.c_2 onResult;
    public final x8.c_2 onCancel;
    public final x8.c_2 onRetry;
    public final x8.a_2 onSkip;
    public final x8.a_2 onDismiss;
    public final x8.c_2 onTimeout;
    public final x8.a_2 onPause;
    public final x8.a_2 onResume;
    public final x8.a_2 onAbort;
    public final ScanPrefs settings;
    public final x8.c_2 onSave;
    public final x8.a_2 onShare;
    public final x8.a_2 onClose;
    /**
     * OR-ed with 1 before passing through U. Example: flagsA 0 gives 1, and flagsA 6 gives 7.
     */
    public final int flagsA;
    /**
     * Passed through U unchanged, with no bit added.
     */
    public final int flagsB;

    public ScanConfigAction(ScanState scanState, Long l, x8.a_2 onStart, x8.c_2 onProgress, x8.c_2 onResult, x8.c_2 onCancel, x8.c_2 onRetry, x8.a_2 onSkip, x8.a_2 onDismiss, x8.c_2 onTimeout, x8.a_2 onPause, x8.a_2 onResume, x8.a_2 onAbort, ScanPrefs scanPrefs, x8.c_2 onSave, x8.a_2 onShare, x8.a_2 onClose, int i, int i2) {
        this.session = scanState;
        this.scanId = l;
        this.onStart = onStart;
        this.onProgress = onProgress;
        this.onResult = onResult;
        this.onCancel = onCancel;
        this.onRetry = onRetry;
        this.onSkip = onSkip;
        this.onDismiss = onDismiss;
        this.onTimeout = onTimeout;
        this.onPause = onPause;
        this.onResume = onResume;
        this.onAbort = onAbort;
        this.settings = scanPrefs;
        this.onSave = onSave;
        this.onShare = onShare;
        this.onClose = onClose;
        this.flagsA = i;
        this.flagsB = i2;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        ((Integer) changedObj).getClass();
        int changed = t1.d_2.U(this.flagsA | 1);
        int changed1 = t1.d_2.U(this.flagsB);
        // The 17 stored values go in field order, followed by the composer and the two ints.
        // Adding or reordering a field needs the same change here and in the constructor.
        ScanScreenKt.ScanScreen(this.session, this.scanId, this.onStart, this.onProgress, this.onResult, this.onCancel, this.onRetry, this.onSkip, this.onDismiss, this.onTimeout, this.onPause, this.onResume, this.onAbort, this.settings, this.onSave, this.onShare, this.onClose, (t1.o_2) composerObj, changed, changed1);
        return j8.p_2.a;
    }
}
