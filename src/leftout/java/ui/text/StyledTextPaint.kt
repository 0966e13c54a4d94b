/*
 * Keeps a TextPaint in step with styled text settings: color, brush, draw style, shadow and
 * decoration. Each setter remembers the last value it applied and returns early when given null or
 * the same value again. Color, shader and stroke changes go through one shared wrapper that is
 * created on first use. A shader brush gets its shader built once and cached, and it is rebuilt
 * only when the brush or the size changes.
 */
package ui.text

import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import e3.l0_2
import l2.c_2
import m2.j_2
import m2.m0_2
import m2.p0_2
import m2.q0_2
import m2.r_2
import m2.t0_2
import o2.e_2
import o2.g_2
import o2.h_2
import app.auth.screens.ke
import t1.a0_2

class StyledTextPaint(flags: Int) : TextPaint(flags) {

    var paintWrapper: j_2? = null
    /**
     * Shader cache: the built value plus the brush and packed size it was built from. The methods
     * here always set or clear all three together.
     */
    var shaderValue: a0_2<*>? = null
    var shaderSource: r_2? = null
    var shaderSize: l2.f? = null
    var textDecoration: y3.j_2? = null
    var shadow: q0_2? = null
    var drawStyle: e_2? = null

    /**
     * Built on first read and stored, so every later call uses the same wrapper over this paint.
     */
    val wrapper: j_2
        get() = paintWrapper ?: j_2(this).also {
            paintWrapper = it
        }

    @JvmField var colorArgb: Int = 0

    fun applyColor(color: Int) {
        // colorArgb starts at 0, so a first call with color 0 does nothing.
        if (color == colorArgb) return

        wrapper.d(color)

        colorArgb = color
    }

    /**
     * A solid brush (t0_2) becomes a plain color, with alpha folded in by ke.a. A shader brush
     * (p0_2) reuses or rebuilds the cached shader and then sets alpha separately.
     */
    fun applyBrush(brush: r_2?, size: Long, alpha: Float) {
        if (brush == null) {
            shaderValue = null
            shaderSource = null
            shaderSize = null
            setShader(null)
            return
        }

        if (brush is t0_2) {
            applyColorLong(ke.a(alpha, brush.a))
        } else if (brush is p0_2) {
            val srcChange = (shaderSource != brush)
            val previous = shaderSize
            // If no size is cached yet, it counts as a change, so the first shader brush always
            // tries to build.
            val sameSize = if (previous == null) false else l2.f.a(previous.a, size)
            if (srcChange || !sameSize) {
                // Both packed halves are NaN: there is no size to build a shader for yet
                if (size != 9205357640488583168L) {
                    shaderSource = brush
                    shaderSize = l2.f(size)
                    shaderValue = t1.d_2.D(l0_2(1, size, brush))
                }
            }
            // If nothing was ever built because the size was unspecified, the shader passed here
            // is null.
            wrapper.h(shaderValue?.value as Shader?)
            TextPaintAlpha.setAlpha(this, alpha)
        }
    }

    fun applyColorLong(color: Long) {
        // A value of 16L leaves both the color and the shader untouched.
        if (color == 16L) return

        setColor(m0_2.x(color))
        // Clears the shader cache, so the next shader brush builds a new shader.
        shaderValue = null
        shaderSource = null
        shaderSize = null
        setShader(null)
    }

    fun applyDrawStyle(style: e_2?) {
        if (style == null || style == drawStyle)
            return

        drawStyle = style
        // The fill style only sets FILL. A stroke style (h_2) sets its width a and miter b,
        // applies c and d through the wrapper, and clears the path effect.
        if (style.equals(g_2.a)) {
            setStyle(Paint.Style.FILL)
        } else if (style is h_2) {
            wrapper.l(1)
            wrapper.k(style.a)
            (wrapper.b as Paint).strokeMiter = style.b
            wrapper.j(style.d)
            wrapper.i(style.c)
            (wrapper.b as Paint).pathEffect = null
        }
    }

    fun applyShadow(shadow: q0_2?) {
        if (shadow == null || this.shadow == shadow) {
            return
        }

        this.shadow = shadow
        // Any shadow other than q0_2.d sets a layer with offsets taken from b and color taken from
        // a.
        if (shadow == q0_2.d) {
            clearShadowLayer()
        } else {
            // A zero radius would remove the shadow layer
            setShadowLayer(
                if (shadow.c == 0.0f) Float.MIN_VALUE else shadow.c,
                    c_2.d(shadow.b),
                    c_2.e(shadow.b),
                    m0_2.x(shadow.a)
            )
        }
    }

    fun applyTextDecoration(decoration: y3.j_2?) {
        if (decoration == null || textDecoration == decoration)
            return
        textDecoration = decoration
        // Bit test: for example, a=3 sets both flags, while a=2 sets only strike-through.
        isUnderlineText = (decoration.a or 1) == decoration.a
        isStrikeThruText = (decoration.a or 2) == decoration.a
    }
}
