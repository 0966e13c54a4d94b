/*
 * Renders three customer screens from one class: the add-customer form, a customer's detail and
 * the searchable customer list. Each constructor stores its UI state and callbacks in shared
 * nullable fields and fixes mode. invoke(padding) then dispatches on mode to the matching private
 * branch, which casts the state back and force-unwraps the callbacks that constructor set. Callers
 * build an instance and call it as a composable in one expression, as the top-level
 * CustomerScreens function does for the detail screen.
 */
package app.vehicle

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import app.auth.screens.CustomerFilterBar
import app.auth.screens.VehicleItem as VehicleCard
import app.auth.screens.customerListContent
import androidx.compose.foundation.layout.imePadding
import app.garage.CustomerDetail
import app.garage.CustomerVehicle
import net.mivalin.elmbridge.R
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.IsolatedText

/**
 * One instance serves exactly one screen. Which fields are filled depends on the constructor used,
 * so a branch may only read the fields its own constructor assigns.
 */
class CustomerScreens {
  /**
   * 0 selects the add form, 1 the detail and 2 the list. Only the constructors set it, and it
   * never changes afterwards.
   */
  private val mode: Int

  /**
   * Holds an AddCustomerUiState, DetailUiState or CustomersUiState according to mode. Each branch
   * casts it back to its own type.
   */
  private val state: Any?

  private var data: Any? = null

  /**
   * Also carries the search-query callback in list mode, so it is not only for the customer name.
   */
  private var onNameChange: ((String) -> Unit)? = null

  private var onPhoneChange: ((String) -> Unit)? = null

  private var onEmailChange: ((String) -> Unit)? = null

  private var onNotesChange: ((String) -> Unit)? = null

  private var onConsentChange: ((Boolean) -> Unit)? = null

  /**
   * The Boolean argument tells the two save buttons apart: true from save-and-vehicle, false from
   * save-only.
   */
  private var onSaveCustomer: ((Boolean) -> Unit)? = null

  private var colors: AppColors? = null

  /**
   * Only the detail constructor sets this. The Call and Message buttons use it to start
   * activities.
   */
  private var context: Context? = null

  /**
   * The text put into the SMS intent's sms_body extra by the Message button. It may be null.
   */
  private var text: String? = null

  private var onSaveRow: ((Long) -> Unit)? = null

  private var onVehicleClick: ((Long) -> Unit)? = null

  private var onDeleteVehicle: ((Long) -> Unit)? = null

  private var onRetry: (() -> Unit)? = null

  private var onRefresh: (() -> Unit)? = null

  /**
   * Receives whatever row object the list content passes. It is typed Any? so the class does not
   * depend on the row type.
   */
  private var onOpenRow: ((Any?) -> Unit)? = null

  private var onRowAction: ((Any?) -> Unit)? = null

  private var onAddCustomer: (() -> Unit)? = null

  /**
   * Add-form mode. It leaves data, context, text and all list and detail callbacks null.
   */
  constructor(state: AddCustomerUiState, onNameChange: (String) -> Unit, onPhoneChange:
      (String) -> Unit, onEmailChange: (String) -> Unit, onNotesChange: (String) -> Unit, colors:
      AppColors, onConsentChange: (Boolean) -> Unit, onSaveCustomer: (Boolean) -> Unit) {
    this.mode = 0
    this.state = state
    this.onNameChange = onNameChange
    this.onPhoneChange = onPhoneChange
    this.onEmailChange = onEmailChange
    this.onNotesChange = onNotesChange
    this.colors = colors
    this.onConsentChange = onConsentChange
    this.onSaveCustomer = onSaveCustomer
  }

  /**
   * Detail mode. The customer goes into data, and the three Long callbacks are handed unchanged to
   * every vehicle card.
   */
  constructor(detailState: DetailUiState, customer: CustomerDetail?, onRetry:
      () -> Unit, context: Context, text: String?, onSaveRow: ((Long) -> Unit),
      onVehicleClick: ((Long) -> Unit), onDeleteVehicle: ((Long) -> Unit)) {
    this.mode = 1
    this.state = detailState
    this.data = customer
    this.onRetry = onRetry
    this.context = context
    this.text = text
    this.onSaveRow = onSaveRow
    this.onVehicleClick = onVehicleClick
    this.onDeleteVehicle = onDeleteVehicle
  }

