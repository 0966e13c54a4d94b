/*
 * Supplies an empty permission-result map as the scan permissions' starting state.
 */
package app.scan2

/** The scan permissions' state before any answer: no permission results yet. */
object EmptyListFactory {
    fun create(): Map<String, Boolean> = emptyMap()
}
