/*
 * Renders one of four composable bodies, chosen by `kind`: a three-item navigation bar, a card
 * listing reader choices with a clear button, a live-data list item for a connection, and a
 * history list item that can show a loading indicator and set up a load-more effect.
 * ComposeContent2 is one Function3 that takes a receiver scope, a composer and a changed bitmask,
 * and casts its untyped captureA/B/C fields to whatever the chosen branch needs on each call.
 * Every branch first checks the changed bits and `x()` to decide whether to emit its content or
 * only call `L()`. Each callback is built inside a `Q(...)` … `p(false)` block and is rebuilt only
 * when its inputs report a change or nothing has been stored yet. The three navigation icons are
 * built once and kept in static slots that all later calls share.
 */
package app.ui

import androidx.compose.foundation.layout.FillElement
import app.advanced.AdvancedScreens
import app.advanced.ConnectionAction
import app.advanced.PackEntryComparator
import app.auth.screens.ComponentsKt
import app.auth.screens.NumberFormatting
import app.scan.ReaderChoice
import app.scan2.ReaderSettingsUi
import app.session2.BayState
import app.session2.ScanSession
import app.ui.main.AppScreens
import app.ui.theme.AppDimens
import app.ui.theme.AppTypography
import app.ui2.ItemComposables
import app.vehicle.LoadMoreEffect
import app.vehicle.VehicleHistoryUiState
import app.geometry.path.t1_2
import net.mivalin.elmbridge.R
import app.scan2.be
import app.scan2.ub
import app.scan2.yd
import app.scan2.zd
import app.ui3.b3
import app.ui3.g3
import app.ui3.i4_2
import app.ui3.n4_2
import app.ui3.o4_2
import app.auth.screens.df
import app.auth.screens.id

/**
 * Which capture fields are read, and as which types, depends on `kind`. Kind 0 reads String,
 * AppTypography and k5.b0_2. Kind 1 reads ArrayList, () -> Unit and Function1. Kind 2 reads
 * BayState, ScanSession and List. Any other kind reads VehicleHistoryUiState, List and () -> Unit.
 * A value of another type fails its cast with ClassCastException when that branch runs.
 */
