/*
 * Fills a lookup table, at class initialization, that is sized to the count of MeasurementType
 * constants. It writes 1, 2 and 3 into slots 0, 1 and 2, so code switching on MeasurementType can
 * map each position to a case number.
 */
package app.vehicle;

// Ordinal table for switches over MeasurementType.
public abstract class DefaultSwitchMap {
    public static final int[] $SwitchMap$app$vehicle$MeasurementType;

    static {
        int[] measurementTypes = new int[MeasurementType.values().length];
        // Each write has its own catch for NoSuchFieldError, so a failed constant lookup only
        // leaves that one slot at 0.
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
