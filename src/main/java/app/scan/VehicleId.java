/*
 * A ScanListItem identified only by a long vehicle id, with equality based on that id.
 */
package app.scan;

import app.scan2.ScanListItem;

public final class VehicleId extends ScanListItem {
    public final long vehicleId;

    public VehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VehicleId)) {
            return false;
        }
        // Two instances are equal exactly when their ids match, for example VehicleId(7) and
        // VehicleId(7).
        return this.vehicleId == ((VehicleId) obj).vehicleId;
    }

    @Override
    public final int hashCode() {
        // Uses the same field as equals, so equal ids always give equal hashes.
        return Long.hashCode(this.vehicleId);
    }

    @Override
    public final String toString() {
        // For id 42 this returns Vehicle(id=42).
        return "Vehicle(id=" + this.vehicleId + ")";
    }
}
