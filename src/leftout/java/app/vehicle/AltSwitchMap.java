/*
 * Builds a table once, when the class initializes, for code that switches on MeasurementType. The
 * table is sized to the number of MeasurementType constants, and slots 0, 1 and 2 hold 1, 2 and 3.
 */
package app.vehicle;

// Ordinal table for switches over MeasurementType.
public abstract class AltSwitchMap {
    public static final int[] $SwitchMap$app$vehicle$MeasurementType;

    static {
        int[] measurementTypes = new int[MeasurementType.values().length];
        // Each slot is written inside its own try that swallows NoSuchFieldError. If the constant
        // lookup fails, that slot keeps its default 0 and the next slot is still tried.
        try {
            MeasurementType length = MeasurementType.Length;
            measurementTypes[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            MeasurementType length = MeasurementType.Length;
            measurementTypes[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            MeasurementType length = MeasurementType.Length;
            measurementTypes[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$vehicle$MeasurementType = measurementTypes;
    }
}
