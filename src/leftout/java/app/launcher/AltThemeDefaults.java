/*
 * Holds one shared w_2 instance, built once from RandomIdSupplier.ALT.
 */
package app.launcher;

import t1.w_2;

public abstract class AltThemeDefaults {
    public static final w_2 altTheme;

    static {
        RandomIdSupplier supplier = RandomIdSupplier.ALT;
        altTheme = new w_2(supplier);
    }
}
