/*
 * Draws one fixed piece of scan text or a back icon, chosen by kind, and is shared through eight
 * static instances, one for each kind from 0 to 7. Each call reads the composer from the first
 * argument and the changed bits from the second. When those bits allow it, the branch calls
 * composer.L and draws nothing. Otherwise kinds 0 to 4 and 6 pass a string resource to p1.i4_2.b,
 * and kinds 5 and 7 pass an icon and the back string to p1.m1.b.
 */
package app.scan;

import net.mivalin.elmbridge.R;

public final class ScanLabelLambda implements x8.e_2 {
    public static final ScanLabelLambda WIFI_ADDRESS_LABEL = new ScanLabelLambda(0);
    public static final ScanLabelLambda MILEAGE_MANUAL_LABEL = new ScanLabelLambda(1);
    public static final ScanLabelLambda CLEAR_TITLE_LABEL = new ScanLabelLambda(2);
    public static final ScanLabelLambda MILEAGE_LABEL = new ScanLabelLambda(3);
    public static final ScanLabelLambda CLEAR_BODY_LABEL = new ScanLabelLambda(4);
    public static final ScanLabelLambda BACK_ICON = new ScanLabelLambda(5);
    public static final ScanLabelLambda SEARCH_LABEL = new ScanLabelLambda(6);
    public static final ScanLabelLambda BACK_ICON_ALT = new ScanLabelLambda(7);
    /**
     * Any kind outside 0 to 6 lands in the default branch, which draws exactly what kind 5 draws.
     */
    public final int kind;

    public ScanLabelLambda(int kind) {
        this.kind = kind;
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
                        p1.i4_2.b(o7.ub.a(R.string.scan_wifi_address, composer), null, 0L, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return j8.p_2.a;
                }
            case 1:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        // Unlike kinds 0, 3, 4 and 6, this call gives p1.i4_2.b a second argument:
                        // a modifier built from f2.n_2.a and the string scan-mileage-manual. The
                        // two int arguments after the composer change from 0 and 131070 to 48 and
                        // 131068.
                        p1.i4_2.b(o7.ub.a(R.string.scan_mileage_manual, composer),
                                androidx.compose.ui.platform.a_2.a(f2.n_2.a, "scan-mileage-manual"), 0L, 0L, null, null,
                                0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
                    }
                    return j8.p_2.a;
                }
            case 2:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        // Follows the same pattern as kind 1, with the clear title string and
                        // scan-res-clear-dialog as the modifier string.
                        p1.i4_2.b(o7.ub.a(R.string.scan_res_clear_title, composer),
                                androidx.compose.ui.platform.a_2.a(f2.n_2.a, "scan-res-clear-dialog"), 0L, 0L, null,
                                null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
                    }
                    return j8.p_2.a;
                }
            case 3:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        p1.i4_2.b(o7.ub.a(R.string.scan_mileage, composer), null, 0L, 0L, null, null, 0L, null, 0L,
                                0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return j8.p_2.a;
                }
            case 4:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        p1.i4_2.b(o7.ub.a(R.string.scan_res_clear_body, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return j8.p_2.a;
                }
            case 5:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        // The icon comes from o7.jd.a() and its text from R.string.back, passed
                        // with null, 0L, 0 and 12; the default branch makes the identical call.
                        p1.m1.b(o7.jd.a(), o7.ub.a(R.string.back, composer), null, 0L, composer, 0, 12);
                    }
                    return j8.p_2.a;
                }
            case 6:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        p1.i4_2.b(o7.ub.a(R.string.scan_search, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return j8.p_2.a;
                }
            default:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        // BACK_ICON_ALT reaches this branch and gets the same output as BACK_ICON.
                        p1.m1.b(o7.jd.a(), o7.ub.a(R.string.back, composer), null, 0L, composer, 0, 12);
                    }
                    return j8.p_2.a;
                }
        }
    }
}