  /**
   * List mode. onQueryChange is stored in onNameChange and filterState in data, because the class
   * has no separate fields for them.
   */
  constructor(state: CustomersUiState, onQueryChange: ((String) -> Unit), filterState:
      MutableState<CustomerFilter>, onRefresh: () -> Unit, onRetry: () -> Unit, onOpenRow:
      (Any?) -> Unit, onRowAction: (Any?) -> Unit, onAddCustomer: () -> Unit) {
    this.mode = 2
    this.state = state
    this.onNameChange = onQueryChange
    this.data = filterState
    this.onRefresh = onRefresh
    this.onRetry = onRetry
    this.onOpenRow = onOpenRow
    this.onRowAction = onRowAction
    this.onAddCustomer = onAddCustomer
  }

  /**
   * Lets callers write CustomerScreens(...)(padding). The else arm covers mode 2, the only other
   * value a constructor sets.
   */
  @Composable
  operator fun invoke(padding: PaddingValues) {
    when (mode) {
      0  -> 
          addCustomerBranch(padding)
      1  -> 
          detailBranch(padding)
      else -> 
          listBranch(padding)
    }
  }

  /**
   * Add-customer form: every input is test-tagged and shows its server field errors right
   * below it, followed by the consent row and the two save actions, which both go through
   * the same save callback.
   */
  @Composable
  private fun addCustomerBranch(padding: PaddingValues) {
    // Mode 0 is set only next to an AddCustomerUiState and the add-form callbacks, so this cast
    // and the !! reads below hold for instances built by that constructor.
    val value = this.state as AddCustomerUiState

    val name = this.onNameChange!!

    val phone = this.onPhoneChange!!

    val email = this.onEmailChange!!

    val notes = this.onNotesChange!!

    val consent = this.onConsentChange!!

    val save = this.onSaveCustomer!!

    val appColors = this.colors!!
    // imePadding lifts the whole column above the soft keyboard, so the pinned save buttons stay
    // visible while typing.
    Column(Modifier.fillMaxSize().padding(padding).imePadding()) {
        // weight(1f) gives the scrolling fields all leftover height, keeping the button column
        // fixed at the bottom instead of scrolling away.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
          OutlinedTextField(value = value.name, onValueChange = name, modifier =
              Modifier.fillMaxWidth().heightIn(min = Dimens.fieldMinHeight).testTag("field-name"),
              label = AddCustomerSlots.nameLabel, singleLine = true)
          // fieldErrors is keyed by the same names as the test tags. A field without an entry
          // passes null here.
          CustomerFormHelper.showFieldError("name", value.fieldErrors["name"])
          // Phone and e-mail are always laid out left to right.
          OutlinedTextField(value = value.phone, onValueChange = phone, modifier =
              Modifier.fillMaxWidth().heightIn(min = Dimens.fieldMinHeight).testTag("field-phone")
                  .semantics(mergeDescendants = false) { contentType = ContentType.PhoneNumber },
              textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr),
              label = AddCustomerSlots.phoneLabel, supportingText = AddCustomerSlots.phoneHint,
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
              singleLine = true)
          CustomerFormHelper.showFieldError("phone", value.fieldErrors["phone"])
          OutlinedTextField(value = value.email, onValueChange = email, modifier =
              Modifier.fillMaxWidth().heightIn(min = Dimens.fieldMinHeight).testTag("field-email"),
              textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr),
              label = AddCustomerSlots.emailLabel, singleLine = true)
          CustomerFormHelper.showFieldError("email", value.fieldErrors["email"])
          // Notes has no singleLine and a 96 dp minimum height, so it grows to several lines
          // unlike the other fields.
          OutlinedTextField(value = value.notes, onValueChange = notes, modifier =
              Modifier.fillMaxWidth().heightIn(min = 96.dp).testTag("field-notes"),
              label = AddCustomerSlots.notesLabel, placeholder = AddCustomerSlots.notesPlaceholder)
          CustomerFormHelper.showFieldError("notes", value.fieldErrors["notes"])
          Row(Modifier.fillMaxWidth().heightIn(min = Dimens.fieldMinHeight),
              verticalAlignment = Alignment.CenterVertically) {
            // The checkbox reports the new checked value straight to the consent callback. The
            // form state decides what is shown next frame.
            Checkbox(checked = value.consent, onCheckedChange = consent, modifier =
                Modifier.testTag("field-consent").heightIn(min = Dimens.fieldMinHeight))
            Text(stringResource(R.string.cust_consent), Modifier.padding(start = 8.dp))
          }
          // The notice sits in a tinted surface taken from the app colors passed to the
          // constructor.
          Surface(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color =
              appColors.noticeContainer) {
            ConsentNotice(appColors)
          }
          // Shown only while the state reports offline. The save buttons stay enabled regardless.
          if (value.offline) {
            Text(stringResource(R.string.cust_offline), Modifier.testTag("add-offline"), color =
                MaterialTheme.colorScheme.error)
          }
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
          // Both save actions are disabled while a save is running, so a second tap cannot send
          // another save until saving turns false.
          val enabled = !value.saving

