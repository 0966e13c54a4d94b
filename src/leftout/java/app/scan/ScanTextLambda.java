/*
 * Draws one of five text variants from a tag and a title string, picked by kind. Kinds 0, 1 and
 * the default read a z3.k_2 direction via composer.k(f3.o1_2.l), cache a ScanSemanticsLambda for
 * it in the composer and attach it to a modifier built from title. Kinds 0 and 1 also draw tag
 * wrapped by BidiKt.wrapWithIsolates in a style read via composer.k(p1.o4_2.a). Kind 2 draws tag
 * or title, and kind 3 draws title through BidiText with tag in its modifier.
 */
package app.scan;

import app.ui.theme.BidiKt;

public final class ScanTextLambda implements x8.e_2 {
    public final int kind;
    public final String tag;
    public final String title;

    /**
     * tag and title swap roles between kinds, so check each branch to see which one is drawn and
     * which one feeds the modifier.
     */
    public ScanTextLambda(String tag, String title, int kind) {
        this.kind = kind;
        this.tag = tag;
        this.title = title;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    // Skip when nothing changed and the composer allows skipping
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        z3.k_2 direction = (z3.k_2) composer.k(f3.o1_2.l);
                        String wrapped = BidiKt.wrapWithIsolates(tag);
                        n3.i0_2 textStyle = ((p1.n4_2) composer.k(p1.o4_2.a)).k;
                        f2.q_2 tagged = androidx.compose.ui.platform.a_2.a(f2.n_2.a, title);
                        // The section between composer.Q(5004770) and composer.p(false) caches the
                        // semantics object. A new ScanSemanticsLambda is built and stored with
                        // composer.a0 only when composer.d(direction.ordinal()) returns true or
                        // composer.G() yields t1.l_2.a; otherwise the cached one is reused.
                        composer.Q(5004770);
                        boolean changed = composer.d(direction.ordinal());
                        Object cached = composer.G();
                        if (changed || cached == t1.l_2.a) {
                            // Kind 0 builds the ScanSemanticsLambda with kind code 0, while kind 1
                            // and the default branch use 2 and 19, so each variant caches a
                            // differently coded object for the same direction.
                            cached = new ScanSemanticsLambda(0, direction);
                            composer.a0(cached);
                        }
                        x8.c_2 semantics = (x8.c_2) cached;
                        composer.p(false);
                        // The last mask is 65532 here, against 131070 in kind 2, and this call
                        // also passes a modifier and textStyle, where kind 2 passes nulls.
                        p1.i4_2.b(wrapped, l3.k_2.a(tagged, false, semantics), 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, textStyle, composer, 0, 0, 65532);
                    }
                    return j8.p_2.a;
                }
            case 1:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        z3.k_2 direction = (z3.k_2) composer.k(f3.o1_2.l);
                        String wrapped = BidiKt.wrapWithIsolates(tag);
                        n3.i0_2 textStyle = ((p1.n4_2) composer.k(p1.o4_2.a)).k;
                        f2.q_2 tagged = androidx.compose.ui.platform.a_2.a(f2.n_2.a, title);
                        composer.Q(5004770);
                        boolean changed = composer.d(direction.ordinal());
                        Object cached = composer.G();
                        if (changed || cached == t1.l_2.a) {
                            // The only difference from kind 0 is the ScanSemanticsLambda kind
                            // code, 2.
                            cached = new ScanSemanticsLambda(2, direction);
                            composer.a0(cached);
                        }
                        x8.c_2 semantics = (x8.c_2) cached;
                        composer.p(false);
                        p1.i4_2.b(wrapped, l3.k_2.a(tagged, false, semantics), 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, textStyle, composer, 0, 0, 65532);
                    }
                    return j8.p_2.a;
                }
            case 2:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        String text = tag;
                        // Falls back to the title when the text is blank
                        p1.i4_2.b(f9.i.C(text) ? title : text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0,
                                0, null, composer, 0, 0, 131070);
                    }
                    return j8.p_2.a;
                }
            case 3:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        n3.i0_2 bodyStyle = ((p1.n4_2) composer.k(p1.o4_2.a)).m;
                        // title is the drawn text here, and the modifier string is tag, applied on
                        // top of androidx.compose.foundation.layout.b_2.f(f2.n_2.a, 8, 6). The
                        // style comes from field m rather than field k.
                        BidiKt.BidiText(0, 8, 0L,
                                androidx.compose.ui.platform.a_2.a(
                                        androidx.compose.foundation.layout.b_2.f(f2.n_2.a, 8, 6), tag),
                                title, bodyStyle, composer);
                    }
                    return j8.p_2.a;
                }
            default:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        z3.k_2 direction = (z3.k_2) composer.k(f3.o1_2.l);
                        f2.q_2 tagged = androidx.compose.ui.platform.a_2.a(f2.n_2.a, title);
                        composer.Q(5004770);
                        boolean changed = composer.d(direction.ordinal());
                        Object cached = composer.G();
                        if (changed || cached == t1.l_2.a) {
                            cached = new ScanSemanticsLambda(19, direction);
                            composer.a0(cached);
                        }
                        x8.c_2 semantics = (x8.c_2) cached;
                        composer.p(false);
                        // The default branch draws tag unwrapped and passes null for the style,
                        // with 12 as the second argument where kind 3 passes 8.
                        BidiKt.BidiText(0, 12, 0L, l3.k_2.a(tagged, false, semantics), tag, null, composer);
                    }
                    return j8.p_2.a;
                }
        }
    }
}