class ComposeContent2(
    @JvmField val captureA: Any?,
    @JvmField val captureB: Any?,
    @JvmField val captureC: Any?,
    @JvmField val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * p0 is the receiver scope, p1 the composer, and p2 the changed bitmask, which arrives as a
     * Number and is turned into Int. Every branch returns Unit, so the result carries no data.
     */
    override operator fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        // `empty` is compared by identity with what `G()` returns. A match means nothing has been
        // stored at that slot yet, so the remember blocks below build their value instead of
        // reusing one.
        val empty = t1.l_2.a
        // Only 0, 1 and 2 have their own branches. Every other value, including 3 and any negative
        // number, runs the history branch under else.
        when (this.kind) {
            0 -> {
                // The same string s goes unchanged to all three navigation items, beside each
                // item's own key.
                val s = (captureA as String)
                val `$this$NavigationBar` = (p0 as b1.t0_2)
                val `$composer` = (p1 as t1.o_2)
                val `$changed` = (p2 as Number).toInt()
                val appTheme = (captureB as AppTypography)
                val navController = (captureC as k5.b0_2)
                // dirty starts as the caller's bits. When both bits of mask 6 are clear, the code
                // adds 4 or 2 depending on `f` applied to the scope. Example: with changed=0 and f
                // true, dirty becomes 4.
                var `$dirty` = `$changed`
                if ((`$changed` and 6) == 0) {
                    `$dirty` = `$dirty` or (if (`$composer`.f(`$this$NavigationBar`)) 4 else 2)
                }
                // Content is skipped only when dirty masked with 19 equals exactly 18 and `x()`
                // returns true. Example: dirty=18 gives 18 and 19 = 18, so the outcome rests on
                // `x()`. dirty=4 gives 4, so the body always runs.
                if (((`$dirty` and 19) != 18) || !`$composer`.x()) {
                    val customersLabel = ub.a(R.string.customers, `$composer`)
                    // yd.a is a static slot shared by every instance. The person icon is built
                    // only while it is null, and every later call reuses the stored vector.
                    var personIcon = yd.a
                    if (personIcon == null) {
                        val builder = s2.e_2("Filled.Person", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fill = m2.t0_2(m2.w_2.b)
                        val path = t1_2(3)
                        path.n(12.0f, 12.0f)
                        path.h(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f)
                        path.p(-1.79f, -4.0f, -4.0f, -4.0f)
                        path.p(-4.0f, 1.79f, -4.0f, 4.0f)
                        path.p(1.79f, 4.0f, 4.0f, 4.0f)
                        path.e()
                        path.n(12.0f, 14.0f)
                        path.h(-2.67f, 0.0f, -8.0f, 1.34f, -8.0f, 4.0f)
                        path.u(2.0f)
                        path.k(16.0f)
                        path.u(-2.0f)
                        path.h(0.0f, -2.66f, -5.33f, -4.0f, -8.0f, -4.0f)
                        path.e()
                        // The path is added to the builder with the fill, and only then does
                        // `builder.b()` give the finished vector. It is written back to yd.a so
                        // that the null check above fails from now on.
                        s2.e_2.a(builder, path.J, fill)
                        personIcon = builder.b()
                        yd.a = personIcon
                    }
                    val customersColor = appTheme.navItemColor
                    // Each Q(5004770) opens a block that the matching p(false) closes. The same
                    // number brackets all three callback blocks here and the remember blocks in
                    // the later branches, so the pairs must stay balanced.
                    `$composer`.Q(5004770)
                    // The callback is rebuilt when `h(navController)` is true or nothing is stored
                    // yet. Otherwise the stored ClickAction is reused, so the item receives the
                    // same instance on every pass.
                    val customersChanged = `$composer`.h(navController)
                    var rememberedValue = `$composer`.G()
                    if (customersChanged || rememberedValue === empty) {
                        // The second argument tells the three callbacks apart: 14 here, 15 for
                        // scan and 16 for settings, all on the same navController.
                        rememberedValue = ClickAction(navController, 14)
                        `$composer`.a0(rememberedValue)
                    }
                    val onCustomers = rememberedValue as () -> Unit
                    `$composer`.p(false)
                    // Kotlin's infix and/or run left to right, so this is (dirty and 14) or 48.
                    // Example: dirty=4 gives 4 or 48 = 52, and dirty=2 gives 50. The one value is
                    // passed to all three items.
                    val itemChanged = `$dirty` and 14 or 48
                    // Items are emitted in the fixed order customers, scan, settings. Reordering
                    // these calls reorders the bar.
                    AppScreens.showNavItem(
                        `$this$NavigationBar`,
                        "customers",
                        customersLabel,
                        personIcon,
                        s,
                        customersColor,
                        onCustomers,
                        `$composer`,
                        itemChanged
                    )

                    // Scan follows the same steps as customers: a label, an icon cached in zd.a, a
                    // remembered callback, then the item.
                    val scanLabel = ub.a(R.string.scan, `$composer`)
                    var qrIcon = zd.a
                    if (qrIcon == null) {
                        // The "Filled.QrCodeScanner" vector is built from many closed subpaths
                        // only while zd.a is null, and the result is stored back at 225.
                        val builder = s2.e_2("Filled.QrCodeScanner", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fill = m2.t0_2(m2.w_2.b)
                        val path = t1_2(3)
                        path.n(9.5f, 6.5f)
                        path.u(3.0f)
                        path.k(-3.0f)
                        path.u(-3.0f)
                        path.j(9.5f)
                        path.n(11.0f, 5.0f)
                        path.j(5.0f)
                        path.u(6.0f)
                        path.k(6.0f)
                        path.t(5.0f)
                        path.l(11.0f, 5.0f)
                        path.e()
                        path.n(9.5f, 14.5f)
                        path.u(3.0f)
                        path.k(-3.0f)
                        path.u(-3.0f)
                        path.j(9.5f)
                        path.n(11.0f, 13.0f)
                        path.j(5.0f)
                        path.u(6.0f)
                        path.k(6.0f)
                        path.t(13.0f)
                        path.l(11.0f, 13.0f)
                        path.e()
                        path.n(17.5f, 6.5f)
                        path.u(3.0f)
                        path.k(-3.0f)
                        path.u(-3.0f)
                        path.j(17.5f)
                        path.n(19.0f, 5.0f)
                        path.k(-6.0f)
                        path.u(6.0f)
                        path.k(6.0f)
                        path.t(5.0f)
                        path.l(19.0f, 5.0f)
                        path.e()
                        path.n(13.0f, 13.0f)
                        path.k(1.5f)
                        path.u(1.5f)
                        path.j(13.0f)
                        path.t(13.0f)
                        path.e()
                        path.n(14.5f, 14.5f)
                        path.j(16.0f)
                        path.t(16.0f)
                        path.k(-1.5f)
                        path.t(14.5f)
                        path.e()
                        path.n(16.0f, 13.0f)
                        path.k(1.5f)
                        path.u(1.5f)
                        path.j(16.0f)
                        path.t(13.0f)
                        path.e()
                        path.n(13.0f, 16.0f)
                        path.k(1.5f)
                        path.u(1.5f)
                        path.j(13.0f)
                        path.t(16.0f)
                        path.e()
                        path.n(14.5f, 17.5f)
                        path.j(16.0f)
                        path.t(19.0f)
                        path.k(-1.5f)
                        path.t(17.5f)
                        path.e()
                        path.n(16.0f, 16.0f)
                        path.k(1.5f)
                        path.u(1.5f)
                        path.j(16.0f)
                        path.t(16.0f)
                        path.e()
                        path.n(17.5f, 14.5f)
                        path.j(19.0f)
                        path.t(16.0f)
                        path.k(-1.5f)
                        path.t(14.5f)
                        path.e()
                        path.n(17.5f, 17.5f)
                        path.j(19.0f)
                        path.t(19.0f)
                        path.k(-1.5f)
                        path.t(17.5f)
                        path.e()
                        path.n(22.0f, 7.0f)
                        path.k(-2.0f)
                        path.t(4.0f)
                        path.k(-3.0f)
                        path.t(2.0f)
                        path.k(5.0f)
                        path.t(7.0f)
                        path.e()
                        path.n(22.0f, 22.0f)
                        path.u(-5.0f)
                        path.k(-2.0f)
                        path.u(3.0f)
                        path.k(-3.0f)
                        path.u(2.0f)
                        path.j(22.0f)
                        path.e()
                        path.n(2.0f, 22.0f)
                        path.k(5.0f)
                        path.u(-2.0f)
                        path.j(4.0f)
                        path.u(-3.0f)
                        path.j(2.0f)
                        path.t(22.0f)
                        path.e()
                        path.n(2.0f, 2.0f)
                        path.u(5.0f)
                        path.k(2.0f)
                        path.t(4.0f)
                        path.k(3.0f)
                        path.t(2.0f)
                        path.j(2.0f)
                        path.e()
                        s2.e_2.a(builder, path.J, fill)
                        qrIcon = builder.b()
                        zd.a = qrIcon
                    }
                    // Scan takes scanItemColor, while customers and settings both use
                    // navItemColor.
                    val scanColor = appTheme.scanItemColor
                    `$composer`.Q(5004770)
                    val scanChanged = `$composer`.h(navController)
                    var rememberedValue3 = `$composer`.G()
                    if (scanChanged || rememberedValue3 === empty) {
                        rememberedValue3 = ClickAction(navController, 15)
                        `$composer`.a0(rememberedValue3)
                    }
                    val onScan = rememberedValue3 as () -> Unit
                    `$composer`.p(false)
                    AppScreens.showNavItem(
                        `$this$NavigationBar`,
                        "scan",
                        scanLabel,
                        qrIcon,
                        s,
                        scanColor,
                        onScan,
                        `$composer`,
                        itemChanged
                    )

                    // Settings repeats the pattern, with its icon cached in be.a and a callback
                    // built with 16.
                    val settingsLabel = ub.a(R.string.settings, `$composer`)
                    var settingsIcon = be.a
                    if (settingsIcon == null) {
                        // The "Filled.Settings" vector is built once here and stored in be.a at
                        // 303, so later calls skip the path work.
                        val builder = s2.e_2("Filled.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fill = m2.t0_2(m2.w_2.b)
                        val path = t1_2(3)
                        path.n(19.14f, 12.94f)
                        path.h(0.04f, -0.3f, 0.06f, -0.61f, 0.06f, -0.94f)
                        path.h(0.0f, -0.32f, -0.02f, -0.64f, -0.07f, -0.94f)
                        path.m(2.03f, -1.58f)
                        path.h(0.18f, -0.14f, 0.23f, -0.41f, 0.12f, -0.61f)
                        path.m(-1.92f, -3.32f)
                        path.h(-0.12f, -0.22f, -0.37f, -0.29f, -0.59f, -0.22f)
                        path.m(-2.39f, 0.96f)
                        path.h(-0.5f, -0.38f, -1.03f, -0.7f, -1.62f, -0.94f)
                        path.l(14.4f, 2.81f)
                        path.h(-0.04f, -0.24f, -0.24f, -0.41f, -0.48f, -0.41f)
                        path.k(-3.84f)
                        path.h(-0.24f, 0.0f, -0.43f, 0.17f, -0.47f, 0.41f)
                        path.l(9.25f, 5.35f)
                        path.g(8.66f, 5.59f, 8.12f, 5.92f, 7.63f, 6.29f)
                        path.l(5.24f, 5.33f)
                        path.h(-0.22f, -0.08f, -0.47f, 0.0f, -0.59f, 0.22f)
                        path.l(2.74f, 8.87f)
                        path.g(2.62f, 9.08f, 2.66f, 9.34f, 2.86f, 9.48f)
                        path.m(2.03f, 1.58f)
                        path.g(4.84f, 11.36f, 4.8f, 11.69f, 4.8f, 12.0f)
                        path.p(0.02f, 0.64f, 0.07f, 0.94f)
                        path.m(-2.03f, 1.58f)
                        path.h(-0.18f, 0.14f, -0.23f, 0.41f, -0.12f, 0.61f)
                        path.m(1.92f, 3.32f)
                        path.h(0.12f, 0.22f, 0.37f, 0.29f, 0.59f, 0.22f)
                        path.m(2.39f, -0.96f)
                        path.h(0.5f, 0.38f, 1.03f, 0.7f, 1.62f, 0.94f)
                        path.m(0.36f, 2.54f)
                        path.h(0.05f, 0.24f, 0.24f, 0.41f, 0.48f, 0.41f)
                        path.k(3.84f)
                        path.h(0.24f, 0.0f, 0.44f, -0.17f, 0.47f, -0.41f)
                        path.m(0.36f, -2.54f)
                        path.h(0.59f, -0.24f, 1.13f, -0.56f, 1.62f, -0.94f)
                        path.m(2.39f, 0.96f)
                        path.h(0.22f, 0.08f, 0.47f, 0.0f, 0.59f, -0.22f)
                        path.m(1.92f, -3.32f)
                        path.h(0.12f, -0.22f, 0.07f, -0.47f, -0.12f, -0.61f)
                        path.l(19.14f, 12.94f)
                        path.e()
                        path.n(12.0f, 15.6f)
                        path.h(-1.98f, 0.0f, -3.6f, -1.62f, -3.6f, -3.6f)
                        path.p(1.62f, -3.6f, 3.6f, -3.6f)
                        path.p(3.6f, 1.62f, 3.6f, 3.6f)
                        path.o(13.98f, 15.6f, 12.0f, 15.6f)
                        path.e()
                        s2.e_2.a(builder, path.J, fill)
                        settingsIcon = builder.b()
                        be.a = settingsIcon
                    }
                    val settingsColor = appTheme.navItemColor
                    `$composer`.Q(5004770)
                    val settingsChanged = `$composer`.h(navController)
                    var rememberedValue2 = `$composer`.G()
                    if (settingsChanged || rememberedValue2 === empty) {
                        rememberedValue2 = ClickAction(navController, 16)
                        `$composer`.a0(rememberedValue2)
                    }
                    val onSettings = rememberedValue2 as () -> Unit
                    `$composer`.p(false)
                    AppScreens.showNavItem(
                        `$this$NavigationBar`,
                        "settings",
                        settingsLabel,
                        settingsIcon,
                        s,
                        settingsColor,
                        onSettings,
                        `$composer`,
                        itemChanged
                    )
                } else {
                    // When the skip test holds, `L()` is the only call made and none of the three
                    // items is emitted.
                    `$composer`.L()
                }
                return Unit
            }
            1 -> {
                val `$this$Card` = (p0 as b1.v_2)
                val `$composer` = (p1 as t1.o_2)
                val `$changed` = (p2 as Number).toInt()
                // The mask is 17 against 16, because this branch never adds receiver bits to the
                // changed value. Example: changed=16 gives 16 and 17 = 16, so skipping depends on
                // `x()`.
                if (((`$changed` and 17) != 16) || !`$composer`.x()) {
                    // The column's modifier starts from c_2.a combined with id.c and id.b, and
                    // then spacing 8 is applied to it through b_2.e.
                    val scrollModifier = id.c(androidx.compose.foundation.layout.c_2.a, id.b(`$composer`))
                    val spacing = 8f
                    val columnModifier = androidx.compose.foundation.layout.b_2.e(scrollModifier, spacing)
                    // The reader list must be an ArrayList whose items are all ReaderChoice, or
                    // the casts in the loop below throw.
                    val list = (captureA as ArrayList<*>)
                    val onClear = (captureB as () -> Unit)
                    val onSelect = (captureC as Function1<*, *>)
                    // Column layout node, written out as the compiler inlines it
                    val measurePolicy = b1.s_2.a(b1.j_2.c, f2.b_2.V, `$composer`, 0)
                    val compositeKeyHash = `$composer`.P
                    val localMap = `$composer`.m()
                    val materialized = f2.a_2.c(columnModifier, `$composer`)
                    val factory = e3.i.b
                    `$composer`.U()
                    // Exactly one of `l(factory)` or `d0()` runs, depending on O, before the R
                    // calls write the measure policy, local map and modifier.
                    if (`$composer`.O) {
                        `$composer`.l(factory)
                    } else {
                        `$composer`.d0()
                    }
                    t1.d_2.R(measurePolicy, `$composer`, e3.i.e)
                    t1.d_2.R(localMap, `$composer`, e3.i.d)
                    val setKeyHash = e3.i.f
                    // The key hash is written when O is true or when the value from `G()` differs
                    // from compositeKeyHash, and is left alone otherwise.
                    if (`$composer`.O || `$composer`.G() != compositeKeyHash) {
                        o7.u_2.v(compositeKeyHash, `$composer`, compositeKeyHash, setKeyHash)
                    }
                    t1.d_2.R(materialized, `$composer`, e3.i.c)
                    val chooseText = ub.a(R.string.set_reader_choose, `$composer`)
                    // The title style is the h field of the n4_2 value that `k` returns for
                    // o4_2.a, and the cast fails if that value has another type.
                    val titleStyle = (`$composer`.k(o4_2.a) as n4_2).h
                    i4_2.b(
                        chooseText, androidx.compose.foundation.layout.b_2.e(f2.n_2.a, spacing), 0L, 0L, null, null,
                        0L, null, 0L, 0, false, 0, 0, titleStyle, `$composer`, 48, 0, 65532
                    )
                    // This Q wraps the whole reader loop and is closed by the p(false) at 384.
                    // Each reader adds its own inner Q(-1633490746)/p(false) pair.
                    `$composer`.Q(-735362837)
                    val size = list.size
                    var index = 0
                    // size is read once before the loop. An empty list emits no options, leaving
                    // only the title and the clear button.
                    while (index < size) {
                        val reader = list[index] as ReaderChoice
                        index++
                        `$composer`.Q(-1633490746)
                        // The eager `or` means f is called on both onSelect and reader on every
                        // pass. A short-circuit `||` would skip the reader check whenever the
                        // first one returned true.
                        val readerChanged = `$composer`.f(onSelect) or `$composer`.f(reader)
                        var rememberedValue = `$composer`.G()
                        if (readerChanged || rememberedValue === empty) {
                            // Each option gets its own BoundAction holding onSelect, 6 and that
                            // reader, so selecting one option passes its own ReaderChoice.
                            rememberedValue = BoundAction(onSelect, 6, reader)
                            `$composer`.a0(rememberedValue)
                        }
                        val onReader = rememberedValue as () -> Unit
                        `$composer`.p(false)
                        ReaderSettingsUi.readerOption(reader, onReader, `$composer`, 0)
                    }
                    `$composer`.p(false)
                    val fillElement: FillElement = androidx.compose.foundation.layout.c_2.a
                    val controlSize: Float = AppDimens.controlSize
                    // The clear button calls onClear. Its modifier is built from fillElement and
                    // controlSize and then given the string "settings-reader-clear", and its label
                    // is ItemComposables.clearReaderLabel.
                    g3.f(
                        onClear,
                        androidx.compose.ui.platform.a_2.a(
                            androidx.compose.foundation.layout.c_2.b(
                                androidx.compose.foundation.layout.c_2.e(fillElement, controlSize, 0.0f, 2),
                                0.0f, controlSize, 1
                            ),
                            "settings-reader-clear"
                        ),
                        false, null, null, null, ItemComposables.clearReaderLabel,
                        `$composer`, 805306368, 508
                    )
                    // p(true) closes the node opened by `U()` at 348, after the title, the options
                    // and the clear button have been emitted into it.
                    `$composer`.p(true)
                } else {
                    `$composer`.L()
                }
                return Unit
            }
            2 -> {
                val `$this$item` = (p0 as c1.c_2)
                val `$composer` = (p1 as t1.o_2)
                val `$changed` = (p2 as Number).toInt()
                // captureB must be a ScanSession and captureA a BayState. captureC is only cast
                // later, at 523.
                val sessionUi = (captureB as ScanSession)
                val state = (captureA as BayState)
                if ((`$changed` and 17) != 16 || !`$composer`.x()) {
                    // The section header always comes first, before any connection check.
                    ComponentsKt.sectionHeader(ub.a(R.string.adv_nav_live, `$composer`), `$composer`, 0)
                    `$composer`.Q(1915483560)
                    val status = state.status
                    val samples: Iterable<*> = state.samples
                    // Any status other than the exact string "connected" shows the not-connected
                    // sentence. The speed and RPM rows below are still emitted in that case.
                    if (status != "connected") {
                        i4_2.b(
                            ub.a(R.string.adv_not_connected_sentence, `$composer`), null,
                            ComponentsKt.errorColor(`$composer`), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                            `$composer`, 0, 0, 131066
                        )
                    }
                    `$composer`.p(false)
                    val speedLabel = ub.a(R.string.adv_speed, `$composer`)
                    val speedLabelColor = ComponentsKt.mutedColor(`$composer`)
                    val spacing = 8f
                    val modifier = f2.n_2.a
                    // Each label gets padding from b_2.h with spacing 8 and is drawn in the muted
                    // color. The value under it uses valueColor and df.b(42).
                    i4_2.b(
                        speedLabel, androidx.compose.foundation.layout.b_2.h(modifier, 0.0f, spacing, 0.0f, 0.0f, 13),
                        speedLabelColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, `$composer`, 48, 0, 131064
                    )
                    // The value under the speed label comes from formatPidValue with "0D", and the
                    // one under the RPM label uses "0C". Both read the same BayState.
                    i4_2.b(
                        AdvancedScreens.formatPidValue(state, "0D", `$composer`), null,
                        ComponentsKt.valueColor(`$composer`), df.b(42), null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        `$composer`, 3072, 0, 131058
                    )
                    val rpmLabel = ub.a(R.string.adv_rpm, `$composer`)
                    val rpmLabelColor = ComponentsKt.mutedColor(`$composer`)
                    i4_2.b(
                        rpmLabel, androidx.compose.foundation.layout.b_2.h(modifier, 0.0f, spacing, 0.0f, 0.0f, 13),
                        rpmLabelColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, `$composer`, 48, 0, 131064
                    )
                    i4_2.b(
                        AdvancedScreens.formatPidValue(state, "0C", `$composer`), null,
                        ComponentsKt.valueColor(`$composer`), df.b(42), null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        `$composer`, 3072, 0, 131058
                    )
                    `$composer`.Q(1915498853)
                    // The disconnect button appears only when status equals "connected", so it and
                    // the warning at 416 never show together.
                    if (state.status == "connected") {
                        val disconnectLabel = ub.a(R.string.adv_disconnect, `$composer`)
                        `$composer`.Q(5004770)
                        val sessionChanged = `$composer`.h(sessionUi)
                        var rememberedValue = `$composer`.G()
                        if (sessionChanged || rememberedValue === empty) {
                            // ConnectionAction(sessionUi, 8) is rebuilt only when `h(sessionUi)`
                            // is true or nothing is stored yet.
                            rememberedValue = ConnectionAction(sessionUi, 8)
                            `$composer`.a0(rememberedValue)
                        }
                        val actionCallback = rememberedValue as () -> Unit
                        `$composer`.p(false)
                        ComponentsKt.textButton(disconnectLabel, actionCallback, false, false, `$composer`, 0, 12)
                    }
                    `$composer`.p(false)
                    `$composer`.Q(5004770)
                    // The whole pack computation reruns only when `f(samples)` is true or nothing
                    // is stored yet. Otherwise the stored list is reused unchanged.
                    val samplesChanged = `$composer`.f(samples)
                    var packEntries = `$composer`.G()
                    if (samplesChanged || packEntries === empty) {
                        // keep only "pack:" samples, then one entry per pid
                        val packSamples = ArrayList<Any?>()
                        for (sample in samples) {
                            // Each sample must be a Map. A missing or null "pid" is dropped before
                            // the "pack:" test.
                            val pidText = (sample as Map<*, *>)["pid"]?.toString()
                            if (pidText != null && f9.p_2.m(pidText, "pack:", false)) {
                                packSamples.add(sample)
                            }
                        }
                        // LinkedHashMap keeps the order in which pids first appear. Example: pids
                        // "pack:a", "pack:b", "pack:a" give two groups, a with two samples and
                        // then b with one.
                        val byPid = LinkedHashMap<String, MutableList<Any?>>()
                        val count = packSamples.size
                        var index = 0
                        while (index < count) {
                            val sample = packSamples[index]
                            index++
                            val pid = (sample as Map<*, *>)["pid"].toString()
                            var group = byPid[pid]
                            if (group == null) {
                                group = ArrayList()
                                byPid[pid] = group
                            }
                            group.add(sample)
                        }
                        val perPid = ArrayList<Map<*, *>>()
                        for (entry in byPid.entries) {
                            // F yields one sample per group. A null result drops that pid from the
                            // output.
                            val picked = k8.l_2.F(entry.value) as Map<*, *>?
                            if (picked != null) {
                                perPid.add(picked)
                            }
                        }
                        // The list from L with PackEntryComparator is stored so that later passes
                        // with unchanged samples reuse it.
                        packEntries = k8.l_2.L(perPid, PackEntryComparator())
                        `$composer`.a0(packEntries)
                    }
                    val packList = packEntries as List<*>
                    `$composer`.p(false)
                    `$composer`.Q(1915515431)
                    // With no pack entries, neither the subheader nor any rows are emitted.
                    if (!packList.isEmpty()) {
                        ComponentsKt.subsectionHeader(ub.a(R.string.adv_pack_live, `$composer`), `$composer`, 0)
                        // Rows come from `M(packList, 14)` rather than from packList directly, and
                        // each entry is cast to a Map.
                        for (entry in k8.l_2.M(packList, 14) as List<Map<*, *>>) {
                            val rawValue = entry["value"]
                            // A value that is not a Number gives empty text, and a missing unit
                            // gives "". A missing name becomes the text "null" through toString.
                            val number = if (rawValue is Number) rawValue else null
                            val valueText = number?.let { NumberFormatting.formatValue(it.toDouble()) } ?: ""
                            val unit = entry["unit"]?.toString() ?: ""
                            // Example: name "Cell", a non-number value and no unit build "Cell · "
                            // followed by a space, and that string is passed to f9.i.O before
                            // display.
                            val line = f9.i.O(entry["name"].toString() + " \u00b7 " + valueText + " " + unit).toString()
                            val lineColor = ComponentsKt.valueColor(`$composer`)
                            i4_2.b(
                                line, androidx.compose.foundation.layout.b_2.g(modifier, 0.0f, 2f, 1), lineColor, 0L,
                                null, null, 0L, null, 0L, 0, false, 0, 0, null, `$composer`, 48, 0, 131064
                            )
                        }
                    }
                    `$composer`.p(false)
                    ComponentsKt.subsectionHeader(ub.a(R.string.adv_supported, `$composer`), `$composer`, 0)
                    // The supported-pid text comes from findPidNumber with the same session and
                    // state used above.
                    i4_2.b(
                        AdvancedScreens.findPidNumber(sessionUi, state), null, ComponentsKt.mutedColor(`$composer`),
                        0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, `$composer`, 0, 0, 131066
                    )
                    // The no-pid-list message appears only when captureC is an empty list. Any
                    // non-empty list emits nothing further.
                    if ((captureC as List<*>).isEmpty()) {
                        i4_2.b(
                            ub.a(R.string.adv_no_pid_list, `$composer`), null, ComponentsKt.mutedColor(`$composer`),
                            0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, `$composer`, 0, 0, 131066
                        )
                    }
                } else {
                    `$composer`.L()
                }
                return Unit
            }
            else -> {
                val `$this$item` = (p0 as c1.c_2)
                val `$composer` = (p1 as t1.o_2)
                val `$changed` = (p2 as Number).toInt()
                // The load-more callback is cast up front because it is the key of the remember
                // block below.
                val onLoadMore = (captureC as () -> Unit)
                if (((`$changed` and 17) != 16) || !`$composer`.x()) {
                    `$composer`.Q(1442884567)
                    // The indicator appears only while loadingMore is true. It gets spacing 16
                    // through b_2.e and the string "history-loading-more".
                    if ((captureA as VehicleHistoryUiState).loadingMore) {
                        b3.a(
                            androidx.compose.ui.platform.a_2.a(
                                androidx.compose.foundation.layout.b_2.e(f2.n_2.a, 16f),
                                "history-loading-more"
                            ),
                            0L, 0.0f, 0L, 0, `$composer`, 6, 30
                        )
                    }
                    `$composer`.p(false)
                    // The size of the captureB list is passed with the effect to t1.d_2.g. A
                    // change in size alone does not rebuild the effect object.
                    val size: Int = (captureB as List<*>).size
                    `$composer`.Q(5004770)
                    val callbackChanged = `$composer`.f(onLoadMore)
                    var rememberedValue = `$composer`.G()
                    if (callbackChanged || rememberedValue === empty) {
                        // LoadMoreEffect(onLoadMore, null, 3) is rebuilt only when `f(onLoadMore)`
                        // is true or nothing is stored yet.
                        rememberedValue = LoadMoreEffect(onLoadMore, null, 3)
                        `$composer`.a0(rememberedValue)
                    }
                    val effect = rememberedValue as Function2<*, *, *>
                    `$composer`.p(false)
                    // This call runs on every pass that is not skipped, always with the current
                    // size and the stored effect.
                    t1.d_2.g(size, `$composer`, effect)
                } else {
                    `$composer`.L()
                }
                return Unit
            }
        }
    }
}
