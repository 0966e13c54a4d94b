/*
 * Keeps every argument that ScanContent needs. When it is called with a composer and an Integer,
 * it renders ScanContent with those arguments in their stored order and returns the unit value.
 */
package app.scan;

import java.util.List;

import app.scan2.ScanScreenKt;

public final class ContentRefreshAction implements x8.e_2 {
    public final Long timeoutMillis;
    public final x8.a_2 onStart;
    public final ScanRepository request;
    public final JobQueue session;
    public final ScanPrefs listener;
    public final BluetoothReaderChecker filter;
    public final List items;
    public final TransportCoroutine options;
    public final x8.c_2 onSelect;
    public final x8.a_2 onError;

    /**
     * The trailing int is not stored, so it has no effect on the changed value computed later.
     */
    public ContentRefreshAction(Long l, x8.a_2 actionCallback, ScanRepository scanRepository, JobQueue jobQueue, ScanPrefs scanPrefs, BluetoothReaderChecker bluetoothReaderChecker, List list, TransportCoroutine transportCoroutine, x8.c_2 function1, x8.a_2 actionCallback2, int i) {
        this.timeoutMillis = l;
        this.onStart = actionCallback;
        this.request = scanRepository;
        this.session = jobQueue;
        this.listener = scanPrefs;
        this.filter = bluetoothReaderChecker;
        this.items = list;
        this.options = transportCoroutine;
        this.onSelect = function1;
        this.onError = actionCallback2;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        ((Integer) changedObj).getClass();
        // The changed value always comes from the constant 1, independent of changedObj and of the
        // constructor's int.
        int changed = t1.d_2.U(1);
        // The argument order must match ScanContent's parameters, and composerObj must be a
        // t1.o_2.
        ScanScreenKt.ScanContent(this.timeoutMillis, this.onStart, this.request, this.session, this.listener, this.filter, this.items, this.options, this.onSelect, this.onError, (t1.o_2) composerObj, changed);
        return j8.p_2.a;
    }
}
