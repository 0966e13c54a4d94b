/*
 * Draws an edit screen for a navigation back stack entry: kind 0 edits a vehicle and any other
 * kind edits a customer. Each branch reads an id from the entry's arguments and fetches a view
 * model keyed by that id from the current ViewModelStoreOwner, built through a remembered
 * ViewModelFactory2. The branch passes the view model's state and one remembered callback per form
 * action to a FormComponents form. Last, a LaunchedEffect keyed on the state's saved value runs a
 * ConnectionMemory block that is given the view model and the NavController.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.auth.screens.FormComponents
import app.garage.SearchApi
import app.vehicle.EditCustomerViewModel
import app.vehicle.VinLookupViewModel

/**
 * factory is only handed on to ViewModelFactory2 and is never called here; kind is fixed per
 * instance, so an instance always draws the same screen.
 */
class EditRouteContent(

    private val factory: SearchApi,

    private val navController: NavController,

    private val kind: Int

) {

    /**
     * UNCHECKED_CAST covers the casts of ViewModelFactory2 to the initializer's extension function
     * type in both branches.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {

        // Any kind other than 0 draws the customer form, so there is no case that draws nothing.
        when (kind) {

            0 -> {

                // Without an arguments bundle the composable returns before drawing anything.
                val args = entry.arguments ?: return

                // Bundle.getLong yields 0 when the key is absent, so a missing vehicleId still
                // produces a view model for id 0 rather than failing.
                val vehicleId = args.getLong("vehicleId")

                // The key is per id: for vehicleId 42 it is edit-vehicle-42. Different vehicles in
                // the same store get separate view models, and returning to the same vehicle
                // reuses the existing one.
                val vmKey =
                    "edit-vehicle-" + vehicleId

                // A new factory is built only when factory or vehicleId changes; kind 1 makes
                // ViewModelFactory2 build a VinLookupViewModel.
                val vehicleEditFactory =
                    remember(
                        factory,
                        vehicleId
                    ) {

                        ViewModelFactory2(
                            factory = factory,
                            id = vehicleId,
                            kind = 1
                        )
                    }

                // Composition fails here if no owner is provided, instead of creating a view model
                // with no scope.
                val owner =
                    LocalViewModelStoreOwner.current
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

                // The factory runs only when the owner's store has no view model under vmKey yet.
                // Later recompositions return the stored instance and leave the remembered factory
                // unused. Extras come from the owner's defaults when it has them, otherwise Empty.
                val vehicleEditViewModel =
                    viewModel(
                        modelClass = VinLookupViewModel::class,
                        viewModelStoreOwner = owner,
                        key = vmKey,
                        factory = viewModelFactory {
                            // ViewModelFactory2 is a plain Function1 over CreationExtras, which
                            // has the same runtime shape as the extension lambda addInitializer
                            // expects, so the cast holds; its invoke ignores the extras.
                            addInitializer(
                                VinLookupViewModel::class,
                                vehicleEditFactory as CreationExtras.() -> VinLookupViewModel
                            )
                        },
                        extras = (owner as? HasDefaultViewModelProviderFactory)
                            ?.defaultViewModelCreationExtras
                            ?: CreationExtras.Empty
                    )

                val state = vehicleEditViewModel.state

                // Every callback below is wrapped in remember keyed on its receiver, so the form
                // gets the same function instances across recompositions until the view model or
                // NavController changes.
                FormComponents.vehicleForm(

                    state = state,

                    onNickname =
                        remember(vehicleEditViewModel) {

                            // This binds onNickname on this view model by class, name and JVM
                            // signature. The other String handlers below follow the same pattern,
                            // each with its own trailing number.
                            PinFormMethodRef(
                                1,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "onNickname",
                                "onNickname(Ljava/lang/String;)V",
                                0,
                                11
                            )
                        },

                    onMake =
                        remember(vehicleEditViewModel) {

                            PinFormMethodRef(
                                1,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "onMake",
                                "onMake(Ljava/lang/String;)V",
                                0,
                                13
                            )
                        },

                    onModel =
                        remember(vehicleEditViewModel) {

                            PinFormMethodRef(
                                1,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "onModel",
                                "onModel(Ljava/lang/String;)V",
                                0,
                                14
                            )
                        },

                    onYear =
                        remember(vehicleEditViewModel) {

                            PinFormMethodRef(
                                1,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "onYear",
                                "onYear(Ljava/lang/String;)V",
                                0,
                                15
                            )
                        },

                    onVin =
                        remember(vehicleEditViewModel) {

                            PinFormMethodRef(
                                1,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "onVin",
                                "onVin(Ljava/lang/String;)V",
                                0,
                                16
                            )
                        },

                    onPlate =
                        remember(vehicleEditViewModel) {

                            PinFormMethodRef(
                                1,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "onPlate",
                                "onPlate(Ljava/lang/String;)V",
                                0,
                                17
                            )
                        },

                    onCancel =
                        remember(navController) {
                            // Cancel is built from the NavController alone and keyed only on it,
                            // so it does not depend on the view model.
                            CapturedLambda(
                                navController,
                                9
                            )
                        },

                    onSave =
                        remember(vehicleEditViewModel) {

                            // save takes no argument, so it is bound through NoArgMethodRef
                            // instead of PinFormMethodRef.
                            NoArgMethodRef(
                                0,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "save",
                                "save()V",
                                0,
                                8
                            )
                        },

                    onRetry =
                        remember(vehicleEditViewModel) {

                            // Retry reloads the vehicle.
                            NoArgMethodRef(
                                0,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "load",
                                "load()V",
                                0,
                                9
                            )
                        },

                    onMakeSearch =
                        remember(vehicleEditViewModel) {

                            // onMakeSearch forwards its String to searchMakes on the same view
                            // model.
                            PinFormMethodRef(
                                1,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "searchMakes",
                                "searchMakes(Ljava/lang/String;)V",
                                0,
                                12
                            )
                        },

                    onDecodeVin =
                        remember(vehicleEditViewModel) {

                            // onDecodeVin is bound to loadModels, and no argument is passed
                            // through.
                            NoArgMethodRef(
                                0,
                                vehicleEditViewModel,
                                VinLookupViewModel::class.java,
                                "loadModels",
                                "loadModels()V",
                                0,
                                7
                            )
                        }
                )

                // LaunchedEffect starts the remembered ConnectionMemory block when it enters
                // composition. It cancels and restarts the block each time state.saved changes;
                // here the block is built with kind 1.
                LaunchedEffect(
                    vehicleEditViewModel.state.saved,
                    remember(vehicleEditViewModel, navController) {
                        ConnectionMemory(
                            vehicleEditViewModel,
                            navController,
                            null,
                            1
                        )
                    }
                )
            }

            else -> {

                // This uses the same guard as the vehicle branch: with no arguments, nothing is
                // drawn.
                val args = entry.arguments ?: return

                // This route's argument is named id, not vehicleId; a missing one reads as 0.
                val customerId = args.getLong("id")

                // For customerId 7 the key is edit-customer-7, which cannot collide with the
                // edit-vehicle keys in the same store.
                val vmKey =
                    "edit-customer-" + customerId

                // kind 2 reaches ViewModelFactory2's last branch, which builds an
                // EditCustomerViewModel.
                val customerEditFactory =
                    remember(
                        factory,
                        customerId
                    ) {

                        ViewModelFactory2(
                            factory = factory,
                            id = customerId,
                            kind = 2
                        )
                    }

                val owner =
                    LocalViewModelStoreOwner.current
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

                // As in the vehicle branch, one instance is created per key in the owner's store,
                // and the factory runs only for the first request.
                val customerEditViewModel =
                    viewModel(
                        modelClass = EditCustomerViewModel::class,
                        viewModelStoreOwner = owner,
                        key = vmKey,
                        factory = viewModelFactory {
                            addInitializer(
                                EditCustomerViewModel::class,
                                customerEditFactory as CreationExtras.() -> EditCustomerViewModel
                            )
                        },
                        extras = (owner as? HasDefaultViewModelProviderFactory)
                            ?.defaultViewModelCreationExtras
                            ?: CreationExtras.Empty
                    )

                val state = customerEditViewModel.state

                // The customer form gets no search or decode actions, only three text handlers
                // plus cancel, save and retry.
                FormComponents.customerForm(

                    state = state,

                    onName =
                        remember(customerEditViewModel) {

                            PinFormMethodRef(
                                1,
                                customerEditViewModel,
                                EditCustomerViewModel::class.java,
                                "onName",
                                "onName(Ljava/lang/String;)V",
                                0,
                                24
                            )
                        },

                    onPhone =
                        remember(customerEditViewModel) {

                            PinFormMethodRef(
                                1,
                                customerEditViewModel,
                                EditCustomerViewModel::class.java,
                                "onPhone",
                                "onPhone(Ljava/lang/String;)V",
                                0,
                                25
                            )
                        },

                    onNotes =
                        remember(customerEditViewModel) {

                            PinFormMethodRef(
                                1,
                                customerEditViewModel,
                                EditCustomerViewModel::class.java,
                                "onNotes",
                                "onNotes(Ljava/lang/String;)V",
                                0,
                                26
                            )
                        },

                    onCancel =
                        remember(navController) {
                            CapturedLambda(
                                navController,
                                13
                            )
                        },

                    onSave =
                        remember(customerEditViewModel) {

                            // save is bound on the customer view model without an argument, like
                            // the vehicle branch's save.
                            NoArgMethodRef(
                                0,
                                customerEditViewModel,
                                EditCustomerViewModel::class.java,
                                "save",
                                "save()V",
                                0,
                                10
                            )
                        },

                    onRetry =
                        remember(customerEditViewModel) {

                            // Retry reloads the customer.
                            NoArgMethodRef(
                                0,
                                customerEditViewModel,
                                EditCustomerViewModel::class.java,
                                "load",
                                "load()V",
                                0,
                                11
                            )
                        }
                )

                // This is the same saved-keyed effect as in the vehicle branch, with
                // ConnectionMemory built with kind 3.
                LaunchedEffect(
                    customerEditViewModel.state.saved,
                    remember(customerEditViewModel, navController) {
                        ConnectionMemory(
                            customerEditViewModel,
                            navController,
                            null,
                            3
                        )
                    }
                )
            }
        }
    }
}
