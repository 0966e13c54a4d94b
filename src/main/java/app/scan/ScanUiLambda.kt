/*
 * Builds composable lambdas for the slots of the customer and vehicle screens: top bar actions,
 * the last item of a lazy customer list, and overflow menu entries. Each function captures its
 * state and callbacks and returns a lambda typed for the receiver scope of the slot it fills, so
 * it runs only when that slot composes. The menu entry collapses the menu by clearing menuExpanded
 * before it calls onEditVehicle.
 */
package app.scan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.garage.CustomerDetail as Customer
import app.vehicle.CustomersUiState
import app.ui.theme.MinTouchTarget
import net.mivalin.elmbridge.R

/** Top bar actions: the edit button shows only once a customer is loaded. */
internal fun customerTopBarActions(
    customer: Customer?,
    onEditCustomer: () -> Unit,
): @Composable RowScope.() -> Unit = {
    if (customer != null) {
        // Sized to 48 dp so the icon button meets the usual minimum touch target.
        IconButton(
            onClick = onEditCustomer,
            modifier = Modifier.testTag("edit-customer").size(48.dp),
        ) {
            Icon(Icons.Filled.Edit, contentDescription = null)
        }
    }
}

/** Footer item of the customer list: spinner while loading, otherwise a load-more button. */
internal fun customersLoadMoreItem(
    state: CustomersUiState,
    onLoadMore: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    val hasMore = state.hasMore
    val loadingMore = state.loadingMore
    // Asks for the next page once per list size while this footer is on screen.
    if (hasMore && !loadingMore) {
        // Keyed on list size, the effect restarts after each page that adds customers and asks
        // again; a page that adds none leaves the key unchanged, so loading stops there until the
        // button is tapped.
        LaunchedEffect(state.customers.size) { onLoadMore() }
    }
    Box(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the button while a load is running, so a second request cannot be
        // tapped in during it.
        if (loadingMore) {
            CircularProgressIndicator(Modifier.testTag("loading-more"))
        } else {
            TextButton(
                onClick = onLoadMore,
                modifier = Modifier.testTag("load-more").heightIn(min = MinTouchTarget),
            ) {
                Text("Load more")
            }
        }
    }
}

/** Vehicle overflow menu entries. */
internal fun vehicleMenuItems(
    onEditVehicle: () -> Unit,
    menuExpanded: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    DropdownMenuItem(
        text = { Text("Edit vehicle") },
        onClick = {
            menuExpanded.value = false
            onEditVehicle()
        },
        modifier = Modifier.testTag("edit-vehicle").heightIn(min = MinTouchTarget),
    )
}
