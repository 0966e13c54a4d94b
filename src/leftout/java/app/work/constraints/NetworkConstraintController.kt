/*
 * Network constraint controller whose state is a flow built per collector, while its synchronous
 * check never reports a constraint.
 */
package app.work.constraints

import android.net.ConnectivityManager
import app.constraints.ConstraintControllerContract
import app.session.RawPoint
import app.work.WorkConstraints
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class NetworkConstraintController(
    val connectivityManager: ConnectivityManager,
) : ConstraintControllerContract {

    val delayMs: Long = TIMEOUT_MS

    override fun isCurrentlyConstrained2(workSpec: RawPoint): Boolean {
        // A spec carrying a network request throws here; any other spec gets false.
        if (hasNetworkRequest(workSpec)) {
            throw IllegalStateException(
                "isCurrentlyConstrained() must never be called on" +
                    "NetworkRequestConstraintController. isCurrentlyConstrained() is called only on " +
                    "older platforms where NetworkRequest isn't supported"
            )
        }
        return false
    }

    override fun hasNetworkRequest(workSpec: RawPoint): Boolean =
        workSpec.constraints.networkRequest != null

    override fun observeConstraints(constraints: WorkConstraints): Flow<Any?> =
        channelFlow {
            // channelFlow is cold, so each collector runs this block again with its own producer
            // scope to send through.
            observeConstraintsBlock(constraints, this)
        }
}
