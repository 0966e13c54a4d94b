/*
 * A reader event carrying one server scan id, with equality based only on that id. hashCode folds
 * the long's upper 32 bits into its lower ones, so equal ids always give equal hashes.
 */
package app.scan;

public final class SavedServerScanId implements ReaderEvent {
    public final long serverScanId;

    public SavedServerScanId(long j) {
        this.serverScanId = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavedServerScanId)) {
            return false;
        }
        SavedServerScanId savedServerScanId = (SavedServerScanId) obj;
        return this.serverScanId == savedServerScanId.serverScanId;
    }

    public final int hashCode() {
        long j = this.serverScanId;
        // Example: id 1 hashes to 1, and id 2^32 also hashes to 1, because its shifted upper half
        // 1 is XOR-ed into zero low bits.
        return (int) (j ^ (j >>> 32));
    }

    public final String toString() {
        return "Saved(serverScanId=" + this.serverScanId + ")";
    }
}
