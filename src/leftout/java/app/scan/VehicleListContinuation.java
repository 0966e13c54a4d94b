/*
 * Resumption object for the static ScanSearchKt.searchReaders. With no owner field, invokeSuspend
 * calls that function with two null arguments and itself. The flow, text, iterator, list and
 * source fields are not written in this class.
 */
package app.scan;

import app.scan.ReaderEvent;
import app.scan.SavedServerScanId;
import app.scan2.ScanSearchKt;
import java.util.Iterator;
import java.util.List;

public final class VehicleListContinuation extends p8.c_2 {
    public ReaderEvent flow;
    public Object result;
    public String text;
    public Iterator vehicleIterator;
    public List vehicles;
    public SavedServerScanId source;
    public int state;

    public VehicleListContinuation(n8.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return ScanSearchKt.searchReaders(null, null, this);
    }
}
