/*
 * Composable lambda for one fault line. It draws the request's code through BidiText under a test
 * tag built from the fault code. The semantics object is remembered per layout direction, and the
 * text style combines a theme value with this.color. Nothing is drawn when the changed mask and
 * the composer's x() say the group can be skipped.
 */
package app.scan;

import app.ui.theme.BidiKt;

import app.ui3.n4_2;
import app.ui3.o4_2;

/**
 * Shows one fault line, tagged with its index for tests, in the body style
 * tinted with the given colour.
 */
public final class FaultBanner implements x8.e_2 {
    public final FaultLine request;
    public final int faultCode;
    public final long color;

    public FaultBanner(FaultLine request, int faultCode, long color) {
        this.request = request;
        this.faultCode = faultCode;
        this.color = color;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        t1.o_2 composer = (t1.o_2) o;
        // The body is skipped only when the low two bits of the mask equal 2 and x() holds; e.g. a
        // mask of 6 gives 6 & 3 = 2.
        if ((((Number) o1).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            z3.k_2 layoutDirection = (z3.k_2) composer.k(f3.o1_2.l);
            String string = this.request.code;
            // Example: fault code 12 yields the tag "fault-12".
            String str = "fault-" + this.faultCode;
            f2.q_2 modifier = androidx.compose.ui.platform.a_2.a(f2.n_2.a, str);
            composer.Q(5004770);
            boolean changed = composer.d(layoutDirection.ordinal());
            // The remembered semantics is read and, if needed, stored between Q and p(false), and
            // the Q key 5004770 stays fixed.
            Object rememberedValue = composer.G();
            // The semantics block is rebuilt only when the layout direction changes.
            if (changed || rememberedValue == t1.l_2.a) {
                rememberedValue = new DirectionSemantics(1, layoutDirection);
                composer.a0(rememberedValue);
            }
            x8.c_2 semantics = (x8.c_2) rememberedValue;
            composer.p(false);
            // The style comes from n3.i0_2.a, applied to the theme value's h field with this.color
            // as the colour argument.
            BidiKt.BidiText(0, 8, 0L, l3.k_2.a(modifier, false, semantics), string,
                    n3.i0_2.a(((n4_2) composer.k(o4_2.a)).h, this.color, 0L, null, null, 0L, 0L, null, 16777214), composer);
        }
        return j8.p_2.a;
    }
}
