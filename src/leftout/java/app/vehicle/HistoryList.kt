/*
 * Adds the customer list to a lazy list: an optional error card first, then the rows, then a
 * load-more card. Sorting by name gives one flat list ordered case-insensitively by name. Any
 * other order buckets the rows into date groups, each under a sticky header, using the given today
 * and zone.
 */
package app.vehicle

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import app.garage.CustomerRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeParseException

/**
 * Renders the customer list with header dividers and date grouping.
 */
@OptIn(ExperimentalFoundationApi::class)
fun LazyListScope.customersList(
    uiState: CustomersUiState,
    sortOrder: SortOrder,
    today: LocalDate?,
    zone: ZoneId?,
    onRetry: () -> Unit,
    onCustomerClick: (CustomerRow) -> Unit,
    onCustomerLongClick: (CustomerRow) -> Unit,
    onLoadMore: () -> Unit,
) {
    val rows = uiState.rows

    if (uiState.error) {
        item(key = "error") { ErrorCard(onRetry = onRetry) }
    }

    if (sortOrder != SortOrder.Name) {
        // Any order other than Name needs today and zone to be non-null, or the !! throws.
        val day = today!!
        val tz = zone!!
        // Bucket rows by the date of their last scan, falling back to the last update
        val byDate = mutableMapOf<DateGroup, MutableList<CustomerRow>>()
        for (r in rows) {
            // A blank last-scan time counts as absent, so the row's update time is used instead.
            val raw = r.lastScan?.at?.ifBlank { null } ?: r.updatedAt
            val date: LocalDate? = if (raw.isBlank()) null else
                try {
                    Instant.parse(raw).atZone(tz).toLocalDate()
                } catch (e: DateTimeParseException) {
                    // A string Instant.parse rejects is retried as a plain date from its first ten
                    // characters. If that fails too, the row has no date and goes to Older.
                    try {
                        LocalDate.parse(raw.take(10))
                    } catch (e: Exception) {
                        null
                    }
                }
            val group = when {
                date == null -> DateGroup.Older
                date == day -> DateGroup.Today
                date == day.minusDays(1) -> DateGroup.Yesterday
                // For example, a date three days before today is after today minus seven and lands
                // in ThisWeek. A date exactly seven days back is not after it and goes to Older.
                date.isAfter(day.minusDays(7)) -> DateGroup.ThisWeek
                else -> DateGroup.Older
            }
            byDate.getOrPut(group) { mutableListOf() }.add(r)
        }
        // Groups come out in DateGroup declaration order and empty ones are skipped. Rows keep
        // their input order within a group.
        val groups = DateGroup.entries.mapNotNull { gk ->
            val rs = byDate[gk]
            if (rs != null) CustomerGroup(gk, rs) else null
        }
        groups.forEach { grp ->
            stickyHeader(key = "group-${grp.key}") {
                SectionDividerRow(grp.key)
                HorizontalRule()
            }
            // Row ids are the item keys, so they must be unique across the whole list, not just
            // within a group.
            items(
                count = grp.rows.size,
                key = { idx -> grp.rows[idx].id },
                contentType = { "customer" },
            ) { i ->
                CustomerRowItem(
                    row = grp.rows[i],
                    onClick = { onCustomerClick(grp.rows[i]) },
                    onLongClick = { onCustomerLongClick(grp.rows[i]) },
                )
            }
        }
    } else {
        val sorted = when (sortOrder) {
            SortOrder.Recent -> rows
            SortOrder.Name -> rows.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        }
        items(
            count = sorted.size,
            key = { i -> sorted[i].id },
            contentType = { "customer" },
        ) { i ->
            CustomerRowItem(
                row = sorted[i],
                onClick = { onCustomerClick(sorted[i]) },
                onLongClick = { onCustomerLongClick(sorted[i]) },
            )
        }
    }

    // The card also shows while a page is loading, so it can render its loading state.
    if (uiState.hasMore || uiState.loadingMore) {
        item(key = "more") { LoadMoreCard(loading = uiState.loadingMore, onClick = onLoadMore) }
    }
}
