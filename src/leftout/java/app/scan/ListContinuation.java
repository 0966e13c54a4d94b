/*
 * Continuation state for ScanRepository.searchScans. On resume it stores the result, sets the sign
 * bit of label, and re-enters searchScans with null and itself.
 */
package app.scan;

import java.util.ArrayList;

public final class ListContinuation extends p8.c_2 {
    public ArrayList items;
    public Object result;
    public int label;
    public final ScanRepository owner;

    public ListContinuation(ScanRepository owner, p8.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.searchScans(null, this);
    }
}
