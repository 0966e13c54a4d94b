/*
 * Maps a constraint controller to the simple name of its runtime class.
 */
package app.work.constraints

import app.constraints.ConstraintControllerContract

internal object ControllerNameFunction : (ConstraintControllerContract) -> String {
    override fun invoke(controller: ConstraintControllerContract): String =
        controller.javaClass.simpleName
}
