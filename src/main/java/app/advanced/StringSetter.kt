/*
 * Writes whatever value it receives into the wrapped MutableState, whose element type is erased by
 * an unchecked cast.
 */
package app.advanced

import androidx.compose.runtime.MutableState

class StringSetter(
    private val target: MutableState<*>,
    private val isSetSort: Boolean
) : (Any) -> Unit {
    override fun invoke(it: Any) {
        @Suppress("UNCHECKED_CAST")
        val state = target as MutableState<Any>
        state.value = it
    }
}
