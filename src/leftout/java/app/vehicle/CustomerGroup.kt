package app.vehicle

/** Customer activity rows that share one [DateGroup] key. */
internal data class CustomerGroup(
    val key: DateGroup,
    val rows: List<CustomerActivityItem>,
)
