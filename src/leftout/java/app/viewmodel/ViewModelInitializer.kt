/*
 * Links a view model class to the function that builds it from extras.
 */
package app.viewmodel

import androidx.lifecycle.d1_2
import kotlin.reflect.KClass

class ViewModelInitializer(
    val viewModelClass: KClass<*>,
    val initializer: (MutableCreationExtras) -> d1_2
)