          // The primary action calls save(true). The state and callback decide what follows a
          // save.
          Button(onClick = { save(true) }, modifier = Modifier.fillMaxWidth().heightIn(min =
              Dimens.primaryButtonMinHeight).testTag("save-and-vehicle"), enabled = enabled,
              content = AddCustomerSlots.saveAndVehicleContent)
          // The secondary action calls save(false) through the same callback.
          TextButton(onClick = { save(false) }, modifier = Modifier.fillMaxWidth().heightIn(min =
              Dimens.fieldMinHeight).testTag("save-only"), enabled = enabled, content =
              AddCustomerSlots.saveOnlyContent)
        }
      }
  }

  /**
   * Customer detail: a spinner while the first load runs, an offline message with retry
   * when it failed, otherwise the profile (name, phone), Call / Message actions and the
   * customer's vehicles.
   */
  @Composable
  private fun detailBranch(padding: PaddingValues) {
    // The customer can be null before the first load completes.
    val customer = this.data as CustomerDetail?

    val v = this.state as DetailUiState

    val retry = this.onRetry!!

    // Kept nullable here. With ?. below, a missing context makes the buttons do nothing instead of
    // throwing.
    val ctx = this.context

    val messageText = this.text

    val saveRow = this.onSaveRow!!

    val vehicleClick = this.onVehicleClick!!

    val deleteVehicle = this.onDeleteVehicle!!
    // The spinner only replaces the page when nothing is loaded yet. A reload with a customer
    // already present keeps showing the customer.
    if (v.loading && customer == null) {
        Column(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Center) {
            CircularProgressIndicator(Modifier.testTag("detail-loading").padding(16.dp))
          }
      } else {
        // Likewise, an error only replaces the page when there is no customer. An error on reload
        // leaves the existing data visible.
        if (v.error && customer == null) {
            Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement =
                Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.cust_offline))
                Button(onClick = retry, modifier = Modifier.testTag("detail-retry").heightIn(min =
                    Dimens.fieldMinHeight), content = CustomerDetailSlots.retryContent)
              }
          } else {
            // When loading and error are both false and customer is still null, none of these
            // branches draws anything and the screen stays empty.
            if (customer != null) {
                Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                    .padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(customer.name, style = MaterialTheme.typography.headlineSmall)
                    // A blank phone, such as "" or "  ", hides the number line.
                    if (!customer.phone.isBlank()) {
                        IsolatedText(text = customer.phone, modifier =
                            Modifier.testTag("detail-phone"), style =
                            MaterialTheme.typography.bodyLarge)
                      }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The same blank check disables Call and Message, so neither intent is
                        // built with an empty number.
                        val hasPhone = !customer.phone.isBlank()

                        Button(onClick = {
                              try {
                                // ACTION_DIAL only opens the dialer with the number filled in.
                                // With no dialer installed, ActivityNotFoundException is caught
                                // and the tap does nothing.
                                ctx?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                    + customer.phone)))
                              } catch (e: ActivityNotFoundException) {
                              }
                            }, modifier = Modifier.weight(1f).heightIn(min =
                            Dimens.fieldMinHeight).testTag("call"), enabled = hasPhone, content =
                            CustomerDetailSlots.callContent)
                        // SENDTO with an smsto: URI targets SMS apps. The prepared message goes in
                        // sms_body, and a missing SMS app is ignored the same way as for Call.
                        Button(onClick = {
                              val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                  + customer.phone))
                              intent.putExtra("sms_body", messageText)
                              try {
                                ctx?.startActivity(intent)
                              } catch (e: ActivityNotFoundException) {
                              }
                            }, modifier = Modifier.weight(1f).heightIn(min =
                            Dimens.fieldMinHeight).testTag("message"), enabled = hasPhone, content =
                            CustomerDetailSlots.messageContent)
                      }
                    // The vehicle count is formatted into the section heading, e.g. three vehicles
                    // pass 3 to the string resource.
                    Text(stringResource(R.string.cust_vehicles, customer.vehicles.size), style =
                        MaterialTheme.typography.labelLarge)
                    // Vehicles are drawn inline in the scrolling column, not in a lazy list, so
                    // every card is composed at once.
                    for (vehicle in customer.vehicles) {
                      VehicleCard(vehicle, saveRow, vehicleClick, deleteVehicle)
                    }
                  }
              }
          }
      }
  }

  /**
   * Customer list: search field, filter bar and the pull-to-refresh list.
   */
  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  private fun listBranch(padding: PaddingValues) {
    // Mode 2 stores a CustomersUiState and the list callbacks, so these casts and !! reads hold
    // for the list constructor.
    val list = this.state as CustomersUiState

    val change = this.onNameChange!!

    // The generic type is erased at runtime, so this cast is unchecked. It matches the
    // MutableState<CustomerFilter> the list constructor stored.
    @Suppress("UNCHECKED_CAST")
    val filter = this.data as MutableState<CustomerFilter>

    val refresh = this.onRefresh!!

    val retry = this.onRetry!!

    val open = this.onOpenRow!!

    val rowAction = this.onRowAction!!

    val add = this.onAddCustomer!!
    Column(Modifier.fillMaxSize().padding(padding).testTag("customers-home")) {
        OutlinedTextField(value = list.query, onValueChange = change, modifier =
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).heightIn(min =
            Dimens.fieldMinHeight).testTag("customer-search"), placeholder =
            CustomersHomeSlots.searchPlaceholder, leadingIcon = CustomersHomeSlots.searchIcon,
            trailingIcon = {
              if (list.query.isNotEmpty()) {
                // Clearing sends an empty query through the same callback as typing. The icon only
                // appears while the query is non-empty.
                IconButton(onClick = { change("") }) {
                  Icon(Icons.Filled.Clear, contentDescription = null)
                }
              }
            }, singleLine = true)
        // The bar reads the current filter and writes a new one into the shared MutableState, so
        // the list below recomposes with it.
        CustomerFilterBar(list.totalCount, filter.value, { filter.value = it })
        // The refresh indicator follows list.refreshing. refresh starts the reload, and the state
        // must flip refreshing back to false for the spinner to stop.
        PullToRefreshBox(isRefreshing = list.refreshing, onRefresh = refresh, modifier =
            Modifier.fillMaxSize().weight(1f)) {
          // The same filter state goes to the list content, so the bar and the list always see one
          // filter value.
          customerListContent(list, retry, open, rowAction, add, filter)
        }
      }
  }
}

/**
 * The customer detail's body as the customer screen calls it: [CustomerScreens] in its detail mode,
 * with the card actions scan, add plate and open vehicle.
 */
@Composable
fun CustomerScreens(
    state: DetailUiState,
    customer: CustomerDetail?,
    onRetry: () -> Unit,
    context: Context,
    message: String,
    onScan: (Long) -> Unit,
    onOpenPlate: (Long) -> Unit,
    onOpenVehicle: (Long) -> Unit,
    contentPadding: PaddingValues,
) {
    // Arguments bind by position to the detail constructor, so onScan, onOpenPlate and
    // onOpenVehicle fill onSaveRow, onVehicleClick and onDeleteVehicle in that order and reach
    // each vehicle card in that order.
    CustomerScreens(state, customer, onRetry, context, message, onScan, onOpenPlate, onOpenVehicle)(contentPadding)
}
