/*
 * Serves as one function object for many navigation builder lambdas, with caseIndex choosing the
 * block. The cases return no-op enter and exit transitions, type nav arguments as Long, pop named
 * routes inclusively and set single-top launches. A fallback case turns a map's vehicles list into
 * parsed vehicles. Each case casts its argument to the receiver it expects, so passing the wrong
 * builder makes the cast throw.
 */
package app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.PopUpToBuilder
import app.scan2.DtcUtils

@Suppress("UNCHECKED_CAST")
class NavLambdaDispatcher(private val caseIndex: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (caseIndex) {
            // The scope is only cast, not used, so the transition is None whatever the animation
            // state.
            0 -> {
                arg as AnimatedContentTransitionScope<*>
                return EnterTransition.None
            }
            // Cases 1 and 6 give a default of -1, so the argument may be left out of the route.
            // Cases 3, 4, 5, 7 and 8 set only the type and give no default.
            1 -> {
                (arg as NavArgumentBuilder).type = NavType.LongType
                arg.defaultValue = -1L
                return Unit
            }
            2 -> {
                arg as AnimatedContentTransitionScope<*>
                return ExitTransition.None
            }
            3 -> {
                (arg as NavArgumentBuilder).type = NavType.LongType
                return Unit
            }
            4 -> {
                (arg as NavArgumentBuilder).type = NavType.LongType
                return Unit
            }
            5 -> {
                (arg as NavArgumentBuilder).type = NavType.LongType
                return Unit
            }
            6 -> {
                (arg as NavArgumentBuilder).type = NavType.LongType
                arg.defaultValue = -1L
                return Unit
            }
            7 -> {
                (arg as NavArgumentBuilder).type = NavType.LongType
                return Unit
            }
            8 -> {
                (arg as NavArgumentBuilder).type = NavType.LongType
                return Unit
            }
            // Cases 9 and 17 set inclusive directly and are meant to be used as a popUpTo block
            // themselves.
            9 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            // Each popUpTo case builds a fresh dispatcher with the next index to set inclusive, so
            // the named route is removed too. For example, with stack [sign_in, pin], navigating
            // with case 10 drops both entries before the target is added.
            10 -> {
                (arg as NavOptionsBuilder).popUpTo("sign_in", NavLambdaDispatcher(11) as PopUpToBuilder.() -> Unit)
                return Unit
            }
            11 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            12 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                return Unit
            }
            13 -> {
                (arg as NavOptionsBuilder).popUpTo("pin", NavLambdaDispatcher(14) as PopUpToBuilder.() -> Unit)
                return Unit
            }
            14 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            15 -> {
                (arg as NavOptionsBuilder).popUpTo("pin", NavLambdaDispatcher(16) as PopUpToBuilder.() -> Unit)
                return Unit
            }
            16 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            17 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            18 -> {
                (arg as NavOptionsBuilder).popUpTo("lock_offer", NavLambdaDispatcher(19) as PopUpToBuilder.() -> Unit)
                return Unit
            }
            19 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            20 -> {
                // Combines the inclusive pop of lock_offer with a single-top launch in one options
                // block.
                val f0 = arg as NavOptionsBuilder
                f0.popUpTo("lock_offer", NavLambdaDispatcher(21) as PopUpToBuilder.() -> Unit)
                f0.launchSingleTop = true
                return Unit
            }
            21 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            22 -> {
                (arg as NavOptionsBuilder).popUpTo("main", NavLambdaDispatcher(23) as PopUpToBuilder.() -> Unit)
                return Unit
            }
            23 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            24 -> {
                (arg as NavOptionsBuilder).popUpTo("customers_add", NavLambdaDispatcher(25) as PopUpToBuilder.() -> Unit)
                return Unit
            }
            25 -> {
                (arg as PopUpToBuilder).inclusive = true
                return Unit
            }
            else -> {
                // Any index above 25 or below 0 reaches this branch. The argument must be a Map,
                // or the cast throws.
                val vehicles = (arg as Map<*, *>)["vehicles"]
                // If vehicles is missing or not a List, the result is an empty list rather than an
                // error.
                val vehicleList = vehicles as? List<*> ?: return emptyList<Any?>()
                // Entries that are not maps, or that parseVehicle turns into null, are dropped.
                // For example, [map, 5, map] yields at most two vehicles.
                return vehicleList.mapNotNull { candidate ->
                    (candidate as? Map<String, Any?>)?.let(DtcUtils::parseVehicle)
                }
            }
        }
    }
}
