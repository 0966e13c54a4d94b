/*
 * Renders ReaderDetailsCard with four strings, an enabled flag and a completion callback, then
 * returns unit.
 */
package app.scan;

import app.scan2.ReaderScreenKt;

public final class TextAction implements x8.e_2 {
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final boolean enabled;
    public final x8.a_2 onDone;
    /**
     * This value does not select a branch: it is OR-ed with 1 and passed through U as the changed
     * value. Example: 2 gives 3.
     */
    public final int kind;

    public TextAction(String str, String str2, String str3, String str4, boolean z, x8.a_2 onDone, int i) {
        this.first = str;
        this.second = str2;
        this.third = str3;
        this.fourth = str4;
        this.enabled = z;
        this.onDone = onDone;
        this.kind = i;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        ((Integer) changedObj).getClass();
        int changed = t1.d_2.U(this.kind | 1);
        ReaderScreenKt.ReaderDetailsCard(this.first, this.second, this.third, this.fourth, this.enabled, this.onDone, (t1.o_2) composerObj, changed);
        return j8.p_2.a;
    }
}
