/*
 * Reads owner's start progress for kind 0, end progress otherwise, as Float.
 */
package session

class ProgressFraction(
	val owner: ProgressHolder,
	val kind: Int
) : () -> Float {
	override fun invoke(): Float = when (kind) {
		0 -> owner.state.startProgress.value().toFloat()
		else -> owner.state.endProgress.value().toFloat()
	}
}
