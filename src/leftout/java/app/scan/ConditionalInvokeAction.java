/*
 * Runs exactly one of two callbacks, whenTrue if the condition captured at construction is true
 * and whenFalse otherwise, then returns the unit value. Kind 0 and every other kind take identical
 * paths, so kind does not change the behavior.
 */
package app.scan;

public final class ConditionalInvokeAction implements x8.a_2 {
    public final int kind;
    /**
     * Fixed at construction, so a later change to the value it was taken from is not seen by this
     * action.
     */
    public final boolean condition;
    public final x8.a_2 whenTrue;
    public final x8.a_2 whenFalse;

    public ConditionalInvokeAction(boolean z, x8.a_2 whenTrue, x8.a_2 whenFalse, int i) {
        this.kind = i;
        this.condition = z;
        this.whenTrue = whenTrue;
        this.whenFalse = whenFalse;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        j8.p_2 unit = j8.p_2.a;
        switch (i) {
            case 0:
                boolean z = this.condition;
                x8.a_2 onTrue = this.whenTrue;
                x8.a_2 onFalse = this.whenFalse;
                if (z) {
                    // Whatever the chosen callback returns is discarded; invoke always returns
                    // unit.
                    onTrue.invoke();
                } else {
                    onFalse.invoke();
                }
                return unit;
            default:
                boolean z2 = this.condition;
                x8.a_2 onTrue2 = this.whenTrue;
                x8.a_2 onFalse2 = this.whenFalse;
                if (z2) {
                    onTrue2.invoke();
                } else {
                    onFalse2.invoke();
                }
                return unit;
        }
    }
}
