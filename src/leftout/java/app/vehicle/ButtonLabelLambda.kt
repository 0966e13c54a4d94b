/*
 * Supplies the label content for a family of buttons through one reusable callback class whose
 * integer variant picks what is emitted. Each call to a first checks the changed flags and the
 * composer. When skipping is allowed, it only calls L. Otherwise a when on variant passes a string
 * resource through ub.a into i4_2.b. Variants 14 and 15 also build a vector icon on first use,
 * keep it in the shared fields vd.a or od.a, and hand it to p1.m1.b before the text. The companion
 * holds one instance per variant, 0 through 28, so the same instance can be shared wherever that
 * label is needed.
 */
package app.vehicle

import net.mivalin.elmbridge.R
import app.scan2.od
import app.scan2.ub
import app.scan2.vd
import app.ui3.i4_2
import app.ui3.n4_2
import app.ui3.o4_2
import t1.o_2

/**
 * variant is fixed at construction and read on every call. Values 0 to 27 select their own branch,
 * and any other value, including the 28 used by EditVehicle or a negative number, falls to the
 * else branch with R.string.edit_vehicle.
 */
class ButtonLabelLambda(@JvmField val variant: Int) : x8.f<Any?, Any?, Any?, Any?> {

    /**
     * Only composer and changed are used, and scope is ignored. The casts below throw if composer
     * is not an o_2 or changed is not a Number, and a null for either also fails the cast.
     */
    override fun a(scope: Any?, composer: Any?, changed: Any?): Any? {
        val composerImpl = composer as o_2
        // The mask 0x11 keeps bits 0 and 4. For changed = 16 the result is 16, so skipping then
        // depends on composerImpl.x(). For changed = 17 or 0 the result is 17 or 0, and the when
        // runs without x() being called, because && stops at the first false test.
        val changedFlags = (changed as Number).toInt()
        // Nothing to redraw when the inputs are unchanged and the composer may skip.
        if ((changedFlags and 0x11) == 16 && composerImpl.x()) {
            // In the skip branch, L is the only call made on the composer, and no when branch
            // runs.
            composerImpl.L()
        } else {
            // Each branch makes one i4_2.b call with the string obtained through ub.a and the same
            // composer. Most branches pass null, zero or false for every other argument and 131070
            // as the last.
            when (variant) {
                0 -> i4_2.b(ub.a(R.string.cust_save_only, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                1 -> i4_2.b(ub.a(R.string.cust_save_and_vehicle, composerImpl), null, 0L, 0L, null, null,
                    0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                2 -> i4_2.b(ub.a(R.string.veh_add_plate_details, composerImpl), null, 0L, 0L, null, null,
                    0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                3 -> i4_2.b(ub.a(R.string.veh_type_vin, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                4 -> i4_2.b(ub.a(R.string.veh_read_from_car, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                5 -> i4_2.b(ub.a(R.string.veh_next, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                6 -> i4_2.b(ub.a(R.string.veh_save, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                7 -> i4_2.b(ub.a(R.string.veh_skip_step, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                // Variant 8 uses the same resource as variant 22. It is the only text branch that
                // reads composerImpl.k(o4_2.a), casts the result to n4_2 and passes its field h as
                // the fourteenth argument. Its last argument is 65534, which is 131070 minus
                // 65536. The cast throws if k returns anything other than an n4_2.
                8 -> i4_2.b(ub.a(R.string.veh_not_listed, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, (composerImpl.k(o4_2.a) as n4_2).h, composerImpl, 0, 0, 65534)
                9 -> i4_2.b(ub.a(R.string.cust_plate_save, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                10 -> i4_2.b(ub.a(R.string.scan, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0,
                    false, 0, 0, null, composerImpl, 0, 0, 131070)
                11 -> i4_2.b(ub.a(R.string.cust_retry, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                12 -> i4_2.b(ub.a(R.string.cust_add_plate, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                13 -> i4_2.b(ub.a(R.string.cust_cancel, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                14 -> {
                    // The icon is built once and cached for later use.
                    var icon: s2.f? = vd.a
                    // vd.a lives outside this class, so once any call stores the icon there, every
                    // later call skips this block and reuses the stored object.
                    if (icon == null) {
                        // The absolute coordinates given below, such as 20,2 and 22,22, stay
                        // within the 0 to 24 range of the four 24.0f values passed here.
                        val builder = s2.e_2("Filled.Message", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val defaultFillType = s2.h0_2.a
                        val fill = m2.t0_2(m2.w_2.b)
                        // The calls that follow form four groups, each ended by e(): an outline
                        // starting at 20,2, then three groups starting at 18,14, 18,11 and 18,8.
                        val path = b0.t1_2(3)
                        path.n(20.0f, 2.0f)
                        path.l(4.0f, 2.0f)
                        path.h(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                        path.l(2.0f, 22.0f)
                        path.m(4.0f, -4.0f)
                        path.k(14.0f)
                        path.h(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.l(22.0f, 4.0f)
                        path.h(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        path.e()
                        path.n(18.0f, 14.0f)
                        path.l(6.0f, 14.0f)
                        path.u(-2.0f)
                        path.k(12.0f)
                        path.u(2.0f)
                        path.e()
                        path.n(18.0f, 11.0f)
                        path.l(6.0f, 11.0f)
                        path.l(6.0f, 9.0f)
                        path.k(12.0f)
                        path.u(2.0f)
                        path.e()
                        path.n(18.0f, 8.0f)
                        path.l(6.0f, 8.0f)
                        path.l(6.0f, 6.0f)
                        path.k(12.0f)
                        path.u(2.0f)
                        path.e()
                        // path.J and the fill built from m2.w_2.b go together to s2.e_2.a before
                        // builder.b() produces the icon, so the stored icon is made from this
                        // path.
                        s2.e_2.a(builder, path.J, fill)
                        icon = builder.b()
                        vd.a = icon
                    }
                    // The icon is passed to p1.m1.b before the label, so it is emitted first. The
                    // label then gets a value from b_2.h, with 8.0f as its first number, 48 in
                    // place of 0, and a last argument of 131068, two less than in the plain text
                    // branches.
                    p1.m1.b(icon, null, null, 0L, composerImpl, 48, 12)
                    i4_2.b(ub.a(R.string.cust_message, composerImpl),
                        androidx.compose.foundation.layout.b_2.h(f2.n_2.a, 8.0f, 0.0f, 0.0f, 0.0f, 14), 0L, 0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 48, 0, 131068)
                }
                15 -> {
                    // The icon is built once and cached for later use.
                    var icon: s2.f? = od.a
                    if (icon == null) {
                        // This follows the same pattern as variant 14 but uses its own cache in
                        // od.a, so the call icon and the message icon are checked and stored
                        // independently.
                        val builder = s2.e_2("Filled.Call", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val defaultFillType = s2.h0_2.a
                        val fill = m2.t0_2(m2.w_2.b)
                        // Unlike the message icon, this path is a single group, running from
                        // 20.01,15.38 to its one e() call.
                        val path = b0.t1_2(3)
                        path.n(20.01f, 15.38f)
                        path.h(-1.23f, 0.0f, -2.42f, -0.2f, -3.53f, -0.56f)
                        path.h(-0.35f, -0.12f, -0.74f, -0.03f, -1.01f, 0.24f)
                        path.m(-1.57f, 1.97f)
                        path.h(-2.83f, -1.35f, -5.48f, -3.9f, -6.89f, -6.83f)
                        path.m(1.95f, -1.66f)
                        path.h(0.27f, -0.28f, 0.35f, -0.67f, 0.24f, -1.02f)
                        path.h(-0.37f, -1.11f, -0.56f, -2.3f, -0.56f, -3.53f)
                        path.h(0.0f, -0.54f, -0.45f, -0.99f, -0.99f, -0.99f)
                        path.j(4.19f)
                        path.g(3.65f, 3.0f, 3.0f, 3.24f, 3.0f, 3.99f)
                        path.g(3.0f, 13.28f, 10.73f, 21.0f, 20.01f, 21.0f)
                        path.h(0.71f, 0.0f, 0.99f, -0.63f, 0.99f, -1.18f)
                        path.u(-3.45f)
                        path.h(0.0f, -0.54f, -0.45f, -0.99f, -0.99f, -0.99f)
                        path.e()
                        s2.e_2.a(builder, path.J, fill)
                        icon = builder.b()
                        od.a = icon
                    }
                    // The ordering and arguments match the message branch and differ only in the
                    // icon and R.string.cust_call.
                    p1.m1.b(icon, null, null, 0L, composerImpl, 48, 12)
                    i4_2.b(ub.a(R.string.cust_call, composerImpl),
                        androidx.compose.foundation.layout.b_2.h(f2.n_2.a, 8.0f, 0.0f, 0.0f, 0.0f, 14), 0L, 0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 48, 0, 131068)
                }
                // Variants 11, 16, 20, 23, 26 and 27 all pass R.string.cust_retry with identical
                // arguments, so their output is the same and only the companion field names tell
                // them apart.
                16 -> i4_2.b(ub.a(R.string.cust_retry, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                17 -> i4_2.b(ub.a(R.string.cust_offline, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                18 -> i4_2.b(ub.a(R.string.cust_load_more, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                19 -> i4_2.b(ub.a(R.string.edit_save, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                20 -> i4_2.b(ub.a(R.string.cust_retry, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                21 -> i4_2.b(ub.a(R.string.edit_cancel, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                // Variant 22 passes null where variant 8 passes the n4_2 value, and it uses the
                // usual 131070.
                22 -> i4_2.b(ub.a(R.string.veh_not_listed, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                23 -> i4_2.b(ub.a(R.string.cust_retry, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                24 -> i4_2.b(ub.a(R.string.veh_save_step, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                25 -> i4_2.b(ub.a(R.string.veh_skip_for_now, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                26 -> i4_2.b(ub.a(R.string.cust_retry, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                27 -> i4_2.b(ub.a(R.string.cust_retry, composerImpl), null, 0L, 0L, null, null, 0L, null,
                    0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
                else -> i4_2.b(ub.a(R.string.edit_vehicle, composerImpl), null, 0L, 0L, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070)
            }
        }
        // Every path, skipped or not, returns the same j8.p_2.a, so the result does not show which
        // branch ran.
        return j8.p_2.a
    }

    /**
     * Each field is created once, when the companion is initialised, and wraps the number shown,
     * running from 0 to 28 with no gaps. A new label needs a new when branch placed before else,
     * or it falls through to edit_vehicle.
     */
    companion object {
        @JvmField val SaveOnly = ButtonLabelLambda(0)
        @JvmField val SaveAndVehicle = ButtonLabelLambda(1)
        @JvmField val AddPlateDetails = ButtonLabelLambda(2)
        @JvmField val TypeVin = ButtonLabelLambda(3)
        @JvmField val ReadFromCar = ButtonLabelLambda(4)
        @JvmField val Next = ButtonLabelLambda(5)
        @JvmField val Save = ButtonLabelLambda(6)
        @JvmField val SkipStep = ButtonLabelLambda(7)
        @JvmField val NotListed = ButtonLabelLambda(8)
        @JvmField val PlateSave = ButtonLabelLambda(9)
        @JvmField val Scan = ButtonLabelLambda(10)
        @JvmField val RetryButton = ButtonLabelLambda(11)
        @JvmField val AddPlate = ButtonLabelLambda(12)
        @JvmField val Cancel = ButtonLabelLambda(13)
        @JvmField val Message = ButtonLabelLambda(14)
        @JvmField val Call = ButtonLabelLambda(15)
        @JvmField val RetryCustomer = ButtonLabelLambda(16)
        @JvmField val Offline = ButtonLabelLambda(17)
        @JvmField val LoadMore = ButtonLabelLambda(18)
        @JvmField val EditSave = ButtonLabelLambda(19)
        @JvmField val RetryEdit = ButtonLabelLambda(20)
        @JvmField val EditCancel = ButtonLabelLambda(21)
        @JvmField val NotListedAlt = ButtonLabelLambda(22)
        @JvmField val RetryPlate = ButtonLabelLambda(23)
        @JvmField val SaveStep = ButtonLabelLambda(24)
        @JvmField val SkipForNow = ButtonLabelLambda(25)
        @JvmField val RetryFallback = ButtonLabelLambda(26)
        @JvmField val RetryFinal = ButtonLabelLambda(27)
        /**
         * 28 has no branch of its own, so EditVehicle relies on the else case.
         */
        @JvmField val EditVehicle = ButtonLabelLambda(28)
    }
}
