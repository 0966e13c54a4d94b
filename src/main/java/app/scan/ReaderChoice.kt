/*
 * Value describing one selectable reader by type, address and label. Equality and hashing compare
 * all three fields in that order, so two choices with the same address but different labels are
 * distinct. The text form lists the fields in the same order.
 */
package app.scan

class ReaderChoice(
    val kind: ReaderType,
    val address: String,
    val label: String
) {

    /** The name the settings list shows: the label. */
    val name: String get() = label

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ReaderChoice) {
            return false
        }
        if (kind != other.kind) {
            return false
        }
        if (address != other.address) {
            return false
        }
        if (label != other.label) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The standard 31-multiplier combination: (kind × 31 + address) × 31 + label.
        val c = (kind.hashCode() * 31 + address.hashCode()) * 31
        return label.hashCode() + c
    }

    override fun toString(): String {
        return StringBuilder("ReaderChoice(kind=").append(kind).append(", address=").append(
                address
            )
                .append(", label=").append(label).append(")").toString()
    }
}
