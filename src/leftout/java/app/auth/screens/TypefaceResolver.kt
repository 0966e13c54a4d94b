package app.auth.screens

import android.graphics.Typeface
import android.os.Build
import app.text.FontRequest
import app.text.FontWeight
import app.text.TypefaceFactory

object TypefaceResolver {

    /**
     * Fakes bold and/or italic on [base] when the font cannot supply the
     * requested weight or style.
     *
     * [source] selects what may be faked: 1 weight and style, 2 weight only, 3 style only.
     * A [base] that is not a Typeface, or that needs nothing faked, is returned unchanged.
     */
    fun resolveTypeface(
        source: Int,
        base: Any,
        requestedRequest: FontRequest,
        actualWeight: FontWeight,
        actualStyle: Int
    ): Any {
        if (base !is Typeface) return base

        // Evaluate if we need adjustment
        val needsWeightAdjustment = (source == 1 || source == 2) &&
                requestedRequest.weight != actualWeight &&
                actualWeight >= FontWeight.BoldThreshold &&
                requestedRequest.weight.weight < FontWeight.BoldThreshold.weight

        // Any style other than Typeface.NORMAL counts here, but only for sources 1 and 3.
        val needsStyleAdjustment = (source == 1 || source == 3) &&
                actualStyle != Typeface.NORMAL

        // Fast path: nothing to fake
        if (!needsStyleAdjustment && !needsWeightAdjustment) {
            return base
        }

        // Dynamic instantiation based on OS API support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The requested weight is kept unless bold is being faked. Then the actual weight
            // replaces it: requested 400 with actual 700 gives 700, if 700 reaches BoldThreshold.
            val targetWeight = if (needsWeightAdjustment) actualWeight.weight else requestedRequest.weight.weight
            val isItalic = needsStyleAdjustment && actualStyle == 1
            return TypefaceFactory.create(base, targetWeight, isItalic)
        } else {
            val isItalic = needsStyleAdjustment && actualStyle == 1
            // Before API 28, Typeface.create takes only a style constant, so a faked weight can
            // only become BOLD or BOLD_ITALIC.
            val targetStyle = if (needsWeightAdjustment && isItalic) Typeface.BOLD_ITALIC
                else if (needsWeightAdjustment) Typeface.BOLD
                else if (isItalic) Typeface.ITALIC
                else Typeface.NORMAL

            return Typeface.create(base, targetStyle)
        }
    }
}
