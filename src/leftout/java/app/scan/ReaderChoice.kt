package app.scan

import app.camera.StringOps

/**
 * Two choices are equal only when kind, address and label all match.
 */
class ReaderChoice(
    private val kind: ReaderType,
    val address: String,
    val label: String
) {

    fun getKind(): ReaderType {
        return kind
    }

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

    /**
     * Hashes kind, address and label, the same fields equals compares, so equal choices always get
     * equal hashes.
     */
    override fun hashCode(): Int {
        val c = StringOps.mixHash(kind.hashCode() * 31, 31, address)
        return label.hashCode() + c
    }

    override fun toString(): String {
        return StringOps.appendClose(
            StringBuilder("ReaderChoice(kind=").append(kind).append(", address=").append(
                address
            )
                .append(", label="), label, ")"
        )
    }
}
