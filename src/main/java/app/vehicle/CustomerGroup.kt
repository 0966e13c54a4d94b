package app.vehicle

import app.garage.CustomerRow as CustomerActivityItem
import app.vehicle.DateGroupKey as DateGroup

/** Customer activity rows that share one [DateGroup] key. */
internal data class CustomerGroup(
    val key: DateGroup,
    val rows: List<CustomerActivityItem>,
)
