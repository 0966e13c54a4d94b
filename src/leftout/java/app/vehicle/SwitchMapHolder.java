/*
 * Builds a table at class initialization that is sized to the count of IdentifierType constants,
 * then publishes it in the static field for switches over IdentifierType.
 */
package app.vehicle;

// Ordinal tables for switches over enums.
public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$app$vehicle$IdentifierType;

    static {
        int[] identifierTypes = new int[IdentifierType.values().length];
        // Each slot write has its own catch for NoSuchFieldError, so one failure leaves only that
        // slot at 0 and the later slots are still filled.
        try {
            // Positions are filled in reverse: slot 2 gets 1, slot 1 gets 2, and slot 0 gets 3.
            identifierTypes[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            IdentifierType vin = IdentifierType.Vin;
            identifierTypes[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            IdentifierType vin = IdentifierType.Vin;
            identifierTypes[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        int[] measurementTypes = new int[MeasurementType.values().length];
        try {
            measurementTypes[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            MeasurementType length = MeasurementType.Length;
            measurementTypes[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            MeasurementType length = MeasurementType.Length;
            measurementTypes[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$vehicle$IdentifierType = identifierTypes;
    }
}
