/*
 * Protocol tags come from the shared hex digit list on every read.
 */
package app.advanced

/** The protocol hints a profile can hold: the adapter's protocol numbers, 0 being automatic. */
object ProtocolChoices {
    val tags: List<String> get() = ObdLists.hexDigits
}
