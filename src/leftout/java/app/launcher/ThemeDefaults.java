/*
 * Holds one shared w_2 instance, built once from RandomIdSupplier.DEFAULT.
 */
package app.launcher;

import t1.w_2;

public abstract class ThemeDefaults {
    public static final w_2 defaultTheme;

    static {
        RandomIdSupplier supplier = RandomIdSupplier.DEFAULT;
        defaultTheme = new w_2(supplier);
    }
}
