/*
 * A comparator with two modes chosen by the int variant. With 0 it orders CustomerRow values by
 * name, ignoring case. With any other value it orders ScanSummary values by their getAt timestamp,
 * newest first.
 */
package app.vehicle;

import app.garage.CustomerRow;
import app.garage.ScanSummary;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int variant;

    public SortComparator(int i) {
        this.variant = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                String lowercase = ((CustomerRow) obj).getName();
                String lowercase2 = ((CustomerRow) obj2).getName();
                // CASE_INSENSITIVE_ORDER treats "abc" and "ABC" as equal, so rows whose names
                // differ only in case compare as 0.
                return String.CASE_INSENSITIVE_ORDER.compare(lowercase, lowercase2);
            default:
                // Newest scan first; unparsable dates sort as Long.MIN_VALUE.
                String otherScannedAt = ((ScanSummary) obj2).getAt();
                long millis = Long.MIN_VALUE;
                long otherMillis;
                // Each timestamp is first read as a UTC instant ending in Z. If that fails, it is
                // read as an offset date-time such as one ending in +02:00, which is converted to
                // the same epoch milliseconds. A null string also ends at Long.MIN_VALUE, because
                // the parse exception is caught.
                try {
                    otherMillis = Instant.parse(otherScannedAt).toEpochMilli();
                } catch (Exception e) {
                    try {
                        otherMillis = OffsetDateTime.parse(otherScannedAt).toInstant().toEpochMilli();
                    } catch (Exception e1) {
                        otherMillis = Long.MIN_VALUE;
                    }
                }
                Long boxedOtherMillis = otherMillis;
                String scannedAt = ((ScanSummary) obj).getAt();
                try {
                    millis = Instant.parse(scannedAt).toEpochMilli();
                } catch (Exception e) {
                    try {
                        millis = OffsetDateTime.parse(scannedAt).toInstant().toEpochMilli();
                    } catch (Exception e1) {
                    }
                }
                // The arguments are reversed here, second before first, which gives descending
                // order. For example, 200 for obj2 and 100 for obj returns a positive number,
                // placing obj after obj2. Two unparsable values compare equal.
                return Long.compare(boxedOtherMillis, millis);
        }
    }
}
