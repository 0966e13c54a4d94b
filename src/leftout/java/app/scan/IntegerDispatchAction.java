/*
 * Renders a two-string row, ReaderInfoRow for kind 0 and SettingsRow for any other kind. In both
 * cases code OR 1 is passed through t1.d_2.U as the changed value.
 */
package app.scan;

import app.scan2.ReaderScreenKt;
import app.scan2.ReaderSettingsUi;

public final class IntegerDispatchAction implements x8.e_2 {
    public final int kind;
    public final String first;
    public final String second;
    public final int code;

    /**
     * The parameter order differs from the field order: code comes first and kind second.
     */
    public IntegerDispatchAction(int i, int kind, String str, String str2) {
        this.kind = kind;
        this.first = str;
        this.second = str2;
        this.code = i;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int i = this.kind;
        int code = this.code;
        switch (i) {
            case 0:
                ((Integer) changedObj).intValue();
                // Example: code 4 gives 4 | 1 = 5 as the value passed to U.
                ReaderScreenKt.ReaderInfoRow(this.first, this.second, (t1.o_2) composerObj, t1.d_2.U(code | 1));
                break;
            default:
                ((Integer) changedObj).getClass();
                ReaderSettingsUi.SettingsRow(this.first, this.second, (t1.o_2) composerObj, t1.d_2.U(code | 1));
                break;
        }
        return j8.p_2.a;
    }
}
