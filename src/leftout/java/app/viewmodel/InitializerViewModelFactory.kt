/*
 * Builds view models by finding the first initializer whose class matches the requested class and
 * calling it with the extras; if no class matches, requireNotNull throws IllegalArgumentException.
 */
package app.viewmodel

import androidx.lifecycle.d1_2
import androidx.lifecycle.f1_2

class InitializerViewModelFactory(vararg val initializers: ViewModelInitializer) : f1_2 {

    @Suppress("UNCHECKED_CAST")
    override fun <T : d1_2> b(modelClass: Class<T>, extras: MutableCreationExtras): T {
        val kClass = modelClass.kotlin
        return requireNotNull(initializers.find { it.viewModelClass == kClass }?.initializer?.invoke(extras)) {
            "No initializer set for given class ${kClass.simpleName}"
        } as T
    }
}
