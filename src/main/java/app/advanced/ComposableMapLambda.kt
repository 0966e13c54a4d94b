package app.advanced

import androidx.compose.runtime.Composable

class ComposableMapLambda(val items: List<Map<*, *>>, val switchIndex: Int) {
    @Composable
    operator fun invoke(scope: c1.c_2, index: Int) {
        AdvancedScreens.showDevice(items[index])
    }
}
