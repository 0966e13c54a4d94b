/*
 * Registers as one lifecycle observer whose eventType picks one of seven reactions, each casting
 * target to a different type. Five branches act only on ON_RESUME, resetting a state, launching
 * reader work, reloading or starting decoding. Type 2 copies every event's target state onto a
 * NavController and its back stack. Type 3 sets a flag on ON_START and clears it on ON_STOP.
 * Nothing checks that eventType and target match, and the cast runs before the event is examined,
 * so a mismatched target throws ClassCastException at the first event of any kind.
 */
package app.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.lifecycle.StartedFlagHolder
import app.scan.ReaderActionLambda
import app.scan.ReaderViewModel
import app.scan2.EmptyListFactory
import app.vehicle.CustomerDetailViewModel
import app.vehicle.CustomerEditViewModel
import app.vehicle.ScanViewModel
import kotlinx.coroutines.launch

class LifecycleEventHandler(
    private val eventType: Int,
    private val target: Any
) : LifecycleEventObserver {

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {

        // Any eventType outside 0..5 falls into the last branch, which treats target as a
        // ScanViewModel.
        when (eventType) {

            0 -> {

                @Suppress("UNCHECKED_CAST")
                val permissionState = target as MutableState<Any?>

                if (event == Lifecycle.Event.ON_RESUME) {

                    // This runs on every resume, not only the first, so the state gets a newly
                    // created value each time the owner returns to the foreground.
                    permissionState.value = EmptyListFactory.create()
                }
            }

            1 -> {

                val vm = target as ReaderViewModel

                if (event == Lifecycle.Event.ON_RESUME) {

                    // The block is launched in the view model's scope, so it is cancelled when the
                    // view model is cleared, not when the observed owner stops.
                    vm.viewModelScope.launch(block = ReaderActionLambda(vm, null, 2))
                }
            }

            2 -> {

                val navController = target as NavController

                // Unlike the other branches this reacts to every event; targetState maps, for
                // example, ON_PAUSE to STARTED and ON_STOP to CREATED.
                navController.hostLifecycleState = event.targetState

                // Back stack entries only follow the host once a graph is set
                if (navController._graph != null) {

                    // The loop walks a snapshot copy, so it stays valid even if the queue changes
                    // while entries update their state.
                    navController.backQueue
                        .toList()
                        .forEach { entry ->

                            entry.hostLifecycleState = event.targetState
                            entry.updateState()
                        }
                }
            }

            3 -> {

                val holder = target as StartedFlagHolder

                when (event) {

                    Lifecycle.Event.ON_START -> {

                        // active is true only between ON_START and ON_STOP; every other event
                        // leaves it unchanged.
                        holder.active = true
                    }

                    Lifecycle.Event.ON_STOP -> {

                        holder.active = false
                    }

                    else -> Unit
                }
            }

            4 -> {

                val vm = target as CustomerEditViewModel

                if (event == Lifecycle.Event.ON_RESUME) {

                    vm.load()
                }
            }

            5 -> {

                val vm = target as CustomerDetailViewModel

                if (event == Lifecycle.Event.ON_RESUME) {

                    vm.reload()
                }
            }

            else -> {

                val vm = target as ScanViewModel

                if (event == Lifecycle.Event.ON_RESUME) {

                    vm.startDecoding()
                }
            }
        }
    }
}
