/*
 * Reader event carrying a failure reason and attempt count, with equality, hashing and text form
 * based on both fields, as a data class would have.
 */
package app.scan

class Failed(
    val reason: String,
    val attempts: Int
) : ReaderEvent {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Failed) {
            return false
        }
        if (reason != other.reason) {
            return false
        }
        return attempts == other.attempts
    }

    override fun hashCode(): Int {
        // The hash is 31 × reason hash + attempts, so equal objects always hash alike.
        val i = reason.hashCode() * 31
        return attempts.hashCode() + i
    }

    override fun toString(): String {
        return "Failed(reason=$reason, attempts=$attempts)"
    }
}
