package app.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** What a route shows until its area's screen is in the build: the route's name ("route-<name>"). */
@Composable
fun RoutePlaceholder(route: String, content: @Composable () -> Unit = {}) {
    Column(
        Modifier.fillMaxSize().padding(24.dp).testTag("route-$route"),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(route, style = MaterialTheme.typography.titleLarge)
        content()
    }
}
