/*
 * Implements a two-argument composable callback whose behaviour depends on which public
 * constructor built it, recorded in the private kind field. Kind 0 shows a ContentFrame with the
 * stored boolean and inner callback. Kind 1 provides an enabled or disabled content color from the
 * stored ContentColors to a remembered content slot. Each branch reads only the fields its own
 * constructor filled, so its !! assertions hold.
 */
package app.launcher

import app.composable.ComposableLambdas
import app.graphics.ColorValue
import app.material.ContentColors
import app.material.ContentSlot
import app.material.ThemeLocals
import app.runtime.ComposerState
import app.runtime.LocalProviders
import app.shared.ContentFrame

class ComposeContent private constructor(
    private val kind: Int,
    private val state: Boolean,
    private val enabled: Function2<Any?, Any?, Any?>?,
    private val model: ContentColors?
) : Function2<Any?, Any?, Any?> {

    constructor(model: ContentColors, state: Boolean) : this(1, state, null, model)

    constructor(
        state: Boolean,
        enabled: Function2<Any?, Any?, Any?>,
        changed: Int
    ) : this(0, state, enabled, null)

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (kind) {
            0 -> {
                ContentFrame.show(
                    state,
                    enabled!!,
                    composer as ComposerState,
                    1
                )
                return Unit
            }
            else -> {
                val composerState = composer as ComposerState
                val intValue = (changed as Number).toInt()
                val colors = model!!
                // The low two bits of changed equal 2 when nothing changed; for example, changed =
                // 6 gives 6 and 3 = 2, so work is skipped if the composer allows it.
                if ((intValue and 3) == 2 && composerState.canSkip()) {
                    composerState.skip()
                } else {
                    composerState.startGroup(1264683960)
                    composerState.endGroup(false)
                    val local = ThemeLocals.contentColor
                    // The state flag chooses between the two colors held by the model.
                    val color = if (state) colors.enabledColor else colors.disabledColor
                    val provided = local.provides(ColorValue(color))
                    // The chosen color is bound to the content color local for the nested content
                    // remembered below.
                    LocalProviders.provide(
                        provided,
                        ComposableLambdas.remember(-1728894036, ContentSlot(2, 13), composerState),
                        composerState,
                        56
                    )
                }
                return Unit
            }
        }
    }
}
