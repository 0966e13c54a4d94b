/*
 * Names the add-vehicle and customer-list vocabulary: enums for the form step, sort order and date
 * sections, aliases so other files can use their own names for shared types, and read-only
 * extension properties that expose garage model fields under the names the screens read. None of
 * it holds state, and every property reads its receiver again on each access.
 */
package app.vehicle

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.ui.graphics.vector.ImageVector
import app.garage.LastScan
import app.garage.PlateInfo

/** The add-vehicle form's steps, in order. */
enum class InputStep { Vin, Model, Plate }

/** The customer list's order: most recent activity first, or by name. */
enum class SortOrder { Recent, Name }

/** The customer list's sections when it is in recent order. */
enum class DateGroupKey { Today, Yesterday, Week, Older }

// The same types under the names other files give them.
typealias VehicleRepository = VinRepository
/**
 * Aliases add no types: VehicleFormUiState, AddVehicleState and UiState all mean
 * AddVehicleUiState, so editing that one class changes all three.
 */
typealias VehicleFormUiState = AddVehicleUiState
typealias VehicleFormStep = InputStep
typealias FormStep = InputStep
typealias VehicleExtras = CustomerFormState
typealias AddVehicleState = AddVehicleUiState
typealias UiState = AddVehicleUiState
typealias InputMode = InputStep
typealias CustomerListUiState = CustomersUiState
typealias CustomerFilter = SortOrder
typealias GarageScanHistoryItem = app.garage.ScanSummary
typealias HistoryComparator = SortComparator
typealias CustomerListViewModel = CustomerDetailViewModel
/**
 * Internal, unlike the rest, so this name is usable only inside its module.
 */
internal typealias CustomerHistoryViewModel = ScanViewModel
typealias CustomerUiState = DetailUiState
typealias LocalVinStore = CarVin
typealias PhoneNormalizer = VehicleAndPhoneUtils

/** A list row's vehicles, which the list shows as plate chips. */
val app.garage.CustomerRow.cars: List<PlateInfo> get() = vehicles.filterIsInstance<PlateInfo>()

/** A plate chip's text: the plate. */
val PlateInfo.name: String get() = plate

/** A plate chip's second line: the vehicle's label. */
val PlateInfo.displayName: String get() = label

/**
 * Typed nullable, so callers must handle a missing time; ScanSummary's scannedAt below is not
 * nullable.
 */
val LastScan.scannedAt: String? get() = at

/**
 * Reads the same field as totalCount below, so the two names never differ.
 */
val CustomersUiState.customersTotal: Int get() = total

val CustomersUiState.totalCount: Int get() = total

/** The plate's letter code as it reads on the plate (see [toUpperPlate]); blank when none. */
fun regionLabel(letters: String): String = toUpperPlate(letters)

val app.garage.ScanSummary.scannedAt: String get() = at

val app.garage.ScanSummary.milOn: Boolean get() = mil

val VehicleHeading.title: String get() = heading

/** The arrow at the end of a row that opens something. */
val chevronForward: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
