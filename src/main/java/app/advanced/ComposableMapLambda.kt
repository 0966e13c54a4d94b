/*
 * Draws each lazy-list item by passing the map at that index to AdvancedScreens.showDevice.
 */
package app.advanced

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ComposableMapLambda(val items: List<Map<String, Any?>>, val switchIndex: Int) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        AdvancedScreens.showDevice(items[index])
    }
}
